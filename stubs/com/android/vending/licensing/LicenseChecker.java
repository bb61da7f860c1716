package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence server library (com.android.vending.licensing), which no package
 * registry serves. It stands for the licence server, and this build has no licence from it, so
 * every check is refused: checkAccess always answers dontAllow, on the main looper as the library
 * does.
 */
public class LicenseChecker {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        });
    }

    /**
     * There is no service connection to release.
     */
    public synchronized void onDestroy() {
    }
}
