package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.samsung.smcl.widget.GLView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Full-screen GL view that plays one Animator at a time over a transparent clear colour. It
 * renders continuously while the animation runs and drops to WHEN_DIRTY once the end notifier has
 * been posted.
 */
public class GLAnimationView extends GLView {

	/**
	 * These tuning values are static, so all instances share them. While enableTuning is set,
	 * every startAnimation refreshes them from the application.
	 */
	private static boolean LIMIT_FRAMES = false;
	private static float CHOP_FLY_IN_FRAMES = 0.0f;
	private static float CHOP_FLY_OUT_FRAMES = 0.0f;
	
	Handler mH = new Handler();
	
	Renderer mRenderer;

	/**
	 * Static and shared by every instance. The flag overload of startAnimation sets it, and
	 * resetAnimator clears it.
	 */
	private static boolean mFlyInAnimation = false;

	private static boolean enableTuning = true;
	private Context mContext;

	/**
	 * draw receives a relative time from 0 to 1. init runs on the first drawn frame while
	 * isInitialized is false. cleanup runs after the last frame and when the surface is destroyed.
	 */
	public interface Animator {
		void draw(GL10 gl, float relTime);
		void init(GL10 gl, int w, int h);
		void cleanup(GL10 gl);
		boolean isInitialized();
	}


	public GLAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public GLAnimationView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Tuning is re-read before the animator is set, so the current frame limit and chop values
	 * apply to this run. Notifiers are posted through mH, the handler created with this view.
	 */
	public void startAnimation(Animator animator, float duration, Runnable startNotifier,
			Runnable endNotifier)
			{

		if(enableTuning)
		{
			tuneAnimationValues(mContext);
		}
		mRenderer.setAnimator(animator, duration);
		mRenderer.setNotifiers(mH, startNotifier, endNotifier);
		startRenderer();
			}

	/**
	 * Sets the shared fly-in flag before delegating. The other overload leaves whatever value is
	 * already there.
	 */
	public void startAnimation(boolean isFlyin, Animator animator, float duration, Runnable startNotifier,
			Runnable endNotifier) {

		mFlyInAnimation = isFlyin;
		startAnimation(animator, duration, startNotifier, endNotifier);
	}

	private class Renderer implements GLView.Renderer {

		private CompletionStatus mStatus = CompletionStatus.NOT_STARTED;

		private Animator mAnimator;
		private float mRelTime;
		private float mDuration;
		private long mStartTime;
		private long mLastTime;
		private Runnable mStartNotifier;
		private Runnable mEndNotifier;
		private Handler mNotifierHandler;

		private boolean m_surface_dirty;
		private int m_surface_width;
		private int m_surface_height;

		public synchronized void resetAnimator() {
			if (mAnimator != null)
				mAnimator = null;
			mFlyInAnimation = false;
		}

		/**
		 * Resets the state to NOT_STARTED and starts the clock now. Time spent before the first
		 * frame therefore counts toward the duration.
		 */
		public synchronized void setAnimator(Animator animator, float duration) {
			mAnimator = animator;
			mDuration = duration;
			mStatus = CompletionStatus.NOT_STARTED;
			mStartTime = System.nanoTime();
			mLastTime = 0;
			mRelTime = 0;
		}

		public synchronized void setNotifiers(Handler notifierHandler, Runnable startNotifier,
				Runnable endNotifier) {
			mNotifierHandler = notifierHandler;
			mStartNotifier = startNotifier;
			mEndNotifier = endNotifier;
		}


		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Set the background clear color to transparent black.
			gl.glClearColor(0, 0, 0, 0);
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			gl.glViewport(0, 0, w, h);
			m_surface_width = w;
			m_surface_height = h;
			// Reaching RUNNING here lets an animator without a start notifier begin drawing.
			mStatus = CompletionStatus.RUNNING;
		}

		/**
		 * Returns true when the frame was cleared or drawn. A dirty surface uses the whole frame
		 * only to clear and re-apply the viewport. is_last_frame[0] is set only on the frame that
		 * posts the end notifier.
		 */
		@Override
		public synchronized boolean onDrawFrame(GL10 gl, boolean[] is_last_frame) 
		{
			boolean ret = false;
			if(m_surface_dirty)
			{
				m_surface_dirty = false;
				gl.glViewport(0, 0, m_surface_width, m_surface_height);
				gl.glClearColor(0, 0, 0, 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				ret = true;
			}
			else
			{
				boolean postEndFlag = false;
				long currTime = System.nanoTime();
				long dt = currTime - mLastTime;

				// With a start notifier, NOT_STARTED moves to RUNNING here. Without one, it waits
				// for onSurfaceChanged.
				if (mStartNotifier != null && mStatus == CompletionStatus.NOT_STARTED)
					mStatus = CompletionStatus.RUNNING;

				if (GLAnimationView.this.getVisibility() == View.VISIBLE) {// If the view is visible, check whether the animation may proceed.
					boolean canProceed = FlickerController.getInstance().onOpenGLAnim_canProceed();

					if (! canProceed) {// can not proceed now, ask GLSurfaceViewThread to idle
						// Moving the start time forward while held means the wait does not consume
						// the duration.
						mStartTime = System.nanoTime();	// delay animation time
						if (mStartNotifier != null) {
							// not busy waiting for Start Animation scenario || Hence Proceed
						} else {// busy waiting for animation scenarios (specially in background)
							try {
								// Since above loop is running in GLSurfaceViewThread, this call will make GLSurfaceViewThread "Not Runnable" for finite time.
								// Once time expires, GLSurfaceViewThread will make call for this backend method.   
								Thread.sleep(10);
							} catch (InterruptedException e) {
							}
							// Nothing is drawn. The 10 ms sleep limits how often this is polled.
							return false;
						}
					} // end if                                		
				}

				/* Check if FPS constraint is set. */
				if (LIMIT_FRAMES && mFlyInAnimation) {
					final int FPS_30 = 30;
					// dt is measured from mLastTime, which starts at 0, so the first frame never
					// sleeps. Example: dt 10 ms gives (33.33 - 10 - 0.5) ms, truncated to a 22 ms
					// sleep.
					final long FRAME_TIME = 1000000000L / FPS_30;// 33333333 ns. i.e. 33.33333 ms

					// Time taken by above steps in the frame. Note: Kept some tolerance to deal with control transfer.
					final long FUDGE = 3000000L;	// 3 ms in nano seconds.
					
					if(dt + FUDGE < FRAME_TIME)	// We have time left, so lets sleep!
					{
						try {
							Thread.sleep((FRAME_TIME - dt - 500000L) / 1000000);// Calculate time to sleep in milli seconds.
						} catch (InterruptedException e) {
						}
						// Get the current time in nano seconds.
						currTime = System.nanoTime();
						// Update Last time.
						mLastTime = currTime;
					}
					else // We are already beyond frameTime. Just set last time to current time.
					{
						// Update Last time.
						mLastTime = currTime;
					}
				}

				if (mStatus == CompletionStatus.RUNNING) 
				{
					float t = 1.0E-9f * (currTime - mStartTime);

					float durationToEvaluate = mDuration;

					if(mFlyInAnimation)
					{
						// Fly-in skips the start: with duration 1 s and chop 0.2, the first frame
						// is at relTime 0.2. Fly-out ends early instead: t >= 0.8 jumps straight
						// to relTime 1.
						t = (CHOP_FLY_IN_FRAMES * mDuration) + 1.0E-9f * (currTime - mStartTime);
					} 
					else
					{
						durationToEvaluate = mDuration * (1 - CHOP_FLY_OUT_FRAMES);
					}

					if (t >= durationToEvaluate) {
						mRelTime = 1;
						mStatus = CompletionStatus.END_REACHED;
					} else
						mRelTime = t / mDuration;
				} 
				else if (mStatus == CompletionStatus.END_REACHED) {
					// The END_REACHED frame first draws at relTime 1. The following frame
					// completes the animation and posts the end notifier.
					mStatus = CompletionStatus.COMPLETED;
					postEndFlag = true;
				}

				gl.glClearColor(0, 0, 0, 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				final boolean isDisplayPortrait = (dm.widthPixels < dm.heightPixels);

				final boolean isGLSurfacePortrait = (m_surface_width < m_surface_height);

				// Drawing is skipped while display and surface orientations disagree. A square
				// size counts as landscape on both sides.
				if (mAnimator != null && mStatus != CompletionStatus.NOT_STARTED
						&& isDisplayPortrait == isGLSurfacePortrait) {
					if(!mAnimator.isInitialized())
					{
						mAnimator.init(gl, m_surface_width, m_surface_height);
					}
					// An exception from draw is only printed, so the notifier and cleanup steps
					// below still run.
					try {
						mAnimator.draw(gl, mRelTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posted at the front of the queue only after a frame was actually drawn. It
					// is cleared afterwards so it fires once.
					if (mStartNotifier != null) {
						mNotifierHandler.postAtFrontOfQueue(mStartNotifier);
						mStartNotifier = null;
						setRenderMode(RenderMode.CONTINUOUSLY);
					}

					if (postEndFlag && mEndNotifier != null) {
						// The end notifier runs 50 ms later. The animator is cleaned up on this
						// last frame.
						mNotifierHandler.postDelayed(mEndNotifier, 50);
						mEndNotifier = null;
						setRenderMode(RenderMode.WHEN_DIRTY);
						mAnimator.cleanup(gl);
						is_last_frame[0] = true;
					}

					ret = true;
				} else if (postEndFlag && mEndNotifier != null) {
					// Nothing was drawn on the completing frame, but the end notifier still runs.
					mNotifierHandler.postDelayed(mEndNotifier, 50);
					mEndNotifier = null;
					setRenderMode(RenderMode.WHEN_DIRTY);
					if (mAnimator != null) {
						mAnimator.cleanup(gl);
					}
					is_last_frame[0] = true;
				}
			}

			return ret;
		}

		@Override
		public void onDestroySurface(GL10 gl)
		{
			if (mAnimator != null)
			{
				mAnimator.cleanup(gl);
			}
		}

		/**
		 * Marks the surface dirty only when the size actually changes.
		 */
		public void setDimension(int width, int height) 
		{ 
			if(m_surface_width != width || m_surface_height != height) {
				m_surface_width = width;
				m_surface_height = height;
				m_surface_dirty = true;
			}
		}
	}

	private enum CompletionStatus {
		NOT_STARTED,
		RUNNING,
		END_REACHED,
		COMPLETED
	}

	private void tuneAnimationValues(Context context) {
		LIMIT_FRAMES = ((KiteApp)context.getApplicationContext()).isFpsLimited();
		CHOP_FLY_IN_FRAMES = ((KiteApp)context.getApplicationContext()).getFlyInChopPercent();
		CHOP_FLY_OUT_FRAMES = ((KiteApp)context.getApplicationContext()).getFlyOutChopPercent();
	}

	private void initView() {
		mRenderer = new Renderer();
		setRenderer(mRenderer);
		setRenderMode(RenderMode.CONTINUOUSLY);
		setConfiguration(new ConfigSpec(1, 8, 8, 16, 1));
	}
	
	public void resetAnimator() {
		mRenderer.resetAnimator();
	}

	public void setDimension(int width, int height) 
	{ 
		mRenderer.setDimension(width, height);
	}
	
	public void cancelAnim() {
		setRenderMode(RenderMode.WHEN_DIRTY);
		renderEmptyFrame();
	}
}
