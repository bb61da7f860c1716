/*
 * Setting row that shows a strip of color swatches for choosing the kite color. postFinishInflate
 * inflates the swatch layout into the placeholder frame and keeps its root as mWidgetView. Touch
 * events map the horizontal position onto a swatch and update mSelectedKiteColor, which drives the
 * row's text, text color and background gradient. dispatchDraw outlines every swatch and boxes the
 * selected one. The selection is loaded from KiteApp on attach and exposed through
 * getSelectedColor; this view never writes it back. KiteColor holds, for each color, a view id, a
 * color resource, a name string, three packed ARGB values and two drawables, and can be looked up
 * by bitmap drawable id.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.smcl.spblauncher.R;

public class KiteColorSettingView extends PureBreezeSettingView {
	private View mWidgetView;
	private Context mContext;
	/**
	 * Used only until the view is attached, when KiteApp's color replaces it.
	 */
	private KiteColor mSelectedKiteColor = KiteColor.KITE_COLOR_BLACK;
	
	public KiteColorSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach reloads the color from KiteApp, so a touch selection made before a detach is
		// replaced.
		mSelectedKiteColor = this.mKiteApp.getKiteColor();
		notify_TextUpdated();
	}
	
	@Override
	protected void postFinishInflate() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout placeHolderFrame = (FrameLayout) findViewById(R.id.pb_setting_place_holder_frame);
		// With attachToRoot true, the inflated layout becomes a child of the frame, and
		// mWidgetView assumes it is the frame's first child.
		inflater.inflate(R.layout.pure_breeze_settings_kite_color, placeHolderFrame, true);
		mWidgetView = placeHolderFrame.getChildAt(0);
	}
	
	@Override
	protected int getLabelResourceId() {
		return R.string.pb_settings_kite_color_label;
	}

	@Override
	protected int getTextResourceId() {
		return mSelectedKiteColor.getColorNameStringId();
	}

	@Override
	protected int getTextColorId() {
		// Black is shown as gray text
		int textColorId = mSelectedKiteColor.getColorId();
		if (textColorId == R.color.kite_color_black)
		{
			textColorId = R.color.gray;
		}
		
		return textColorId;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// x is clamped first to this view's width and then to the swatch strip's horizontal
		// extent, so a touch anywhere, even outside the view during a drag, picks an edge or inner
		// swatch.
		int x = (int) motionEvent.getX() ;
		int w = mWidgetView.getWidth();
		
		if( x < 0)
			x = 0;
		
		if( x >= w)
			x = w-1;

		Rect RectThisRelativeToRoot = new Rect();
		Rect RectWidgetRelativeToRoot = new Rect();
		getGlobalVisibleRect( RectThisRelativeToRoot);
		mWidgetView.getGlobalVisibleRect( RectWidgetRelativeToRoot);
		// Only the rect's left, right and height are read below, and offsetting does not change
		// its height.
		RectWidgetRelativeToRoot.offset(-RectThisRelativeToRoot.left, -RectThisRelativeToRoot.bottom);
		
		if( x < RectWidgetRelativeToRoot.left)
			x = RectWidgetRelativeToRoot.left;
		
		if( x >= RectWidgetRelativeToRoot.right)
			x = RectWidgetRelativeToRoot.right - 1;
		

		// Worked case: with the strip's left edge at 20 and a touch at x 5, x is clamped to 20 and
		// the lookup runs at position 0, the strip's left edge; y is fixed at half the strip's
		// height, so the touch's vertical position never matters.
		mSelectedKiteColor = findKiteColorByPosition( x - RectWidgetRelativeToRoot.left,
				(RectWidgetRelativeToRoot.bottom - RectWidgetRelativeToRoot.top)/2);
		onColorSelected( mSelectedKiteColor);
		// Every touch event is consumed, so dragging along the strip keeps updating the selection.
		return true;
	}
	
	/**
	 * getHitRect gives bounds in the swatch's parent coordinates, so x and y must be in that
	 * space; a point in a gap between swatches falls back to black.
	 */
	private KiteColor findKiteColorByPosition(int x, int y) {
		Rect rect = new Rect();
		for (KiteColor kiteColor : KiteColor.values()) {
			View kiteColorView = findViewById(kiteColor.getViewId());
			kiteColorView.getHitRect(rect);
			if (rect.contains(x, y)) {
				return kiteColor;
			}
		}
		return KiteColor.KITE_COLOR_BLACK;
	}
	
	/**
	 * The argument is not read; invalidate makes dispatchDraw move the selection box, and
	 * notify_TextUpdated refreshes the label and text color.
	 */
	private void onColorSelected(KiteColor kiteColor) {
		invalidate();
		notify_TextUpdated();
	}

	@Override
	protected int getBackgroundResourceColor() {
		return mSelectedKiteColor.getGradientColor();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawOutline(canvas);
		drawColorSelectionBox(canvas);
	}

	private void drawOutline(Canvas canvas) {
		Rect rectView = new Rect();
		// Get the coordinates of the container frame so that we can make them relative
		Rect RectThisRelativeToRoot = new Rect();
		Resources resources = mContext.getResources();
		Paint paint = new Paint();
		paint.setColor(resources.getColor(R.color.pb_settings_kite_color_outline));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.f);
		getGlobalVisibleRect( RectThisRelativeToRoot);
		// Global visible rects are shifted by this view's top-left to get canvas coordinates, so a
		// partly clipped swatch is outlined only around its visible part.
		for (KiteColor kiteColor : KiteColor.values()) {
			View kiteColorView = findViewById(kiteColor.getViewId());
			// Get the coordinates of kiteColorView
			kiteColorView.getGlobalVisibleRect(rectView);
			// Adjust the rect to be relative to RectThisRelativeToRoot
			rectView.offset(-RectThisRelativeToRoot.left, -RectThisRelativeToRoot.top);
			canvas.drawRect(rectView, paint);
		}
	}

	private void drawColorSelectionBox(Canvas canvas) {
		Rect rectView = new Rect();
		// Get the coordinates of the container frame so that we can make them relative
		Rect rectContainerRelativeToRoot = new Rect();

		// Get the coordinates of kiteColorView
		View kiteColorView = findViewById(mSelectedKiteColor.getViewId());
		kiteColorView.getGlobalVisibleRect(rectView);
		getGlobalVisibleRect( rectContainerRelativeToRoot);

		// Adjust the rect to be relative to rectContainerRelativeToRoot
		rectView.offset(-rectContainerRelativeToRoot.left, -rectContainerRelativeToRoot.top);

		Resources resources = mContext.getResources();
		Paint paint = new Paint();
		paint.setColor(resources.getColor(R.color.pb_settings_selected_color_border));
		paint.setStyle(Paint.Style.STROKE);
		// getDimension returns the stroke width already converted to pixels.
		float strokeWidth = resources.getDimension(R.dimen.pb_settins_selected_color_boundary_stroke);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawRect(rectView, paint);
	}
	
	public KiteColor getSelectedColor() {
		return mSelectedKiteColor;
	}
	
	@Override
	protected int[] getAllTextResourceIds() {
		return new int[] {
			R.string.pb_settings_color_black,
			R.string.pb_settings_color_blue,	
			R.string.pb_settings_color_yellow,	
			R.string.pb_settings_color_green,	
			R.string.pb_settings_color_red,	
			R.string.pb_settings_color_violet,	
			R.string.pb_settings_color_emerald,	
			R.string.pb_settings_color_pink	
		};
		
	}
	
	/**
	 * The enum's declaration order fixes the iteration order used by the hit test, the outline
	 * pass and the bitmap id lookup.
	 */
	public static enum KiteColor 	{
		KITE_COLOR_BLACK	  (R.id.settings_color_black	 ,  R.color.kite_color_black  ,
		  R.string.pb_settings_color_black,  0xFF161616,	0xDF000000,	0xFF000000 , R.drawable.kite_corner_black, R.drawable.settings_color_black),
		KITE_COLOR_BLUE	  (R.id.settings_color_blue	 ,  R.color.kite_color_blue  ,
		  R.string.pb_settings_color_blue,  0xFF001089,	0xE2004BCA,	0xFF0013A0 , R.drawable.kite_corner_blue, R.drawable.settings_color_blue),
		KITE_COLOR_YELLOW	 (R.id.settings_color_yellow  ,  R.color.kite_color_yellow  ,
		  R.string.pb_settings_color_yellow,  0xFF846700,	0xE4F3B900,	0xFF9A7900 , R.drawable.kite_corner_yellow, R.drawable.settings_color_yellow),
		KITE_COLOR_GREEN	 (R.id.settings_color_green  ,  R.color.kite_color_green  ,
		  R.string.pb_settings_color_green,  0xFF004C06,	0xE2009A08,	0xFF005907 , R.drawable.kite_corner_green, R.drawable.settings_color_green),
		KITE_COLOR_RED	  (R.id.settings_color_red	 ,  R.color.kite_color_red  ,
		  R.string.pb_settings_color_red,  0xFF530000,	0xE4B60000,	0xFF610000 , R.drawable.kite_corner_red, R.drawable.settings_color_red),
		KITE_COLOR_VIOLET	(R.id.settings_color_violet  , R.color.kite_color_violet   ,
	R.string.pb_settings_color_violet,  0xFF52005F,	0xE27900BF,	0xFF3C006E , R.drawable.kite_corner_violet, R.drawable.settings_color_violet),
		KITE_COLOR_EMERALD (R.id.settings_color_emerald, R.color.kite_color_emerald,
		  R.string.pb_settings_color_emerald,  0xFF004A4A,	0xE2009590,	0xFF005856 , R.drawable.kite_corner_emerald, R.drawable.settings_color_emerald),
		KITE_COLOR_PINK	  (R.id.settings_color_pink	 ,  R.color.kite_color_pink  ,
		  R.string.pb_settings_color_pink,  0xFF780353,	0xE2FF6BC8,	0xFFAF0379 , R.drawable.kite_corner_pink, R.drawable.settings_color_pink);

		// ARGB
		private int mViewId;
		private int mColorId;
		private int mColorNameStringId;
		/**
		 * Returned by getBackgroundResourceColor as the row's background color.
		 */
		private int mGradientColor;
		/**
		 * The constructor takes the content area color before the command bar color, so in each
		 * constant the fifth argument is the content area and the sixth is the command bar.
		 */
		private int mCommandBarBKColor;
		private int mKiteContentAreaBKColor;
		private int mCornerDrawableId;
		private int mBitmapDrawableId;

		KiteColor(int viewId, int colorId, int colorNameStringId, int gradientColor, int kiteContentAreaBKColor,
				int commandBarBKColor, int cornerDrawableId, int bitmapDrawableId) {
			this.mViewId = viewId;
			this.mColorId = colorId;
			this.mColorNameStringId = colorNameStringId;
			this.mGradientColor = gradientColor;
			this.mCommandBarBKColor = commandBarBKColor;
			this.mKiteContentAreaBKColor = kiteContentAreaBKColor;
			this.mCornerDrawableId = cornerDrawableId;
			this.mBitmapDrawableId = bitmapDrawableId;
		}

		public int getViewId() {
			return mViewId;
		}

		public int getColorId() {
			return mColorId;
		}

		public int getColorNameStringId() {
			return mColorNameStringId;
		}

		public int getGradientColor() {
			return mGradientColor;
		}

		public int getCommandBarBKColor() {
			return mCommandBarBKColor;
		}

		public int getKiteContentAreaBKColor() {
			return mKiteContentAreaBKColor;
		}

		public int getKiteCornerDrawableId() {
			return mCornerDrawableId;
		}
		
		public int getBitmapDrawableId() {
			return mBitmapDrawableId;
		}

		/**
		 * Linear search; returns null when no color uses resId, and KiteBkSettingView checks for
		 * that before applying a color.
		 */
		public static KiteColor findKiteColorByBitmapId(int resId) {
			for (KiteColor kiteColor : KiteColor.values()) {
				if (kiteColor.getBitmapDrawableId() == resId) {
					return kiteColor;
				}
			}
			return null;
		}
		
	}
}
