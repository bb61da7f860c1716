/*
 * Base activity that registers itself as the one to finish once it has stayed paused for 200 ms.
 * Where the registration is kept is left to subclasses through the abstract getter and setter.
 * onResume and onDestroy clear the registration. finishActivityImpl posts, at the front of the
 * handler queue, a task that finishes whatever activity is registered at that moment, if any.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.os.Handler;

public abstract class FinishableActivity extends Activity {
  
    /**
     * Bound to the thread that constructs the activity, which is the same thread whose priority
     * finishActivityImpl raises.
     */
    private Handler handle = new Handler();
    private boolean mIsStopCalled;
    private boolean mIsPaused;
    private Thread thread = Thread.currentThread();

    public void finishActivityImpl() {
        thread.setPriority(Thread.MAX_PRIORITY);
        handle.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                Activity toBeFinished = getFinishableActivity();
                if (toBeFinished != null) {
                    toBeFinished.finish();
                }
            }
        });
    }

    protected void resetFinishableActivity() {
        setFinishableActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetFinishableActivity();
        // Set only in onDestroy, so the delayed check in onPause will not register an activity
        // already destroyed.
        mIsStopCalled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        // Example: a pause followed by a resume 100 ms later clears mIsPaused, so the check at 200
        // ms registers nothing. A pause that lasts past 200 ms registers this activity.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsStopCalled == false && mIsPaused) {
                    setFinishableActivity(FinishableActivity.this);
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        mIsStopCalled = false;
        resetFinishableActivity();
    }

    protected abstract FinishableActivity getFinishableActivity();

    protected abstract void setFinishableActivity(FinishableActivity finishableActivity);

}
