/*
 * Root layout of the kite frame that applies the user's kite colour to its inner views, draws an
 * outline and a shaded bottom-right corner over its children, and draws its last child second. The
 * colour comes from KiteApp. updateBackgroundColor runs once after inflation and again from the
 * colour-change listener, which the view registers with KiteApp at construction and on attach, and
 * clears on detach.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.samsung.smcl.spblauncher.settings.KiteColorSettingView;

public class KiteRelativeLayout extends RelativeLayout {

	@Override
	protected void onFinishInflate() {
		updateBackgroundColor();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		((KiteApp) getContext().getApplicationContext()).setKiteColorChangeListener(mKiteColorChangeListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		KiteApp app = (KiteApp) getContext().getApplicationContext();
		// A newer Kite may already have set its own listener.
		if (app.getKiteActivity() == null || app.getKiteActivity() == getContext())
			app.setKiteColorChangeListener(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected int getChildDrawingOrder(int childcount, int i) {
		// Maps a drawing slot to a child index: slot 0 stays 0, slot 1 draws the last child, and
		// later slots shift down by one. With 4 children the order is 0, 3, 1, 2, so the last
		// child paints just above the first and below the rest. This takes effect only because the
		// constructor enables custom drawing order.
		return i == 0 ? 0 : i == 1 ? childcount - 1 : i - 1;
	}

	private int mKiteOutlineColor;
	/**
	 * Decoded once in the constructor and reused on every draw.
	 */
	Bitmap cornerBitmap;

	private KiteApp.KiteColorChangeListener mKiteColorChangeListener = new KiteApp.KiteColorChangeListener() {

		@Override
		public void onColorChanged(KiteColorSettingView.KiteColor newColor) {
			updateBackgroundColor(newColor);

			invalidate(); // need to redraw parent forcefully by invalidate(), if
							// inner view's bk color is disappeared
		}

	};

	public KiteRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setChildrenDrawingOrderEnabled(true);
		mKiteOutlineColor = context.getResources().getColor(R.color.kite_outline);

		cornerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.kite_icon_bg_corner);

		((KiteApp) context.getApplicationContext()).setKiteColorChangeListener(mKiteColorChangeListener);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children paint first, so the outline and the corner drawn below sit on top of them.
		super.dispatchDraw(canvas);

		//
		// draw the outline
		//
		Paint paint = new Paint();
		paint.setColor(mKiteOutlineColor);
		// Subtracting one puts the lines on the last pixel column and row inside the view.
		final int w = (getWidth() - 1);
		final int h = (getHeight() - 1);

		// top
		canvas.drawLine(0, 0, w, 0, paint);

		// Both kite_corner and kite_commandbar_area_a must exist in this layout, because their
		// sizes are read without a null check.
		View kiteCornerView = findViewById(R.id.kite_corner);
		int corner_w = kiteCornerView.getWidth();
		int corner_h = kiteCornerView.getHeight();

		View commandBarView = findViewById(R.id.kite_commandbar_area_a);
		int command_bar_h = commandBarView.getHeight();

		// left, right
		canvas.drawLine(0, 0, 0, h - command_bar_h + 1, paint);
		canvas.drawLine(w, 0, w, h - command_bar_h + 1, paint);

		// MULTIPLY darkens the pixels under the corner bitmap instead of replacing them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		// The bitmap is scaled to the kite_corner view's size and pinned to the bottom-right
		// corner.
		Rect dst = new Rect(getWidth() - corner_w, getHeight() - corner_h, getWidth(), getHeight());
		canvas.drawBitmap(cornerBitmap, null, dst, paint);
	}

	public void updateBackgroundColor() {
		updateBackgroundColor(((KiteApp) getContext().getApplicationContext()).getKiteColor());
	}

	private void updateBackgroundColor(KiteColorSettingView.KiteColor newColor) {
		final KiteApp app = ((KiteApp) getContext().getApplicationContext());

		boolean iskiteColorEnabled = app.isKiteColorEnabled();

		int kite_bk_color;
		// When kite colour is off, a fixed resource colour is used and newColor is ignored.
		if (iskiteColorEnabled) {
			kite_bk_color = newColor.getKiteContentAreaBKColor();
		} else {
			kite_bk_color = getContext().getResources().getColor(R.color.kite_color_glare_over_wallpaper);
		}

		View view = null;

		view = findViewById(R.id.kite_frame_color);
		// Each lookup is null-checked, so this method still works when the layout lacks any of
		// these views.
		if (view != null)
			view.setBackgroundColor(kite_bk_color);

		view = findViewById(R.id.kite_scroll_view);
		if (view != null)
			view.setBackgroundDrawable(null);

		view = findViewById(R.id.kite_commandbar_area_a);
		if (view != null) {
			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The comparison is strict, so a square display gets the landscape drawable here.
			if (display.getWidth() < display.getHeight())
				view.setBackgroundResource(R.drawable.kite_icon_bg);
			else
				view.setBackgroundResource(R.drawable.kite_icon_bg_landscape);
		}
	}
}
