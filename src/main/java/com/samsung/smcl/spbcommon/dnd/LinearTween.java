/*
 * Runs a time-based animation on the thread whose Looper backs the Handler created in the
 * constructor. start() records the start time, reports onTweenStarted and posts mTick one frame
 * later. Each tick clamps elapsed/duration to [0,1], passes it through the interpolator and
 * reports both values to the callback. It then reschedules on the next frame boundary until the
 * duration has elapsed, and finally reports onTweenFinished.
 */
package com.samsung.smcl.spbcommon.dnd;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class LinearTween {
    long mStartTime;
    Handler mHandler;
    TweenCallback mCallback;
    long mDuration;
    private static final int FPS = 60;
    /**
     * Integer division gives 16 ms per frame.
     */
    private static final int FRAME_TIME = 1000 / FPS;
    boolean mRunning;
    float mValue = 0;
    private float mInterpolatedValue = 0;
    Interpolator mInterpolator;

    Runnable mTick = new Runnable() {
        public void run() {
            long prevTime = mStartTime;
            long currTime = SystemClock.uptimeMillis();
            long elapse = currTime - prevTime;
            long duration = mDuration;
            float normalizedValue = (float) elapse / duration;

            if (normalizedValue > 1.0f) {
                normalizedValue = 1.0f;
            } else if (normalizedValue < 0.0f) {
                normalizedValue = 0.0f;
            }

            mInterpolatedValue = mInterpolator.getInterpolation(normalizedValue);
            mValue = normalizedValue;
            mCallback.onTweenValueChanged(normalizedValue, mInterpolatedValue);

            // There is a chance we end up firing an extra onTweenValueChanged()
            // near the end if the time taken to compute elapse is just a few
            // a milliseconds. However, that's okay since it is still only called
            // once near the end.
            int frame = (int) (elapse / FRAME_TIME);
            // Scheduling is aligned to the start time rather than to now, which avoids drift. E.g.
            // an elapse of 37 ms gives frame 2, so the next tick is at start plus 48 ms.
            long next = prevTime + (frame + 1) * FRAME_TIME;
            if (elapse < duration)
                mHandler.postAtTime(this, next);

            // Runs on the same tick that reported the clamped value 1.0, so the callback sees the
            // final value before the finish.
            if (elapse >= duration) {
                mCallback.onTweenFinished();
                mRunning = false;
            }
        }
    };

    public LinearTween(long duration, TweenCallback callback) {
        mDuration = duration;
        mCallback = callback;
        mHandler = new Handler();
        mInterpolator = new LinearInterpolator();
    }

    public float getInterpolatedValue() {
        return mInterpolatedValue;
    }

    public void start() {
        mValue = 0;
        mInterpolatedValue = 0;
        // Drops any pending tick so a restart never runs two tick chains; an interrupted run gets
        // no onTweenFinished.
        mHandler.removeCallbacks(mTick);
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        mCallback.onTweenStarted();
        long next = SystemClock.uptimeMillis() + FRAME_TIME;
        mHandler.postAtTime(mTick, next);
    }

    public void stop() {
        // stop cancels without calling onTweenFinished.
        mHandler.removeCallbacks(mTick);
        mRunning = false;
    }

    public void setInterpolator(Interpolator interpolator) {
        // Replaces the default linear interpolator; the change takes effect from the next tick.
        mInterpolator = interpolator;
    }
}
