/*
 * Handles only the home-key action: it starts the component named by KiteActions.KITE with a MAIN
 * intent in a new task. The touchscreen event action is defined here, but onReceive ignores it.
 */
package com.samsung.smcl.spblauncher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class HomeKeyReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "KytoonBroadcastReceiver";
    public static final String ACTION_HOMEKEY_PRESSED = "samsung.smcl.kyloon.HOMEKEY_PRESSED";
    public static final String ACTION_TOUCHSCREEN_EVENT = "samsung.smcl.kyloon.TOUCHSCREEN_EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_HOMEKEY_PRESSED)) {
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
            homeIntent.setComponent(ComponentName.unflattenFromString(KiteActions.KITE));
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }
}
