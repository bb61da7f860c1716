/*
 * Fills each quick start widget instance with a labeled icon. Clicking it opens the guide activity
 * named by KiteActions.GUIDE with the GUIDE_SKIP_INFO extra set to true.
 */
package com.samsung.breeze.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.R;

/**
 * App widget that opens the quick start guide.
 */
public class QuickStartAppWidgetProvider extends AppWidgetProvider {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = getQuickStartChooserIntent(context);
            // Request code 0 with identical intents means every instance resolves to the same
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.app_icon_view);
            views.setOnClickPendingIntent(R.id.app_icon_frame, pendingIntent);
            views.setTextViewText(R.id.app_tile_label,
                    context.getText(R.string.guide_title));
            views.setImageViewResource(R.id.app_tile_icon, R.drawable.icon_kite);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
    
    private Intent getQuickStartChooserIntent(Context context) {
        final Intent qsgIntent = new Intent(Intent.ACTION_MAIN);
        // unflattenFromString parses a "package/class" string into the component to launch.
        qsgIntent.setComponent(ComponentName.unflattenFromString(KiteActions.GUIDE));
        qsgIntent.putExtra("samsung.smcl.kite.GUIDE_SKIP_INFO", true);
        return qsgIntent;
    }
}
