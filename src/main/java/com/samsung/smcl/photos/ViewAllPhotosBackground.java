/*
 * Paints a tinted gradient behind the photo pages, blending from a start color toward a target
 * color. In ACTIVE state, setColor stamps a start time and onDraw eases the progress over 1100 ms,
 * calling invalidate until it ends. In PASSIVE state, a touch-slide listener supplies the progress
 * and the target is the adjacent page's color. While animating, the white gradient is drawn
 * through a multiply filter on every frame; on the first still frame that tint is baked into a
 * cached bitmap, which later frames draw directly. setModel and a successful slide move the page
 * callback so that color changes on the current page reach setColor.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.samsung.smcl.spblauncher.PhotoInfo;

public class ViewAllPhotosBackground extends ImageView {

	enum State {
		ACTIVE, PASSIVE
	}

	/**
	 * ACTIVE lets onDraw time the fade from setColor. touchSlideBegin switches to PASSIVE so the
	 * finger's progress drives the blend, and touchSlideFinish always switches back.
	 */
	State mState = State.ACTIVE;

	private final double COLOR_CHANGE_ANIM_LENGTH = 1100.0;
	private double mSetColorStartupTime;

	private final static boolean ENABLE_COLOR_ANIMATION = true;

	// temporary color of view
	private int mLastColor;

	// target color of view
	private int mColor;

	// temporary
	private float mTouchSlideProgress;

	// temporary
	private PhotoPageState mCurrentPage;
	/**
	 * Neighbor found by touchSlideBegin. It stays null with fewer than two pages or when the
	 * neighbor is the selected page, and on a successful slide it becomes mCurrentPage.
	 */
	private PhotoPageState mTouchSlideAdjPage;
	private int mTouchSlideAdjPageColor;

	/**
	 * Whether the previous onDraw was animating, so onDraw can spot the first still frame.
	 */
	private boolean mAnimating;

	private Bitmap mGradientBitmapWhite;
	/**
	 * Same size as the white gradient; holds the tint baked on the frame an animation stops.
	 */
	private Bitmap mGradientBitmapColored;
	private Context mContext;

	private final BitmapFactory.Options mOptions = new BitmapFactory.Options();

	public ViewAllPhotosBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mOptions.inPurgeable = true;

		loadGradientBitmap();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Portrait only when the display is strictly taller than wide, so a square display gets the
	 * landscape gradient.
	 */
	protected void loadGradientBitmap() {
		boolean isPortraitMode = false;
		DisplayMetrics dm = getResources().getDisplayMetrics();

		if (dm.heightPixels > dm.widthPixels)
			isPortraitMode = true;
		else
			isPortraitMode = false;

		if (isPortraitMode)
			mGradientBitmapWhite = BitmapFactory.decodeResource(
					mContext.getResources(),
					com.samsung.smcl.spblauncher.R.drawable.all_apps_gradient_portrait, mOptions);
		else
			mGradientBitmapWhite = BitmapFactory.decodeResource(
					mContext.getResources(),
					com.samsung.smcl.spblauncher.R.drawable.all_apps_gradient_landscape, mOptions);
		
		// create same dimension bitmap
		mGradientBitmapColored = Bitmap.createBitmap(
				mGradientBitmapWhite.getWidth(),
				mGradientBitmapWhite.getHeight(), Bitmap.Config.ARGB_8888);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float prog; // linear(0~1)
		boolean animating = false;
		int last_color = 0;
		int color = 0;

		switch (mState) {
		case ACTIVE:
			prog = 1.0f;

			if (ENABLE_COLOR_ANIMATION) {
				double time = (double) System.currentTimeMillis();
				// Example: 550 ms after setColor, linear progress 0.5 eases to 1 - 0.5^3 = 0.875.
				// Past 1100 ms, prog stays 1 and animating stays false.
				if ((time - mSetColorStartupTime) <= COLOR_CHANGE_ANIM_LENGTH) {
					prog = (float) ((time - mSetColorStartupTime) / COLOR_CHANGE_ANIM_LENGTH);

					// ease out of progress
					prog = 1.0f - (float) Math.pow(1 - prog, 3);

					animating = true;
				}
			}

			last_color = mLastColor;
			color = mColor;
			break;

		case PASSIVE:
			// Blends from the settled color toward the adjacent page's color by finger progress,
			// forcing animating so that each frame requests another.
			prog = mTouchSlideProgress;
			last_color = mColor;
			color = mTouchSlideAdjPageColor;
			animating = true;
			break;

		default:
			prog = 1.0f;
			break;

		}

		// mix from mLastColor to mColor
		float last_r = (last_color & 0xff0000) >> 16;
		float last_g = (last_color & 0x00ff00) >> 8;
		float last_b = (last_color & 0x0000ff) >> 0;

		float r = (color & 0xff0000) >> 16;
		float g = (color & 0x00ff00) >> 8;
		float b = (color & 0x0000ff) >> 0;

		float mixed_r = last_r + ((r - last_r) * prog);
		float mixed_g = last_g + ((g - last_g) * prog);
		float mixed_b = last_b + ((b - last_b) * prog);

		int mixed_color = 0xff000000;
		mixed_color |= ((int) mixed_r & 0xff) << 16 & 0xff0000;
		mixed_color |= ((int) mixed_g & 0xff) << 8 & 0x00ff00;
		mixed_color |= ((int) mixed_b & 0xff) << 0 & 0x0000ff;

		// if color is black, skip to save bandwidth of memory
		boolean isAnimationJustStopped = (mAnimating && !animating);
		mAnimating = animating;

		if (mAnimating | isAnimationJustStopped) {

			// set visible gradient
			int _color = 0xffffff & mixed_color | 0xA5000000;
			Paint paint2 = new Paint();
			paint2.setColorFilter(new PorterDuffColorFilter(_color,
					PorterDuff.Mode.MULTIPLY));

			Rect src = new Rect(0, 0,
					mGradientBitmapWhite.getWidth() - 1,
					mGradientBitmapWhite.getHeight() - 1);
			Rect dst = new Rect(0, 0, getWidth() - 1,
					getHeight() - 1);
			canvas.drawBitmap(mGradientBitmapWhite, src, dst, paint2);

			// remain colored gradient
			if (isAnimationJustStopped) {
				// Baked once onto opaque black with the same filter, so still frames can skip the
				// filter and reuse this bitmap.
				Canvas _canvas = new Canvas(mGradientBitmapColored);
				_canvas.drawColor(0xff000000);
				_canvas.drawBitmap(mGradientBitmapWhite, 0.0f, 0.0f, paint2);
			}

		}
		else if ((mixed_color & 0xffffff) != 0) {
			
			Paint paint = new Paint();

			Rect src = new Rect(0, 0,
					mGradientBitmapColored.getWidth() - 1,
					mGradientBitmapColored.getHeight() - 1);
			Rect dst = new Rect(0, 0, getWidth() - 1,
					getHeight() - 1);

			canvas.drawBitmap(mGradientBitmapColored, src, dst, paint);
		}

		// Once the fade reaches full progress, the start color catches up with the target.
		if ((mState == State.ACTIVE) && (prog == 1.0f)) {
			mLastColor = mColor;
		}

		super.onDraw(canvas);

		// The redraw request makes onDraw its own animation loop, which ends at the first frame
		// where animating is false.
		if (animating) {
			invalidate();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundDrawable(null);
	}

	/**
	 * The same color is a no-op, so repeated callbacks don't restart the fade. A new color fades
	 * from the previous target, not from the mixed color showing mid-fade.
	 */
	void setColor(int color) {
		if (mColor != color) {
			mSetColorStartupTime = (double) System.currentTimeMillis();
			mLastColor = mColor;

			mColor = color;
			invalidate();
		}
	}

	TouchSlideListener getTouchSlideListener() {
		return mTouchSlideListener;
	}

	/**
	 * Moves the color callback from the old page to the new one, so only the current page's color
	 * changes reach setColor. A null page and non-group pages get black.
	 */
	public void setModel(PhotoPageState page) {
		if (null != mCurrentPage) {
			mCurrentPage.removeCallback(mAppPageCallback);
			mCurrentPage = null;
		}

		if (null != page) {
			mCurrentPage = page;
			mCurrentPage.addCallback(mAppPageCallback);
		}

		setColor((null != page && page.isGroup()) ? page.getColor() : Color.BLACK);
	}

	TouchSlideListener mTouchSlideListener = new TouchSlideListener() {

		@Override
		public void touchSlideMiddle(float progress) {
			// Only stores the progress; redraws come from onDraw's invalidate loop while PASSIVE.
			mTouchSlideProgress = progress;
		}

		@Override
		public void touchSlideFinish(boolean isAnimationSucceed) {

			// A failed slide keeps the old page and target; either way the state returns to
			// ACTIVE.
			if (isAnimationSucceed) {
				if (null != mTouchSlideAdjPage) {
					if (null != mCurrentPage) {
						mCurrentPage.removeCallback(mAppPageCallback);
					}
					mCurrentPage = mTouchSlideAdjPage;
					mCurrentPage.addCallback(mAppPageCallback);
				}
				mLastColor = mColor;
				mColor = mTouchSlideAdjPageColor;
			}
			mState = State.ACTIVE;
		}

		@Override
		public void touchSlideBegin(View adjacentView,
				TouchSlideAnimator.TouchSlideAnimatorDirection direction) {
			mState = State.PASSIVE;
			PhotoPageState page = null;
			mTouchSlideAdjPage = null;
			// LEFT takes the next page and any other direction the previous one; a non-group
			// neighbor gets opaque black.
			if ((AllPhotosState.getInstance().getPages().size() >= 2)) {
				if (direction == TouchSlideAnimator.TouchSlideAnimatorDirection.LEFT) {
					page = AllPhotosState.getInstance().getNextPage();
				} else {
					page = AllPhotosState.getInstance().getPrevPage();
				}
				PhotoPageState curPage = AllPhotosState.getInstance()
						.getSelectedPage();

				if ((page != null) && (page != curPage)) {
					mTouchSlideAdjPage = page;
					mTouchSlideAdjPageColor = page.isGroup() ? page.getColor()
							: 0xff000000;

					Log.e("Last color is", Integer
							.toString(mTouchSlideAdjPageColor));
				}
			}
		}
	};

	/**
	 * Only colorChanged is acted on, forwarding the page's new color to setColor.
	 */
	private PhotoPageStateCallback mAppPageCallback = new PhotoPageStateCallback() {

		@Override
		public void photoUpdated(PhotoPageState pageState, PhotoInfo photoInfo) {
		}

		@Override
		public void colorChanged(PhotoPageState appPage, int newColor) {
			setColor(newColor);
		}

		@Override
		public void titleChanged(PhotoPageState appPage) {
		}

		@Override
		public void photoAdded(PhotoPageState appPage, PhotoInfo appPackageInfo) {
		}

		@Override
		public void photoRemoved(PhotoPageState appPage) {
		}
	};

}
