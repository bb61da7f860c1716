/*
 * Sets a freshly built PureBreezeSettingsView as content on creation and again on each
 * configuration change, then feeds photo-picker results into child views looked up by id in that
 * inflated layout. A static field holds one FinishableActivity for the whole class, so the static
 * finishActivity can close it without an instance reference.
 */
package com.samsung.smcl.spblauncher.settings;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.samsung.smcl.spblauncher.FinishableActivity;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;

public class PureBreezeSettingsActivity extends FinishableActivity {
    public static final int  KITE_BG_CHOOSER_DIALOG = 0;
    /**
     * Request codes checked in onActivityResult; each case branch there depends on these two
     * values differing.
     */
    public static final int REQUEST_KITE_WALLPAPER_PHOTO = 1011;
    public static final int REQUEST_ALLAPPS_WALLPAPER_PHOTO = 1012;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPureBreezeSettingContentView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       // Rebuilding the content view reinflates the settings layout with resources for the new
       // configuration; state held only in the old views is dropped.
       setPureBreezeSettingContentView();
    }

    private void setPureBreezeSettingContentView() {
        PureBreezeSettingsView pureBreezeSettingsView = new PureBreezeSettingsView(this);
        setContentView(pureBreezeSettingsView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_KITE_WALLPAPER_PHOTO:
                if (resultCode== RESULT_OK) {
                    KiteBkSettingView kiteBkSettingView = (KiteBkSettingView)findViewById(R.id.pb_setting_kite_bg_view);
                    kiteBkSettingView.setBackgroundImage(data.getData());
                    kiteBkSettingView.updateBackgroundImage(true);
                }
                break;
            case REQUEST_ALLAPPS_WALLPAPER_PHOTO:
            {
                // Runs whatever the resultCode is. getWallpaperInfo is non-null only when a live
                // wallpaper is set, and that turns the group wallpaper flag on; nothing here turns
                // it off, so the refresh below follows the app's stored flag.
                WallpaperManager wpm = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
                WallpaperInfo wpInfo = wpm.getWallpaperInfo();

                if (wpInfo != null) {
                    ((KiteApp)getApplicationContext()).setGroupWallpaperEnabled(true);
                }
                AllAppsBkSettingView allAppsBkSettingView = (AllAppsBkSettingView)findViewById(R.id.pb_setting_allapps_bg_view);
                if (((KiteApp)getApplicationContext()).getGroupWallpaperEnabled()) {
                    allAppsBkSettingView.updateBackgroundImage(true);
                }
                else
                {
                    allAppsBkSettingView.updateBackgroundImage(false);
                }
            }
            break;
        }
    }

   /**
    * Static, so it is shared by every instance; finishActivity acts on whichever activity was last
    * stored here.
    */
   private static FinishableActivity theActivity;
   @Override
   protected FinishableActivity getFinishableActivity () {
       return theActivity;
   }
   @Override
   protected void setFinishableActivity (FinishableActivity finishableActivity) {
       theActivity = finishableActivity;
   }

   public static void finishActivity() {
       if (theActivity!= null) {
           theActivity.finishActivityImpl();
       }
   }
}
