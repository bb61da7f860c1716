/*
 * Gives each wallpaper widget instance a click that opens a screen chosen by package lookups at
 * each update. getWallpaperChooserIntent checks whether a settings Wallpapers activity resolves;
 * if none does, it returns the home wallpaper chooser. Otherwise it returns the
 * LockScreenPhotographs activity, or the main settings screen when that activity does not resolve
 * either. getHomeWallpaperChooserIntent wraps the set-wallpaper action in a chooser and adds the
 * live wallpaper's settings entry when one exists.
 */
package com.samsung.breeze.widgets;

import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.RemoteViews;

import com.samsung.smcl.spblauncher.R;

import java.util.List;

/**
 * App widget that opens the wallpaper chooser.
 */
public class WallpaperAppWidgetProvider extends AppWidgetProvider {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = getWallpaperChooserIntent(context);
            // FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent but replaces its extras
            // with those of this intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_wallpaper);
            views.setOnClickPendingIntent(R.id.appwidget_wallpaper, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
    
    private Intent getWallpaperChooserIntent(Context context) {
        Intent lockscreen = new Intent();
        lockscreen.setAction(Intent.ACTION_MAIN);
        // This activity is only probed; when it resolves, a different intent is returned.
        lockscreen.setClassName("com.android.settings", "com.android.settings.Wallpapers");
        lockscreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(lockscreen, 0);

        // Example: without the Wallpapers activity, the home chooser is returned; with it plus
        // LockScreenPhotographs, that activity is returned; with it but no LockScreenPhotographs,
        // Settings is returned.
        if (list.size() == 0) {
            // Use home screen wallpaper chooser
            lockscreen = getHomeWallpaperChooserIntent(context);
        } else {
            lockscreen = new Intent();
            lockscreen.setAction(Intent.ACTION_GET_CONTENT);
            lockscreen.setClassName("com.cooliris.media", 
                    "com.cooliris.media.LockScreenPhotographs");

            if (pm.queryIntentActivities(lockscreen, 0).size() == 0) {
                lockscreen = new Intent();
                lockscreen.setAction(Intent.ACTION_MAIN);
                lockscreen.setClassName("com.android.settings", 
                        "com.android.settings.Settings");
            }

            // Applies to whichever of the two intents was picked; the home chooser sets its own
            // flag.
            lockscreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return lockscreen;
    }
    
    private Intent getHomeWallpaperChooserIntent(Context context) {
        Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
        // The chooser is titled with the chooser_wallpaper string.
        Intent chooser = Intent.createChooser(pickWallpaper,
                context.getText(R.string.chooser_wallpaper));
        
        WallpaperManager wm = (WallpaperManager)
                context.getSystemService(Context.WALLPAPER_SERVICE);
        WallpaperInfo wi = wm.getWallpaperInfo();
        // getWallpaperInfo gives null for a static wallpaper, so only a live wallpaper with a
        // settings activity adds a labeled "configure" entry as an initial chooser choice.
        if (wi != null && wi.getSettingsActivity() != null) {
            LabeledIntent li = new LabeledIntent(context.getPackageName(),
                    R.string.configure_wallpaper, 0);
            li.setClassName(wi.getPackageName(), wi.getSettingsActivity());
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { li });
        }
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
