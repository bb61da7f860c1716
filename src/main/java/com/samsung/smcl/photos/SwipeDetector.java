package com.samsung.smcl.photos;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * This function will be executed when there is a swipe left to right
     * @return the status of the execution 
     */
    public abstract boolean SwipeLeftToRight();
    
    /**
     * This function will be executed when there is a swipe right to left
     * @return the status of the execution
     */
    public abstract boolean SwipeRightToLeft();
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        try {
            // A fling that drifts more than 250 px vertically between the two events is not
            // treated as a horizontal swipe.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            // A positive start-minus-end x means the finger moved left; for example, 400 to 250 is
            // 150 px, which clears the 120 px minimum.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return SwipeRightToLeft();
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	return SwipeLeftToRight();
            }
        } catch (Exception e) {
            // nothing
        }
        return false;
    }
}
