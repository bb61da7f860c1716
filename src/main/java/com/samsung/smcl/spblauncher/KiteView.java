/*
 * Hosts the kite panel (child kite_frame) inside a drag layer and plays its fly-in and fly-out as
 * a 3D animation drawn in a separate floating window. The frame is drawn into a shared static
 * bitmap, which is handed to a KiteFlyAnimator and played on a static GLAnimationView inside a
 * GLViewWrapper window added through the WindowManager; that window is moved far off screen rather
 * than removed. A fly-in request is only recorded, and onLayout posts the real start once the
 * frame is laid out. FlickerController coordinates the Android UI and the GL window through two
 * provider objects, and drawChild skips the frame while the controller forbids it.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.samsung.smcl.spbcommon.dnd.DragLayer;
import com.samsung.smcl.utility.SoundPlayer;

import java.util.Random;

public class KiteView extends DragLayer {
	/**
	 * Set by triggerFlyInAnimation and by the zero-size or missing-bitmap paths of the starters;
	 * onLayout consumes it by posting the start.
	 */
	private boolean mFlyInAnimPending;
	/**
	 * True between onLayout posting the fly-in start and that runnable running, so
	 * isFlyInAnimationPending still reports the request during the gap.
	 */
	private boolean mFlyInAnimScheduled = false;

	/**
	 * Run once by the fly-in provider's hide and then cleared; reinitializeView drops it without
	 * running it.
	 */
	private Runnable mFlyInEndNotifier;
	/**
	 * Set in startAnimation and cleared only by a provider's hide or reinitializeView; while true,
	 * new fly-in and fly-out triggers are ignored.
	 */
	private boolean mAnimRunning;

	// For the 3D FlyIn Animation
	private static Bitmap viewBmp = null;

	static final int OFFSET_OUTSIDE_SCREEN = 1000;
	private final Random mRandGen = new Random();

	/**
	 * Removed from this layer and cleared by the next dispatchDraw, by reinitializeView or by the
	 * fly-in hide callback.
	 */
	private GLAnimationView mDisposeGLView;
	/**
	 * Static, so the sound callbacks read the setting captured at the most recent animation start.
	 */
	private static boolean enableSound = true;

	private Context mContext;

	// Keeps the KiteScrollView's Y position across configuration changes.
	private static float mLastScrollY = 0;

	// This is for tracking the KiteScrollView's Y position.
	private KiteScrollView.ScrollViewListener mScrollViewListener = new KiteScrollView.ScrollViewListener() {
		// The static field lets onLayout restore the position with scrollTo, even in a newly
		// created instance.
		public void onScrollChanged(ScrollView scrollView, float yRelative) {
			mLastScrollY = yRelative;
		}
	};

	/**
	 * Posts delayed work on the thread that created the view: fly-out completion and the
	 * configuration-change refresh.
	 */
	Handler mH = new Handler();

	public KiteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The wrapper window is static and stays added to the window manager, so it is parked off
		// screen when this layer leaves its window.
		keep_GLSurfaceView_offScreen();
	}

	public void reinitializeView() {
		mFlyInEndNotifier = null;
		mFlyInAnimPending = false;
		mAnimRunning = false;

		// With more than one child, the child at index 0 is detached from this layer.
		if (getChildCount() > 1)
			detachViewFromParent(0);
		if (mDisposeGLView != null) {
			removeView(mDisposeGLView);
			mDisposeGLView = null;
		}

		// Re-registers the listener so scrolling keeps updating mLastScrollY.
		KiteScrollView scrollView = (KiteScrollView) findViewById(R.id.kite_scroll_view);
		if (scrollView != null)
			scrollView.setScrollViewListener(mScrollViewListener);
	}

	/**
	 * Only hides the frame and records the request; nothing animates until the next onLayout posts
	 * startFlyInAnimation. While an animation runs the call is ignored and endNotifier is not
	 * stored.
	 */
	public void triggerFlyInAnimation(Runnable endNotifier) {
		if (!mAnimRunning) {
			View frameView = findViewById(R.id.kite_frame);
			frameView.setVisibility(View.INVISIBLE);

			mFlyInEndNotifier = endNotifier;
			mFlyInAnimPending = true;
		}
	}

	/**
	 * Unlike fly-in this starts at once, but only when no fly-in is marked pending and nothing
	 * runs; otherwise endNotifier is dropped.
	 */
	public void triggerFlyOutAnimation(Runnable endNotifier) {
		if (!mFlyInAnimPending && !mAnimRunning)
			startFlyOutAnimation(endNotifier);
	}

	public void triggerCaptureBitmap() {
		// Capture the Kite UI off-screen to bitmap
		View frameView = findViewById(R.id.kite_frame);
		// Redraws into the existing bitmap only; before any fly-in or fly-out has allocated it,
		// nothing happens.
		if (frameView != null && viewBmp != null) {
			viewBmp.eraseColor(Color.TRANSPARENT);
			frameView.draw(new Canvas(viewBmp));
		}
	}

	public static void triggerRedrawKiteBitmap() {
		// Recycling and nulling forces the next fly-in to allocate and draw a new bitmap.
		if (viewBmp != null) {
			viewBmp.recycle();
			viewBmp = null;
		}
	}

	public boolean isAnimationRunning() {
		return mAnimRunning;
	}

	public boolean isFlyInAnimationPending() {
		// Either flag counts, covering the not-yet-laid-out stage and the posted-but-not-run
		// stage.
		return mFlyInAnimPending | mFlyInAnimScheduled;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// Every child is laid out to fill the whole layer, regardless of its own layout params.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(0, 0, r - l, b - t);
		}

		KiteScrollView scrollView = (KiteScrollView) findViewById(R.id.kite_scroll_view);
		// The scroll view must exist here; the stored position is restored on every layout.
		scrollView.scrollTo(mLastScrollY);

		if (mFlyInAnimPending) {
			/*
			 * The flyin animation should take place after the child frameView
			 * has been established.
			 */
			mFlyInAnimScheduled = true;
			// Posting defers the start until this layout pass has finished and the frame has its
			// size.
			post(new Runnable() {

				public void run() {
					mFlyInAnimScheduled = false;

					View frameView = findViewById(R.id.kite_frame);
					if (null == frameView)
						return;

					startFlyInAnimation();
				}

			});
			// Cleared so later layout passes do not post the start again.
			mFlyInAnimPending = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Removal happens only after super has drawn the children for this pass.
		if (mDisposeGLView != null) {
			removeView(mDisposeGLView);
			mDisposeGLView = null;
		}
	}

	@Override
	/*
	 * Function : drawChild(..) Description : The Kite UI is constructed by
	 * child frame view. We do not want the child frame view to be drawn to the
	 * canvas before we conduct all this UI capturing thing. We then call super
	 * class's implementation to actually draw the frame view if all things are
	 * set.
	 * 
	 * @see android.view.ViewGroup#drawChild(android.graphics.Canvas,
	 * android.view.View, long)
	 */
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean bS = false;

		// Only kite_frame is gated by the controller; every other child draws normally.
		if (child.getId() == R.id.kite_frame) {
			View frameView = findViewById(R.id.kite_frame);

			if (frameView.getVisibility() == View.VISIBLE) {
				// A visible frame reports each draw to the controller before asking whether it may
				// draw.
				FlickerController.getInstance().onAndroidUIDraw();
			}

			// When the controller refuses, the frame is skipped and false is returned.
			bS = FlickerController.getInstance().canAndroidUIDraw();
			if (bS) {
				bS = super.drawChild(canvas, child, drawingTime);
			}
		} else {
			bS = super.drawChild(canvas, child, drawingTime);
		}

		return bS;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		/*
		 * The one-time tutorial image is only shown if the widget stack was
		 * never touched and the package is privileged.
		 */
		KiteApp app = (KiteApp) mContext.getApplicationContext();

		if (!app.isWidgetStackEverTouched() && app.isPrivillaged()) {
			final View view = findViewById(R.id.widget_stack_usage_one_time_help);
			// The help view fades in over 1.2 s, three seconds after inflation.
			postDelayed(new Runnable() {
				public void run() {
					Animation animationFadeIn = AnimationUtils.loadAnimation(
							app, R.anim.fade_in);
					animationFadeIn.setDuration(1200); // 1.2 seconds

					view.setVisibility(View.VISIBLE);
					view.setAnimation(animationFadeIn);
					animationFadeIn.startNow();
				}
			}, 3000);

			// On the first touch the help view is set GONE at once and given a 400 ms fade-out.
			app.setWidgetStackFirstClickListener(new KiteApp.WidgetStackFirstTouchListener() {

				@Override
				public void widgetStackClickedForTheFirstTime() {
					Animation animationFadeOut = AnimationUtils.loadAnimation(
							app, R.anim.fade_out);
					animationFadeOut.setDuration(400);

					view.setVisibility(View.GONE);
					view.setAnimation(animationFadeOut);
					animationFadeOut.startNow();
				}

			});
		}

		// Runs after every inflation, whether or not the help view is shown.
		setBackgroundImage();
	}

	private void keep_GLSurfaceView_offScreen() {
		// Does nothing until createAnimView has created the static wrapper.
		if (m_glAnimView_wrapperFrame != null)
			m_glAnimView_wrapperFrame.keep_GLSurfaceView_offScreen(this);
	}

	private void keep_GLSurfaceView_onScreen() {
		if (m_glAnimView_wrapperFrame != null)
			m_glAnimView_wrapperFrame.keep_GLSurfaceView_onScreen(this);
	}

	/*
	 * Function : createAnimView(..) Description : To create a GLSurfaceView in
	 * order to do the Kite Flyin/Flyout animation
	 */
	private void createAnimView(View frameView) {
		/*
		 * KiteApp is used along the animation routine so the views survive
		 * configuration changes.
		 */
		KiteApp kiteApp = (KiteApp) this.getContext().getApplicationContext();

		// Built on the application context, like the wrapper, so neither holds an activity.
		m_glAnimView = new GLAnimationView(kiteApp);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.x = 0;
		// Bottom-aligned with the display: e.g. a 1920 px display and an 800 px frame give y =
		// 1120.
		layoutParams.y = dm.heightPixels - frameView.getHeight();
		layoutParams.width = frameView.getWidth();
		layoutParams.height = frameView.getHeight();
		// The window takes no focus or touches and may extend past the screen edges, which the
		// off-screen parking in GLViewWrapper relies on.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		WindowManager windowManager = (WindowManager) kiteApp
				.getSystemService(Context.WINDOW_SERVICE);

		m_glAnimView_wrapperFrame = new GLViewWrapper(kiteApp);
		m_glAnimView_wrapperFrame.set_layout_params(layoutParams);
		m_glAnimView_wrapperFrame.addView(m_glAnimView, -1);

		// The wrapper keeps this same params object and mutates it later to move the window.
		windowManager.addView(m_glAnimView_wrapperFrame, layoutParams);

		m_glAnimView.onResume();
	}

	private void startAnimation(boolean isFlyin, View frameView,
			GLAnimationView glAnimView, KiteFlyAnimator.Direction dir, float time,
			Runnable startNotifier, Runnable endNotifier) {
		// Set before the GL view starts so triggers arriving meanwhile are ignored.
		mAnimRunning = true;

		KiteFlyAnimator kiteFlyAnimator = new KiteFlyAnimator();

		// Negative values are negated before being passed to the animator as its randomizer.
		int randVal = mRandGen.nextInt();
		if (randVal < 0)
			randVal = -randVal;
		// The shared bitmap must already hold the captured frame.
		kiteFlyAnimator.setBitmap(viewBmp);
		kiteFlyAnimator.setDirection(dir);
		kiteFlyAnimator.setRandomizer(randVal);

		glAnimView.setVisibility(View.VISIBLE);
		glAnimView.startAnimation(isFlyin, kiteFlyAnimator, time,
				startNotifier, endNotifier);
	}

	/*
	 * Function : startFlyInAnimation() Description : The function that does the
	 * Kite Flyin animation
	 */
	private void startFlyInAnimation() {
		View frameView = findViewById(R.id.kite_frame);

		// First use creates the floating window; later uses reuse the static view and reset its
		// animator.
		if (m_glAnimView == null)
			createAnimView(frameView);
		else
			m_glAnimView.resetAnimator();

		KiteApp app = (KiteApp) getContext().getApplicationContext();
		enableSound = app.isSoundEffectEnabled();

		// Redraw KiteView if Bitmap dimentions don't match
		if (viewBmp == null || frameView.getWidth() != viewBmp.getWidth()
				|| frameView.getHeight() != viewBmp.getHeight()) {
			// Reached when the bitmap is missing or its size differs, e.g. a 1080x800 bitmap
			// against a 1920x600 frame after rotation is recycled and redrawn. A matching bitmap
			// is reused without redrawing.
			if (frameView.getWidth() > 0 && frameView.getHeight() > 0) {
				if (viewBmp != null) {
					viewBmp.recycle();
					viewBmp = null;
				}
				viewBmp = Bitmap.createBitmap(frameView.getWidth(),
						frameView.getHeight(), Bitmap.Config.ARGB_8888);
				frameView.draw(new Canvas(viewBmp));
			} else {
				// A zero-size frame re-marks the request pending so a later onLayout retries, and
				// the GL window is parked off screen.
				mFlyInAnimPending = true;
				m_glAnimView.resetAnimator();

				keep_GLSurfaceView_offScreen();
				return;
			}
		}

		// Update animation manager
		mOpenGLAnimProvider = new FlickerController.OpenGLAnimProvider() {

			public void show() {
				getCurrentKiteView().keep_GLSurfaceView_onScreen();
			}

			// Acts on the current activity's KiteView, which may be a newer instance than the one
			// that started the animation.
			public void hide() {
				KiteView kv = getCurrentKiteView();
				kv.keep_GLSurfaceView_offScreen();
				kv.mDisposeGLView = null;
				kv.mAnimRunning = false;
				if (kv.mFlyInEndNotifier != null) {
					kv.mFlyInEndNotifier.run();
					kv.mFlyInEndNotifier = null;
				}
			}
		};

		final FlickerController controller = FlickerController.getInstance();

		// Both providers are handed over before the controller is told the fly-in begins.
		controller.setAndroidKiteUIProvider(getAndroidKiteUIProvider());
		controller.setOpenGlFlyInAnimProvider(getOpenGLAnimProvider());

		controller.opOpenGLAnim_flyInBegin();

		// Restores the frame hidden by triggerFlyInAnimation; its drawing stays gated by
		// drawChild.
		frameView.setVisibility(View.VISIBLE);

		startAnimation(true, frameView, m_glAnimView, KiteFlyAnimator.Direction.FORWARD,
				mFlyInTime, new Runnable() {

					public void run() {
						// Play Kite's flyin sound
						if (enableSound) {
							SoundPlayer.getInstance().play(getContext(),
									R.raw.kite_sound_in);
						}
					}
				}, new Runnable() {

					public void run() {
						// Completion goes to the controller; mAnimRunning clears only in the
						// provider's hide.
						controller.onOpenGLAnim_flyInEnd();
					}
				});

		KiteActivity act = app.getKiteActivity();
		// Reported right after the animation starts, not when it ends.
		act.setFlyInDone();
	}

	/*
	 * Function : startFlyOutAnimation() Description : The function that does
	 * the KiteFlyout animation
	 */
	private void startFlyOutAnimation(Runnable runnable) {
		final Runnable completionNotifier = runnable;

		View frameView = findViewById(R.id.kite_frame);

		if (m_glAnimView == null)
			createAnimView(frameView);
		else
			m_glAnimView.resetAnimator();

		final GLAnimationView glAnimView = m_glAnimView;

		KiteApp app = (KiteApp) getContext().getApplicationContext();
		enableSound = app.isSoundEffectEnabled();

		// Without a captured bitmap nothing animates: the request becomes a pending fly-in and
		// completionNotifier is not run.
		if (viewBmp == null) {
			mFlyInAnimPending = true;
			m_glAnimView.resetAnimator();

			keep_GLSurfaceView_offScreen();
		} else {
			// Redraw KiteView if Bitmap dimentions don't match
			if (frameView.getWidth() != viewBmp.getWidth()
					|| frameView.getHeight() != viewBmp.getHeight()) {
				// A size mismatch allocates a new bitmap of the frame's size; a zero-size frame
				// defers as a pending fly-in.
				if (frameView.getWidth() > 0 && frameView.getHeight() > 0) {
					if (viewBmp != null) {
						viewBmp.recycle();
						viewBmp = null;
					}
					viewBmp = Bitmap.createBitmap(frameView.getWidth(),
							frameView.getHeight(), Bitmap.Config.ARGB_8888);
				} else {
					mFlyInAnimPending = true;
					m_glAnimView.resetAnimator();

					keep_GLSurfaceView_offScreen();
					return;
				}
			}
			// Unlike fly-in, the frame is always redrawn here, cleared to transparent first so no
			// earlier pixels remain.
			viewBmp.eraseColor(Color.TRANSPARENT);
			frameView.draw(new Canvas(viewBmp));

			// Update animation manager
			mOpenGLAnimProvider = new FlickerController.OpenGLAnimProvider() {

				public void show() {
					getCurrentKiteView().keep_GLSurfaceView_onScreen();
				}

				public void hide() {
					KiteView kv = getCurrentKiteView();
					kv.keep_GLSurfaceView_offScreen();
					kv.mAnimRunning = false;
					// The completion runnable is posted 100 ms after the window is parked off
					// screen.
					kv.mH.postDelayed(completionNotifier, 100);
				}
			};

			final FlickerController controller = FlickerController.getInstance();

			controller.setAndroidKiteUIProvider(getAndroidKiteUIProvider());
			controller.setOpenGlFlyInAnimProvider(getOpenGLAnimProvider());

			controller.opOpenGLAnim_flyOutBegin();

			startAnimation(false, frameView, glAnimView, KiteFlyAnimator.Direction.BACKWARD,
					mFlyOutTime, new Runnable() {

						public void run() {
							// Play Kite's flyout sound
							if (enableSound) {
								SoundPlayer
										.getInstance()
										.play(getContext(), R.raw.kite_sound_out);
							}
						}
					}, new Runnable() {

						public void run() {
							controller.onOpenGLAnim_flyOutEnd();
						}
					});

			KiteActivity act = app.getKiteActivity();
			act.setFlyOutDone();
		}
	}

	/**
	 * Static, so one GL view and one wrapper window are shared by all KiteView instances and
	 * outlive activity recreation.
	 */
	private static GLAnimationView m_glAnimView;
	private static GLViewWrapper m_glAnimView_wrapperFrame;

	public FlickerController.AndroidKiteUIProvider getAndroidKiteUIProvider() {
		return mAndroidKiteUIProvider;
	}

	public FlickerController.OpenGLAnimProvider getOpenGLAnimProvider() {
		return mOpenGLAnimProvider;
	}

	/**
	 * Every method resolves the current KiteView, so callbacks registered by an older instance act
	 * on the view now shown.
	 */
	private FlickerController.AndroidKiteUIProvider mAndroidKiteUIProvider = new FlickerController.AndroidKiteUIProvider() {

		public void show() {
			KiteView kv = getCurrentKiteView();

			View frameView = kv.findViewById(R.id.kite_frame);
			if (frameView != null) {
				frameView.setVisibility(View.VISIBLE);
			}

			kv.invalidate();
		}

		public void invalidate() {
			KiteView kv = getCurrentKiteView();

			View frameView = kv.findViewById(R.id.kite_frame);

			// The frame is used without a null check, so it must exist when the controller
			// invalidates.
			frameView.invalidate();
			kv.invalidate();
		}

		public void hide() {
			KiteView kv = getCurrentKiteView();

			View frameView = kv.findViewById(R.id.kite_frame);
			frameView.setVisibility(View.INVISIBLE);

			kv.invalidate();
		}
	};

	private FlickerController.OpenGLAnimProvider mOpenGLAnimProvider;
	/**
	 * Durations handed to the GL view; notifyConfigurationChanged treats them as seconds.
	 */
	private float mFlyInTime = 1.1f;
	private float mFlyOutTime = 0.7f;

	public void cancelKiteFlyAnimation() {
		// The controller is cancelled first, then the GL view if it exists.
		FlickerController.getInstance().onOpenGLAnim_cancelAnim();

		if (m_glAnimView != null) {
			m_glAnimView.cancelAnim();
		}
	}

	private KiteView getCurrentKiteView() {
		KiteApp app = (KiteApp) mContext.getApplicationContext();
		// Looks up the drag layer in the app's current activity rather than returning this.
		return (KiteView) app.getKiteActivity()
				.findViewById(R.id.drag_layer);
	}

	public void notifyConfigurationChanged(Configuration newConfig) {
		cancelKiteFlyAnimation();

		final KiteActivity schedulingKiteActivity = ((KiteApp) mContext
				.getApplicationContext()).getKiteActivity();
		// Waits past the longer animation: (max(1.1, 0.7) + 0.1) × 1000 = 1200 ms.
		int delayTime = (int) ((Math.max(mFlyInTime, mFlyOutTime) + 0.1) * 1000);

		mH.postDelayed(new Runnable() {

			public void run() {
				KiteApp app = (KiteApp) mContext.getApplicationContext();
				KiteActivity curKiteActivity = app
						.getKiteActivity();

				// Compares activity instances, so a recreated activity skips the refresh.
				if (curKiteActivity != null &&
				// Not going to restore the opaque
				// anymore if activity changes.
						schedulingKiteActivity == curKiteActivity) {
					// Briefly brings the GL window on screen, then parks it again 100 ms later.
					getCurrentKiteView().keep_GLSurfaceView_onScreen();

					mH.postDelayed(new Runnable() {

						public void run() {
							getCurrentKiteView().keep_GLSurfaceView_offScreen();
						}

					}, 100);
				}
			}

		}, delayTime);
	}

	public void setBackgroundImage() {
		KiteApp app = (KiteApp) mContext.getApplicationContext();

		Bitmap bg = app.getKiteBackgroundImage();

		ImageView imgView = (ImageView) findViewById(R.id.kite_frame_bg);
		// A null image clears the background view instead of keeping the old drawable.
		if (bg != null) {
			imgView.setImageDrawable(new BitmapDrawable(bg));
		} else {
			imgView.setImageDrawable(null);
		}
		// Also refresh the background color of the kite frame.
		KiteRelativeLayout kiteLayout = (KiteRelativeLayout) findViewById(R.id.kite_frame);
		// Refreshes the frame's own background color too, only if the frame is present.
		if (kiteLayout != null) {
			kiteLayout.updateBackgroundColor();
		}
	}

	/**
	 * Holds the GL view in its own window; hiding shifts the window far off screen instead of
	 * removing it.
	 */
	static class GLViewWrapper extends FrameLayout {
		private WindowManager.LayoutParams m_layoutParams;
		private KiteView m_kiteView;
		private View m_frameView;

		/**
		 * Starts true, matching the on-screen position createAnimView gives the window; the
		 * toggles only relayout when this changes.
		 */
		private boolean m_onScreen = true;

		public GLViewWrapper(Context context) {
			super(context);
		}

		private void attach(KiteView kv) {
			// Rebinding on every call makes later geometry follow the latest KiteView's frame.
			m_kiteView = kv;
			m_frameView = m_kiteView.findViewById(R.id.kite_frame);
		}

		public void set_layout_params(WindowManager.LayoutParams lp) {
			m_layoutParams = lp;
		}

		public void keep_GLSurfaceView_offScreen(KiteView kv) {
			attach(kv);

			if (m_onScreen) {
				m_onScreen = false;

				keep_GLSurfaceView();
			}
		}

		public void keep_GLSurfaceView_onScreen(KiteView kv) {
			attach(kv);

			if (!m_onScreen) {
				m_onScreen = true;

				keep_GLSurfaceView();
			}
		}

		private void keep_GLSurfaceView() {
			final WindowManager windowManager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			final DisplayMetrics dm = getContext().getResources()
					.getDisplayMetrics();
			final int d_width = dm.widthPixels;
			final int d_height = dm.heightPixels;

			if (m_onScreen) {
				// Recomputes bottom-aligned geometry from the current frame, e.g. display height
				// 1920 and frame 800 give y = 1120.
				final int f_height = m_frameView.getHeight();
				final int f_width = m_frameView.getWidth();
				final int y_offset = d_height - f_height;

				m_layoutParams.x = 0;
				m_layoutParams.y = y_offset;
				m_layoutParams.height = f_height;
				m_layoutParams.width = f_width;

				m_glAnimView.setDimension(f_width, f_height);

				// On API 14 and up the window is first laid out transparent and one pixel higher,
				// then a posted pass restores alpha 1 and the real y.
				if (Build.VERSION.SDK_INT >= 14) {
					// Lay the window out transparent and shifted by one pixel
					// first, then restore it on the next pass.
					m_layoutParams.alpha = 0.0f;
					m_layoutParams.y--;
					windowManager.updateViewLayout(this, m_layoutParams);

					post(new Runnable() {

						public void run() {
							m_layoutParams.alpha = 1.0f;
							m_layoutParams.y++;
							windowManager.updateViewLayout(GLViewWrapper.this,
									m_layoutParams);
						}
					});
				} else {
					windowManager.updateViewLayout(this, m_layoutParams);
				}
			} else {
				// Parks the window ten times the larger display side to the right, e.g. 10 × 1920
				// = 19200 px, beyond the screen in either orientation. Only x changes; size and y
				// stay as they were.
				int distance = 10
						* (d_width > d_height ? d_width : d_height);

				m_layoutParams.x = distance;
				windowManager.updateViewLayout(this, m_layoutParams);
			}
		}
	}
}
