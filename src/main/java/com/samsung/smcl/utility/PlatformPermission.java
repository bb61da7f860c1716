/*
 * Tests whether the app may bind app widgets by attempting a bind with widget id -1 and a null
 * provider; a SecurityException gives false, while success or any other throwable gives true.
 */
package com.samsung.smcl.utility;

import android.appwidget.AppWidgetManager;
import android.content.Context;

public class PlatformPermission {
    private Context mContext;
    private Boolean privillaged = true;
    public PlatformPermission(Context context) {
        mContext = context;
    }

    // return true if permission is a valid one
    public boolean isPrivillaged() {

        AppWidgetManager instance = AppWidgetManager.getInstance(mContext);
        try {
            instance.bindAppWidgetId(-1, null);
            privillaged = true;
        } catch(SecurityException e) {
            privillaged = false;
        } catch(Throwable e) {
            privillaged = true;
        }
        return privillaged;
    }
}
