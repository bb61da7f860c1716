package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The SET_KITE_BG target for pictures: shows the thumbnails of the pictures R.array.wallpapers
 * names, and on "set" returns the selected one as an android.resource URI, as
 * ColorChooserActivity returns a colour.
 */
public class WallpaperChooser extends Activity {
	private static final String LOG_TAG = "WallpaperChooser";

	private Gallery mGallery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_chooser);

		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setAdapter(new ArrayAdapter<String>(this, R.layout.wallpaper_item,
				getResources().getStringArray(R.array.wallpapers)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView thumbnail = (ImageView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.wallpaper_item, parent, false));
				thumbnail.setImageResource(getResources().getIdentifier(
						getItem(position) + "_small", "drawable", getPackageName()));
				return thumbnail;
			}
		});

		findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = (String) mGallery.getSelectedItem();
				setResult(RESULT_OK, new Intent().setData(
						Uri.parse("android.resource://" + getPackageName() + "/drawable/" + name)));
				finish();
			}
		});
	}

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
