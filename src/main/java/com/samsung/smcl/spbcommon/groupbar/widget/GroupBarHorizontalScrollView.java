/*
 * Horizontal scroller for the group bar that records its scroll offset and passes scroll, touch
 * and fling events to registered listeners, the first being the group bar child found at inflate
 * time. Touch events set a small touch state, and fling() reads it to decide whether a fling came
 * from lifting a finger; such flings may have their velocity scaled down. A fling counts as over
 * on the first computeScroll pass that does not call postInvalidate. Programmatic smooth scrolls
 * run through an inner animation stepped on a Handler, and only one is kept at a time.
 */
package com.samsung.smcl.spbcommon.groupbar.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;
import com.samsung.smcl.spblauncher.KiteApp;

import java.util.ArrayList;

public class GroupBarHorizontalScrollView extends HorizontalScrollView {

	private static final String LOG_TAG = "GroupBarHorizontalScrollView";
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_TRACE_CENTERING = false;

	private ScrollableViewGroup mGroupBarView;
	
	/**
	 * Listeners in registration order; setOnScrollListener keeps each one at most once.
	 */
	private ArrayList<OnScrollListener > mOnScrollListeners=new ArrayList<OnScrollListener>();
	
	/**
	 * Starts UP. onTouchEvent moves it to DOWN or MOVE while a finger is on the view and back to
	 * UP when the gesture ends, and fling() reads it.
	 */
	private TouchState mTouchState = TouchState.UP;
	private boolean mFlingInProgress = false;
	/**
	 * doFling clears this to silence one fling's start and finish callbacks, and
	 * notifyFlingFinished sets it back to true.
	 */
	private boolean mExecuteFlingCallbacks = true;
	private boolean mFlingCausedByTouchActionUp;
	private boolean mRestrictVelocity = true;
    /**
     * Last horizontal offset reported to onScrollChanged; smooth scroll animations start from it.
     */
    private int mScrollX;
    private SmoothScrollAnimation mCurrentScrollAnimation;
    /**
     * postInvalidate sets this and each computeScroll pass clears it first, so computeScroll can
     * tell whether the scroller asked for another frame.
     */
    private boolean mPostInvalidateCalled;
	
	static enum TouchState {
		DOWN,
		MOVE,
		UP,
		IDLE
	}

	public static interface OnScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
		void onTouchActionDown();
		void onTouchActionUp(boolean isFlingInProgress);
		void onFlingStart(boolean causedByTouchActionUp);
		void onFlingFinish(boolean causedByTouchActionUp);
	}

	public GroupBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Expects the layout to hold a ScrollableViewGroup with this id; its listener becomes the
		// first receiver of scroll, touch and fling events.
		mGroupBarView= (ScrollableViewGroup)findViewById(GroupBarResources.R.id.group_bar_view);

		// Forward scroll events to the group bar view
		setOnScrollListener(mGroupBarView.getOnScrollListener());
	}
	
    public int getCurrentScrollX()
    {
        return mScrollX;
    }
		
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
        mScrollX = l;
        
        for(OnScrollListener onScrollListener : mOnScrollListeners) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
	}

    public void setOnScrollListener(OnScrollListener onScrollListener) {
		// Removing before adding keeps a listener from being registered twice; a re-registered
		// listener moves to the end of the list.
		mOnScrollListeners.remove(onScrollListener);
		mOnScrollListeners.add(onScrollListener);
	}

	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		boolean callTouchDownNotification = false;
        boolean callTouchUpNotification = false;
        boolean consumeEvent = false;
		
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A repeated DOWN while the state is already DOWN does not notify again.
            if (mTouchState != TouchState.DOWN) {
                mTouchState = TouchState.DOWN;
                callTouchDownNotification = true;
            }
            // Claiming every DOWN keeps the following MOVE and UP events coming to this view
            // whatever the superclass returns.
            consumeEvent = true;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mTouchState != TouchState.UP) {
                callTouchUpNotification = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A MOVE that arrives while the state is UP counts as the start of a gesture and sends
            // one touch-down notification.
            if (mTouchState == TouchState.UP) {
                mTouchState = TouchState.MOVE;
                callTouchDownNotification = true;
            }
            break;
        default:
            break;
        }

        if (callTouchDownNotification) {
            notifyTouchDown();
        }

        // The superclass may start a fling here on UP. This runs before the state returns to UP,
        // so fling() still sees DOWN or MOVE and marks the fling as caused by the release.
        boolean result = super.onTouchEvent(ev);
        if (consumeEvent) {
            result = true;
        }

        // Sent after super so listeners learn whether this release started a fling.
        if (callTouchUpNotification) {
            mTouchState = TouchState.UP;
            notifyTouchUp();
        }

        return result;
	}

	private void notifyTouchUp() {
        final boolean flingContinues = mFlingInProgress;
	    for(OnScrollListener onScrollListener : mOnScrollListeners) {
            onScrollListener.onTouchActionUp(flingContinues);
        }
    }

    private void notifyTouchDown() {
        for(OnScrollListener onScrollListener : mOnScrollListeners) {
            onScrollListener.onTouchActionDown();
        }
    }

    private void notifyFlingStarted(boolean causedByTouchActionUp) {
  	  	if (mExecuteFlingCallbacks) {
  	  		for(OnScrollListener onScrollListener : mOnScrollListeners) {
  	  			onScrollListener.onFlingStart(causedByTouchActionUp);
  	  		}
  	  	}
  	}
  	  
	private void notifyFlingFinished(boolean causedByTouchActionUp) {
        if (mExecuteFlingCallbacks) {
        	for(OnScrollListener onScrollListener : mOnScrollListeners) {
        		onScrollListener.onFlingFinish(causedByTouchActionUp);
        	}
        }
        // Reset after every finish, so doFling(v, false) silences only the fling it starts.
        mExecuteFlingCallbacks = true;
    }

	public void setRestrictedVelocityEnabled(boolean restrictedVelocityEnabled) {
		mRestrictVelocity = restrictedVelocityEnabled;
	}

	public boolean isRestrictedVelocityEnabled() {
		return mRestrictVelocity;
	}

	@Override
	public void fling(int velocityX) {
		// Only the first call of a fling notifies and scales; calls made while a fling runs pass
		// the velocity through unchanged.
		if (!mFlingInProgress) {
	        mFlingInProgress = true;
	        mFlingCausedByTouchActionUp = (mTouchState == TouchState.DOWN || mTouchState == TouchState.MOVE);
			notifyFlingStarted(mFlingCausedByTouchActionUp);
          	if (isRestrictedVelocityEnabled()) {
          		final float SCALE_DOWN_FLING_VELOCITY_FACTOR = KiteApp.getGroupBarVelocityValue();
		        if (mFlingCausedByTouchActionUp) {
		    		// Example: a factor of 2.0 turns 3000 into 1500, and the int cast drops any
		    		// fraction. Flings started while no finger is down keep their velocity.
		    		velocityX =(int) (velocityX / SCALE_DOWN_FLING_VELOCITY_FACTOR);
		        }
			}
		}

		super.fling(velocityX);
	}

	public void computeScroll() {

		// Cleared before super so that only a postInvalidate made during this pass counts.
		mPostInvalidateCalled = false;
		super.computeScroll();

		// No postInvalidate during this pass means the fling has ended
		if ((!mPostInvalidateCalled) && (mFlingInProgress)) {
            mFlingInProgress = false;
	            notifyFlingFinished(mFlingCausedByTouchActionUp);
            mFlingCausedByTouchActionUp = false;
		}
	}

	@Override	
	public void postInvalidate() {
		super.postInvalidate();
		mPostInvalidateCalled = true;	
	}

	public void doFling(int velocityX, boolean notifyIfFinished) {
	  // Must be set before fling(), which reads it through notifyFlingStarted.
	  mExecuteFlingCallbacks = notifyIfFinished;
	  fling(velocityX);
  }
	
	 void doScrollAnimation(int toX, int toY, double animLength) {

	     // Only one animation runs at a time; the old one stops on its next frame without
	     // scrolling.
	     if(mCurrentScrollAnimation != null) {
	         mCurrentScrollAnimation.cancelAnimation();
	     }
	     
	     mCurrentScrollAnimation = new SmoothScrollAnimation();
	     mCurrentScrollAnimation.startAnimation(toX, toY, animLength);
	}


	public void doScrollTo(int x, int y) {
	     scrollTo(x, y);
	}

	public void doSmoothScrollTo(int toX, int toY) {
	    // Fixed 500 ms duration.
	    doScrollAnimation(toX, toY, 500);
	}
	
	public void doCancelPendingScrolling() {
	     if(mCurrentScrollAnimation != null) {
	          mCurrentScrollAnimation.cancelAnimation();
	     }
	     mCurrentScrollAnimation = null;
    }

    
    /**
     * Scrolls from the offset recorded at start to a target over a given number of milliseconds,
     * one frame every 15 ms on the Handler of the creating thread. Each frame computes the eased
     * position, scrolls there and posts itself again until time runs out.
     */
    class SmoothScrollAnimation {
         private static final int UNDEFINED = Integer.MIN_VALUE;
        private final int DELAY_AMONG_FRAMES =   15;
         private double mCurrentScrollX;
         private double mFromScrollX;
         private double mToScrollX;
         private int mToScrollY;
         private Handler mH = new Handler();
         private AccelerateDecelerateInterpolator mInterpolator =
                  new AccelerateDecelerateInterpolator();
         private boolean mCancelled = false;
         /**
          * Offset this animation last scrolled to. It stays UNDEFINED until the first frame, which
          * skips the external-scroll check.
          */
         private int mLastScrollX = UNDEFINED;
         private double mAnimLength;
         private double mBeginTime;
         
         private Runnable mRunnable = new Runnable() {
              public void run() {
                   
                   if(mCancelled) {
                        return;
                   }
                   
                   // Stop if someone else scrolled the view meanwhile
                   if(mLastScrollX != UNDEFINED) {
                        int currentScrollX = getScrollX();
                        if(mLastScrollX != currentScrollX) {
                             mCancelled = true;
                             return;
                        }
                   }

                   boolean animating = doAnimation();
                   // Truncated to int; the next frame expects getScrollX to report exactly this
                   // value.
                   mLastScrollX =(int)mCurrentScrollX;
                                  
                   GroupBarHorizontalScrollView.this.scrollTo(mLastScrollX, mToScrollY);
                   
                   // The frame that ends the animation still scrolls, with t clamped to 1, so it
                   // lands on the target.
                   if (animating){
                        mH.postDelayed(mRunnable, DELAY_AMONG_FRAMES);
                   }
              }
         };
         
         void startAnimation(int toX, int toY, double animLength) {
             mAnimLength = animLength;
             mBeginTime = System.currentTimeMillis();
             // Starts from the offset recorded by onScrollChanged, not from getScrollX.
             mFromScrollX = getCurrentScrollX();
             mCurrentScrollX = mFromScrollX;
             mToScrollX = toX;   
             mToScrollY = toY;  
             mH.postDelayed(mRunnable, DELAY_AMONG_FRAMES);
         }
         
         public void cancelAnimation() {
             mCancelled = true;
         }
         
         boolean doAnimation() {
              boolean animating = true;

              double actualTime = System.currentTimeMillis();
              double endTime = mBeginTime + mAnimLength;
              // Elapsed fraction of the duration. Example, 0 to 200 over 500 ms: at 250 ms t is
              // 0.5, the curve keeps it at 0.5 and x is 100; at 100 ms t is 0.2, eased to about
              // 0.095, giving about 19.
              double t = (actualTime - mBeginTime) / mAnimLength;
              if (actualTime < endTime) {
                 animating = true;
              }
              else {
                 animating = false;
              }
              if (t > 1.0){
                 t = 1.0;
              }
              t = mInterpolator.getInterpolation((float)t);
              mCurrentScrollX = mFromScrollX + (mToScrollX - mFromScrollX) * t;
              
              return animating;
         }
         
    }
}
