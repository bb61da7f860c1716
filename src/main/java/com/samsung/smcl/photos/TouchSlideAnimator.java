package com.samsung.smcl.photos;

import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public abstract class TouchSlideAnimator {
	private ViewGroup mGroupViewFrame;
	private TouchSlideListener mTouchSlideListener;
	
	public enum TouchSlideAnimatorState {
		TOUCH_IDLE,
		TOUCH_STATIC,
		TOUCH_MOVING,
		TOUCH_FLICKING
	}
	
	/**
	 * States go IDLE, STATIC on down, MOVING once the drag qualifies, FLICKING on release, then
	 * back to IDLE.
	 */
	private TouchSlideAnimatorState mState = TouchSlideAnimatorState.TOUCH_IDLE;

	public enum TouchSlideAnimatorDirection {
		LEFT,
		RIGHT
	}
	
	public TouchSlideAnimator(ViewGroup parent){
		mGroupViewFrame = parent;
		
	}
	
	public void onFinishAnimation(){
	}
	
	public void removeView(View v){
		mGroupViewFrame.removeView(v);
	}
	public void invalidate(){
		mGroupViewFrame.invalidate();
	}
	public void setHandler(Handler h){
		mHandler = h;
	}
	public void registerTouchSlideListner(TouchSlideListener t) {
		mTouchSlideListener = t;
	}
	// State tracking
	private long mState_touchTime;				// timestamp of the previous touch event
	private int mState_x;						// last X coordinate for touch point
	private int mState_y;						// last Y coordinate for touch point
	private TouchSlideAnimatorDirection mState_direction; // either LEFT or RIGHT
	private View mState_adjView;					// the adjacent View sliding in
	private View mState_curView;					// the View currently shown
	private TouchSlideAnimatorDirection mState_flickDirection;
	private long mState_flickBeginTime;
	private long mState_flickFinishTime;
	private int mState_flickBeginX;
	private int mState_flickFinishX;
	private Interpolator mState_flickInterpolator;
	private Handler mHandler;							// flick animator Handler
	private boolean mTouchMoveReceived;
	private int mTouchDownX;
	private int mTouchDownY;
	private long mTouchDownTime;
	private int m_dX;
	private float m_dVx;
	
	/**
	 * Ends a slide. A finish offset of zero means the slide snaps back, and any nonzero offset
	 * means the adjacent view takes over.
	 */
	private void onFinalizeAnimation() {
		boolean advanceView;						// transition to adjacent view
		boolean abortTransition;					// restore current view

		switch(mState) {
			case TOUCH_MOVING:
			case TOUCH_FLICKING: {
				advanceView = (mState_flickFinishX != 0);
				abortTransition = (mState_flickFinishX == 0);
				mState_curView.setVisibility(View.GONE);

				if(mTouchSlideListener != null )
					mTouchSlideListener.touchSlideFinish(advanceView);

				if(advanceView) {// new view remains
					// Clearing the view references is posted, not done inline, because
					// getGroupViewStaticTransformation still reads both views after calling this
					// method. postAtFrontOfQueue runs ahead of other pending messages. setHandler
					// must have been called first.
					mHandler.postAtFrontOfQueue(new Runnable() {
						public void run() {
							onFinishAnimation();
							mState_adjView = null;
							mState_curView = null;
						}
					});
				}
				if(abortTransition) {// go back to the old view
					mState_adjView.setVisibility(View.GONE);
					mState_curView.setVisibility(View.VISIBLE);
					// remove the adjacent view.
					mHandler.postAtFrontOfQueue(new Runnable() {
						public void run() {
							mGroupViewFrame.removeView(mState_adjView);
							mState_adjView = null;
							mState_curView = null;	
						}
					});
				}
			}

			default: {
				break;							// no transition in progress
			}
		}

		mState = TouchSlideAnimatorState.TOUCH_IDLE;					// reset state
	}

	/**
	 * Plans the flick after release. vX is in px per ms from the last move pair. Below 0.4 the
	 * view settles by position over a fixed 300 ms: it completes past half its width and returns
	 * otherwise.
	 */
	private void onGroupViewFlickSlide(MotionEvent event, float vX) {
		int dX = mState_x - mTouchDownX;						// distance covered between onTouch down and finger raising
		if(Math.abs(vX) < 0.4f) {							// minimum velocity is not exceeded
			switch(mState_direction) {
				case RIGHT: {							// the user dragged right when seeing "previous page"
					// Example: a 480 px view dragged 200 px right is under 240, so the flick heads
					// LEFT and the slide reverts.
					mState_flickDirection = (Math.abs(dX) < mState_curView.getWidth() / 2) ? TouchSlideAnimatorDirection.LEFT : TouchSlideAnimatorDirection.RIGHT;
					break;
				}
	
				case LEFT: {							// the user dragged left when seeing "next page"
					mState_flickDirection = (Math.abs(dX) < mState_curView.getWidth() / 2) ? TouchSlideAnimatorDirection.RIGHT : TouchSlideAnimatorDirection.LEFT;
					break;
				}
			}
	
			mState_flickBeginTime = System.currentTimeMillis();			// other vars are set up to make is seem that the flick began now
			mState_flickFinishTime = mState_flickBeginTime + 300;
			mState_flickInterpolator = new AccelerateDecelerateInterpolator();
				mState_flickBeginX = dX;
			// Finishing in the drag direction moves the current view a full width in the sign of
			// dX. Otherwise it goes back to 0, which onFinalizeAnimation treats as an abort.
			mState_flickFinishX = (mState_flickDirection == mState_direction) ? ((dX < 0) ? -1 : 1) * mState_curView.getWidth() : 0;

		} else {										// minimum velocity was exceeded -- set up the flick
			// Direction follows the sign of the release velocity, so a quick reverse swipe undoes
			// the slide.
			mState_flickDirection = (vX < 0) ? TouchSlideAnimatorDirection.LEFT : TouchSlideAnimatorDirection.RIGHT; // we are flicking in a new direction

			mState_flickBeginX = dX;								// how far we have currently moved the View
			mState_flickFinishX = (mState_flickDirection == mState_direction) ? ((dX < 0) ? -1 : 1) * mState_curView.getWidth() : 0; // how far the View will be moved when the flick is complete
			long flickAnimLength;

			mState_flickInterpolator = new DecelerateInterpolator();			// slow down as we transition to the new page
			// Duration is remaining distance divided by twice the speed. For example, 300 px left at
			// 0.5 px/ms gives 300 ms.
			flickAnimLength = Math.abs(((long) ((mState_flickFinishX - mState_flickBeginX) / (2 * vX))));
			mState_flickBeginTime = System.currentTimeMillis();			// other vars are set up to make is seem that the flick began now
			mState_flickFinishTime = mState_flickBeginTime + flickAnimLength;
		}
	}

	abstract public void addView(final View v);
	abstract public View getCurrentView();
	abstract public View getAdjacentView(TouchSlideAnimatorDirection direction);
	
	public boolean onGroupViewTouchEvent(MotionEvent event) {
		int aX;										// action type
		aX = event.getAction();

		long thisTime = System.currentTimeMillis();	// timing for velocity calculations
		long dT = thisTime - mState_touchTime;				// dT = change in time
		mState_touchTime = thisTime;						// update touchTime for next event
		boolean finishedEvent = false;

		
		switch (aX) {			// handle the events and actions
			case MotionEvent.ACTION_DOWN: {
				// A down during a flick resumes dragging with the original down point and views
				// kept. A down in any other state besides IDLE or STATIC is ignored.
				if(mState == TouchSlideAnimatorState.TOUCH_FLICKING) {		// new touch while flicking -- resume dragging
					mState = TouchSlideAnimatorState.TOUCH_MOVING;
					mTouchMoveReceived = true;
					finishedEvent = true;
				} else if (mState == TouchSlideAnimatorState.TOUCH_IDLE || mState == TouchSlideAnimatorState.TOUCH_STATIC){

					mState = TouchSlideAnimatorState.TOUCH_STATIC;		
					mTouchMoveReceived = false;
					mTouchDownX = (int) event.getRawX();
					mTouchDownY = (int) event.getRawY();
					mTouchDownTime = System.currentTimeMillis();
				}
				break;	
			}
			
			case MotionEvent.ACTION_MOVE: {
				mTouchMoveReceived = true;
				switch(mState) {
					case TOUCH_STATIC: {
						boolean doAnim;
						doAnim= false;
						mState_x = (int) event.getRawX();
						mState_y = (int) event.getRawY();

						int _dx = mState_x - mTouchDownX;
						int _dy = mState_y - mTouchDownY;

						long interval = System.currentTimeMillis() - mTouchDownTime;

						// A slide starts only for a mostly horizontal, quick drag: over 100 px
						// across, under 150 px vertically, within 400 ms of the down. Otherwise
						// the gesture stays STATIC.
						if((Math.abs(_dx) > 100) 
								&&	(Math.abs(_dy) < 150)
								&&	(interval < 400)) {
							mState = TouchSlideAnimatorState.TOUCH_MOVING;
							mState_direction = (_dx < 0) ? TouchSlideAnimatorDirection.LEFT : TouchSlideAnimatorDirection.RIGHT;

							mState_curView = getCurrentView();
							View newGroupView = getAdjacentView(mState_direction);
							// Getting the current view back means there is no neighbour in that
							// direction. The state returns to STATIC and no view is added.
							if(mState_curView == newGroupView) {
								// No new view
								mState = TouchSlideAnimatorState.TOUCH_STATIC;
								
							}else{
								if(newGroupView.getClass().equals(ViewMonthContent.class)){
									((ViewMonthContent)newGroupView).HasBecomeVisible();								
								}
								addView(newGroupView);
								newGroupView.setVisibility(View.VISIBLE);
								mState_adjView = newGroupView;
								if (mTouchSlideListener != null) {
									mTouchSlideListener.touchSlideBegin(mState_adjView, mState_direction);
								}
								doAnim = true;
								invalidate();
							}
							return doAnim;
						}
						break;
					}
					case TOUCH_MOVING: {
						boolean doAnim = false;
						
						m_dX = ((int) event.getRawX()) - mState_x;
						// If dT is 0, this float division yields infinity or NaN rather than
						// throwing.
						m_dVx = (float) m_dX / dT;
					
						mState_x = (int) event.getRawX();

						int _dx = mState_x - mTouchDownX;
						if (mTouchSlideListener != null) {
							// Progress is the dragged fraction of the adjacent view's width. For
							// example, 120 px on 480 px gives 0.25.
							mTouchSlideListener.touchSlideMiddle((float)Math.abs(_dx) / mState_adjView.getWidth());
						}

						doAnim = true;
						invalidate();
						return doAnim;
					}
				}
				break;
			}
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// With no move since a down from IDLE or STATIC, an up or cancel leaves the state untouched.
				if(mTouchMoveReceived) {
				mTouchMoveReceived = false;
				switch(mState) {
					
					case TOUCH_STATIC: {
						onFinalizeAnimation();
						
						break;
					}

					case TOUCH_MOVING: {					// touch was in motion -- turn it into a flick
						mState = TouchSlideAnimatorState.TOUCH_FLICKING;
					
						onGroupViewFlickSlide(event, m_dVx);

						finishedEvent = true;

						break;
					}
				}
				break;
				}
			}
		}
		
		return finishedEvent;
	}

	/**
	 * Called while drawing each child. Returns true when t carries a nonzero horizontal
	 * translation, and keeps invalidating until the flick completes.
	 */
	public boolean getGroupViewStaticTransformation(final View child, Transformation t) {
		// try to do TYPE_MATRIX on x translation

		int transformX = 0;
		int _dx = 0;
		boolean doTransform;
		boolean doInvalidate = false;

		doTransform = false;
		if(mState == TouchSlideAnimatorState.TOUCH_MOVING) {
			_dx = mState_x - mTouchDownX;
			doTransform = true;
			doInvalidate = true;
		} else if(mState == TouchSlideAnimatorState.TOUCH_FLICKING) {
			// Fraction of the flick elapsed, clamped to 1 below. For example, 150 ms into a 300 ms
			// flick gives 0.5.
			float time = ((float) (System.currentTimeMillis() - mState_flickBeginTime)) / ((float) (mState_flickFinishTime - mState_flickBeginTime));
			if(time < 1)
				doInvalidate = true;
			else
				doInvalidate = false;
			if(time > 1)
				time = 1;

			float interpolation = mState_flickInterpolator.getInterpolation(time);	// use the interpolator to get the eased progress
			_dx = (int) (mState_flickBeginX + ((mState_flickFinishX - mState_flickBeginX) * interpolation));

			doTransform = true;

			// Finalizing resets the state to IDLE, so later draw passes leave both children
			// untranslated.
			if(!doInvalidate)
				onFinalizeAnimation();

			if (mTouchSlideListener != null) {
				mTouchSlideListener.touchSlideMiddle((float)Math.abs(_dx) / mState_adjView.getWidth());
			}
		}
		
		if(doTransform) {
			if(child == mState_curView)
				transformX = _dx;
			else if(child == mState_adjView) {
				// The adjacent view sits one width beside the current one. With width 480 sliding
				// LEFT and dX -100, it is drawn at 380.
				if(mState_direction == TouchSlideAnimatorDirection.LEFT)
					transformX = _dx + mState_curView.getWidth();
				else if(mState_direction == TouchSlideAnimatorDirection.RIGHT)
					transformX = _dx - mState_curView.getWidth();
			} 
		}
		if(doInvalidate)
			invalidate();
		
		if(transformX != 0) {
			t.clear();
			t.setTransformationType(Transformation.TYPE_MATRIX);
			
			Matrix m = t.getMatrix();
			m.postTranslate(transformX, 0);
			return true;
		} else
			return false;
	}

}
