/*
 * Gathers unrelated static helpers for views, touch events, display orientation, raw text
 * resources and the group bar module. They share no state and can be called in any order. The one
 * exception is the resource-id export, which must run before any reader of the GroupBarResources
 * fields expects this application's ids. The class is abstract and holds only static members, so
 * its methods are called on the class itself.
 */
package com.samsung.smcl.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;
import com.samsung.smcl.spblauncher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 
 * This class contains functions available for general usage.
 * 
 */
public abstract class Utility {

    /**
     * Captures the view's current rendering through its drawing cache, changing its caching
     * settings for the capture and restoring them afterwards. The view must already be laid out
     * with a nonzero size, or no cache bitmap is produced.
     */
    public static Bitmap getViewBitmap(View v) {
        // Cleared first so focus or pressed highlighting is not drawn into the captured image.
        v.clearFocus();
        v.setPressed(false);

        // Whether view will cache drawing is recorded so view property can be
        // restored later as well
        boolean willNotCache = v.willNotCacheDrawing();
        // Caching is forced on because getDrawingCache returns null for a view flagged as not
        // caching; the prior flag is put back at the end.
        v.setWillNotCacheDrawing(false);

        // Store the view's background color
        int color = v.getDrawingCacheBackgroundColor();

        // Indicate to widget that it has no background color and remove
        // existing bitmap
        v.setDrawingCacheBackgroundColor(0);
        // A cache built earlier was painted over the old opaque colour, so it is discarded to
        // force a rebuild on the now transparent background. With colour 0 the old cache already
        // had no background.
        if (color != 0) {
            v.destroyDrawingCache();
        }

        // Create a bitmap of the view
        v.buildDrawingCache(); // *Note* Not a good idea for memory
                               // performance!
        Bitmap cacheBitmap = v.getDrawingCache();
        // Taken from the cache before destroyDrawingCache below runs; the caching flag and
        // background colour are then restored so the capture leaves the view as it was.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Destroy cache bitmap
        v.destroyDrawingCache();

        // Restore view to its original state
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Turns a MotionEvent action code into a readable name. Values 0, 1 and 2 match ACTION_DOWN,
     * ACTION_UP and ACTION_MOVE; any other value, such as 3, comes back as its decimal text "3".
     */
    public static String getTouchActionString(int action) {
        String actionString;

        /*
         * Note: Should acquire Android built in constants so this API is still
         * OK with changes to them, though this method is low priority
         */
        switch (action) {
            case 0:
                actionString = "ACTION_DOWN";
                break;
            case 1:
                actionString = "ACTION_UP";
                break;
            case 2:
                actionString = "ACTION_MOVE";
                break;
            default:
                actionString = Integer.toString(action);
                break;
        }

        return actionString;
    }

    /**
     * Uses the default display's rotation rather than its size. Rotation 0 or 2 (0 or 180 degrees)
     * gives true and 1 or 3 gives false, so the answer is relative to the device's natural
     * orientation.
     */
    public static boolean isPortraitOrientation(Context context) {
        boolean isPortrait;
        int orientation;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        orientation = wm.getDefaultDisplay().getOrientation();
        switch (orientation) {
            case 0 :
            case 2 :
                isPortrait = true;
                break;
            default:
                isPortrait = false;
                break;
        }

        return isPortrait;
    }

    /**
     * Reads a raw resource line by line and rejoins the lines with a newline after each one. For
     * example, "a\r\nb" comes back as "a\nb\n", and an empty resource comes back as an empty
     * string. On a read error the stack trace is printed and the text read so far is returned; the
     * reader is closed in every case.
     */
    public static String readTextFile (Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        String data = "";
        try {
            line = reader.readLine();
            while (line != null) {
                data += line + "\n";
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Exports this application's resource ids to the group bar module.
     */
    public static void initGroupBarResources () {
        // Each assignment copies one id from this application's generated R class into the
        // matching static field of GroupBarResources. A field left out here keeps whatever value
        // it had before, so this list must change whenever either side adds a resource.
        GroupBarResources.R.anim.fade_in                            = R.anim.fade_in;
        GroupBarResources.R.anim.fade_out                           = R.anim.fade_out;
        GroupBarResources.R.anim.plus_icon_in                       = R.anim.plus_icon_in;
        GroupBarResources.R.color.add_app_color_filter              = R.color.add_app_color_filter;
        GroupBarResources.R.dimen.group_box_guide_box_width         = R.dimen.group_box_guide_box_width;
        GroupBarResources.R.dimen.group_box_guide_box_height        = R.dimen.group_box_guide_box_height;
        GroupBarResources.R.dimen.group_box_drawing_area_width      = R.dimen.group_box_drawing_area_width;
        GroupBarResources.R.dimen.group_box_drawing_area_height     = R.dimen.group_box_drawing_area_height;
        GroupBarResources.R.drawable.groupbar_dash                  = R.drawable.groupbar_dash;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_blue      = R.drawable.all_apps_group_box_low_intensity_blue;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_yellow    = R.drawable.all_apps_group_box_low_intensity_yellow;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_green     = R.drawable.all_apps_group_box_low_intensity_green;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_red       = R.drawable.all_apps_group_box_low_intensity_red;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_violet    = R.drawable.all_apps_group_box_low_intensity_violet;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_emerald   = R.drawable.all_apps_group_box_low_intensity_emerald;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_pink      = R.drawable.all_apps_group_box_low_intensity_pink;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_blue2      = R.drawable.all_apps_group_box_low_intensity_blue2;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_yellow2    = R.drawable.all_apps_group_box_low_intensity_yellow2;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_green2     = R.drawable.all_apps_group_box_low_intensity_green2;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_red2       = R.drawable.all_apps_group_box_low_intensity_red2;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_violet2    = R.drawable.all_apps_group_box_low_intensity_violet2;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_emerald2   = R.drawable.all_apps_group_box_low_intensity_emerald2;
        GroupBarResources.R.drawable.all_apps_group_box_low_intensity_pink2      = R.drawable.all_apps_group_box_low_intensity_pink2;
        GroupBarResources.R.drawable.group_box_plus_icon            = R.drawable.group_box_plus_icon;
        GroupBarResources.R.drawable.group_box_big_allapps_full     = R.drawable.group_box_big_allapps_full;
        GroupBarResources.R.drawable.group_box_small_plus_icon      = R.drawable.group_box_small_plus_icon;
        GroupBarResources.R.drawable.group_box_small_allapps_full   = R.drawable.group_box_small_allapps_full;

        GroupBarResources.R.id.group_box_drop_target_icon           = R.id.group_box_drop_target_icon;
        GroupBarResources.R.id.group_bar_selected_label_text        = R.id.group_bar_selected_label_text;
        GroupBarResources.R.id.group_bar_view                       = R.id.group_bar_view;
        GroupBarResources.R.id.group_box_titles_view                = R.id.group_box_titles_view;

        GroupBarResources.R.layout.group_box_place_holder           = R.layout.group_box_place_holder;
        GroupBarResources.R.layout.group_box                        = R.layout.group_box;
    }


}
