package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class WallpaperChooser extends Activity {
	private static final String LOG_TAG = "WallpaperChooser";

	/**
	 * Sets the system wallpaper from one of this package's drawables. A failure is only logged.
	 */
	public static void sendToWallpaperManager(Context context, int drawableId) {
		try {
			WallpaperManager.getInstance(context).setResource(drawableId);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Failed to set wallpaper", e);
		}
	}
}
