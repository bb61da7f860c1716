/*
 * Setting row for the all-apps background, built on the add and reset listener hooks of
 * PureBreezeSettingBgView. Add opens a system chooser for ACTION_SET_WALLPAPER, with the result
 * returned to the hosting PureBreezeSettingsActivity under request code 1012. Reset turns off
 * KiteApp's group wallpaper flag and sets KiteApp.mWallpaperJustCleared. It then redraws with
 * wallpaperUpdate true, so the black kite color bitmap is also written as the system wallpaper.
 * The preview shows either that black bitmap, the static wallpaper drawable or a live wallpaper's
 * thumbnail.
 */
package com.samsung.smcl.spblauncher.settings;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;

import java.io.IOException;

public class AllAppsBkSettingView  extends PureBreezeSettingBgView {
    /**
     * Number of getDrawable attempts; with 3, the calling thread sleeps at most twice for 200 ms,
     * 400 ms in all.
     */
    private static int MAX_WALLPAPER_LOADING_TIMES =3;
    /**
     * Cast to PureBreezeSettingsActivity in the add listener, so this view must be inflated inside
     * that activity.
     */
    private Context mContext;

    private View.OnClickListener mAllAppsAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = ((PureBreezeSettingsActivity) mContext).getResources().getString(R.string.pb_settings_kite_bg_chooser_title);
            Intent intent = new Intent(android.content.Intent.ACTION_SET_WALLPAPER);
            ((PureBreezeSettingsActivity) mContext).startActivityForResult(Intent.createChooser(intent, title), 1012);
        }
    };

    private View.OnClickListener mAllAppsResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((KiteApp) mContext.getApplicationContext()).setGroupWallpaperEnabled(false);
            KiteApp.mWallpaperJustCleared = true;
            updateBackgroundImage(true);
        }
    };

    public AllAppsBkSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void updateBackgroundImage(boolean wallpaperUpdate) {
		ImageView img = (ImageView) findViewById(R.id.pb_setting_bg_image);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		WallpaperManager wpManager =  WallpaperManager.getInstance(mContext);
		// With the flag off, the preview is the black color bitmap, and the system wallpaper is
		// only overwritten when wallpaperUpdate is true; if that write throws IOException, the
		// trace is printed and the preview still shows black.
		if(!((KiteApp) mContext.getApplicationContext()).isGroupWallpaperEnabled()) {
			int default_id = KiteColorSettingView.KiteColor.KITE_COLOR_BLACK.getBitmapDrawableId();
			img.setImageResource(default_id);
			if (wallpaperUpdate)
			{
				try {
					wpManager.setResource(default_id);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			WallpaperInfo wpInfo = wpManager.getWallpaperInfo();
			// No WallpaperInfo means no live wallpaper is set, so the static drawable is polled
			// instead.
			if (wpInfo == null) {
				// The static wallpaper may not be ready yet, so retry a few times
				for (int i = 0; i < MAX_WALLPAPER_LOADING_TIMES; ++i) {

					Drawable wallpaper = wpManager.getDrawable();
					if (wallpaper != null) {
						img.setImageDrawable(wallpaper);
						break;
					} else {
						// Worked case: attempts 0 and 1 return null and sleep, attempt 2 returns
						// null and shows settings_wallpaper_default; a drawable found at any
						// attempt ends the loop early.
						if (i == MAX_WALLPAPER_LOADING_TIMES - 1)
							img.setImageResource( R.drawable.settings_wallpaper_default);
						else {
							try {
								// An interrupted sleep is ignored and the next attempt runs at
								// once.
								Thread.sleep( 200);
							} catch (Exception e) {
							}
						}
					}
				}
			} else {
				if (!((KiteApp) mContext.getApplicationContext()).isGroupWallpaperEnabled() )
					((KiteApp) mContext.getApplicationContext()).setGroupWallpaperEnabled( true);

				// A live wallpaper has no static drawable here, so its thumbnail is loaded through
				// the package manager.
				img.setImageDrawable(wpInfo.loadThumbnail(mContext.getPackageManager()));
			}
		}
	}

	@Override
	protected int getBgLabelResourceId() {
		return R.string.pb_settings_all_apps_bg_label;
	}

	@Override
    protected OnClickListener getAddClickListener() {
		return mAllAppsAddClickListener;
	}

	@Override
    protected OnClickListener getResetClickListener() {
		return mAllAppsResetClickListener;
	}
}
