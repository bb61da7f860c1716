/*
 * Handles broadcasts that edit the launcher's tile set held by the KiteState singleton. It adds
 * app, shortcut, group, widget and photo tiles, modifies or deletes photo and group tiles, and
 * reacts to locale and wallpaper changes. onReceive compares the action string against each known
 * action in turn and runs only the first branch that matches; any other action falls through with
 * no effect. Each branch reads its extras from the intent, builds new TileInfo subclasses or finds
 * existing ones, and passes them to KiteState. Several branches also set the KiteApp dirty flag.
 * Debug output goes through trace, which a compile-time flag switches off.
 */
package com.samsung.smcl.spblauncher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no instance state of its own; the tile list lives in KiteState and the wallpaper flag is a
 * static on KiteApp, so each broadcast is handled on its own.
 */
public class KiteEditReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = "KiteEditReceiver";
    /**
     * Compile-time constant, so with false every trace call logs nothing; set it to true to see
     * the per-action messages.
     */
    private final static boolean DEBUG_TRACE = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched before the action is known, even for branches such as LOCALE_CHANGED that never
        // use it.
        KiteState kiteState = KiteState.getInstance();

        trace("KiteEditReceiver-onReceive: Intent = " + intent.getAction());

        // Tiles are reloaded first and only then flagged dirty, so the flag covers the reloaded
        // set.
        if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
            ((KiteApp) (context.getApplicationContext())).reloadTiles();
            ((KiteApp) (context.getApplicationContext())).setDirty(true);
        } else if (intent.getAction().equals("android.intent.action.WALLPAPER_CHANGED")) {
            // One-shot static flag: the first wallpaper change after it was set only clears it and
            // does not enable group wallpaper; later changes do enable it.
            if (KiteApp.mWallpaperJustCleared) {
                KiteApp.mWallpaperJustCleared = false;
            } else {
                ((KiteApp) (context.getApplicationContext())).setGroupWallpaperEnabled(true);
            }
        } else if (intent.getAction().equals(KiteActions.ADD_APP)) {
            final String compStr = intent.getStringExtra("samsung.smcl.kite.COMPONENT_NAME");
            // unflattenFromString expects the "package/class" form made by
            // ComponentName.flattenToString and returns null when the string has no slash.
            final ComponentName compName = ComponentName.unflattenFromString(compStr);

            // Built with KiteState's context rather than the receiver's context argument, as all
            // new tiles in this method are.
            AppInfo app = new AppInfo(kiteState.getContext());

            app.setComponent(compName);
            kiteState.addTile(app);
        } else if (intent.getAction().equals(KiteActions.ADD_SHORTCUT)) {
            Intent intentNew = (Intent)intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // The launch intent is serialized to a URI string, which is what the shortcut tile
            // stores in place of the intent object.
            String packageURI = intentNew.toURI();
            String labelShort = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            Bitmap bitmap     = (Bitmap)intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

            // Icon fallback order: the bitmap extra, then the icon resource named in the extra,
            // then the platform's default activity icon.
            if (bitmap == null) {
                Parcelable extra = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                Drawable icon = null;
                if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                    try {
                        Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
                        final PackageManager packageManager = context.getPackageManager();
                        Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
                        // With null type and package, getIdentifier needs the full
                        // "package:type/name" form; an unknown name gives 0, which makes
                        // getDrawable throw Resources.NotFoundException.
                        final int id = resources.getIdentifier(iconResource.resourceName, null, null);
                        icon = resources.getDrawable(id);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

                if (icon == null) {
                    icon = context.getPackageManager().getDefaultActivityIcon();
                }

                // A BitmapDrawable already wraps a bitmap and can be used directly without
                // drawing.
                if (icon instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable)icon).getBitmap();
                } else {
                    // newer platforms give adaptive or vector icons: draw them into a bitmap
                    bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    // Without bounds the drawable would draw into an empty rectangle and leave the
                    // bitmap blank.
                    icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    icon.draw(new Canvas(bitmap));
                }
            }

            // The label may be null when the sender gave no EXTRA_SHORTCUT_NAME; it is stored as
            // given.
            ShortcutInfo app = new ShortcutInfo(kiteState.getContext());

            app.setLabel(labelShort);
            app.setBitmap(bitmap);
            app.setPackageURI(packageURI);

            kiteState.addShortcutTile(app);
        } else if (intent.getAction().equals(KiteActions.ADD_GROUP)) {
            // A missing group id becomes -1 and a missing colour becomes 0.
            long groupId      = intent.getLongExtra("samsung.smcl.kite.GROUP_ID", -1);
            String label      = intent.getStringExtra("samsung.smcl.kite.GROUP_LABEL");
            int color         = intent.getIntExtra("samsung.smcl.kite.GROUP_COLOR", 0);

            GroupInfo group = new GroupInfo(kiteState.getContext());

            group.setGroupId(groupId);
            group.setLabel(label);
            group.setColor(color);

            kiteState.addTile(group);
        } else if (intent.getAction().equals(KiteActions.ADD_WIDGET)) {
            final String compStr = intent.getStringExtra("samsung.smcl.kite.COMPONENT_NAME");
            final ComponentName compName = ComponentName.unflattenFromString(compStr);

            WidgetInfo widget = new WidgetInfo(kiteState.getContext());
            widget.setComponent(compName);

            // The limit counts tiles of every kind, not only widgets. For example, with 11 tiles
            // the widget is added and makes 12; with 12 tiles the dialog is shown instead and
            // nothing is added.
            if (KiteApp.isLiteVersion() &&
                    (KiteState.getInstance().getTiles().size() >= 12)) {
                /* show dialog regarding widget was not added because of lite version limitation
                 */
                final Context ctx = ((KiteApp) (context.getApplicationContext())).getKiteActivity();
                // The dialog needs an activity context. With no activity available, the request is
                // dropped silently and the widget is not added.
                if (null != ctx) {
                    AlertDialog dialog = new AlertDialog.Builder(ctx)
                            .setTitle(R.string.download_home_title)
                            .setCancelable(true)
                            .setIcon(R.drawable.icon_kite_free)
                            .setNegativeButton(ctx.getString(android.R.string.cancel), null)
                            .setPositiveButton(ctx.getString(R.string.download_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel dismisses the dialog with no listener; the
                                            // download button starts an ACTION_VIEW on a market:
                                            // search URI from the activity.
                                            Uri uriMarket = Uri.parse("market://search?q=pname:com.samsung.smcl.spblauncher");
                                            Intent intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
                                            ctx.startActivity(intentMarket);
                                        }
                                    })
                            .setMessage(ctx.getString(R.string.add_kite_items_limit))
                            .create();
                    dialog.show();
                }
            } else {
                kiteState.addTile(widget);
            }
        } else if (intent.getAction().equals("com.samsung.smcl.spbcommon.ADD_PHOTO")) {
            trace("KiteEditReceiver-onReceive: ADD_PHOTO");

            // Only the mapped codes 1 (single photo) and 2 (group photo) are checked here; other
            // codes skip the duplicate test.
            final int photoType  = PhotoInfo.MapTypeString(intent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE"));
            final int photoXSpan = intent.getIntExtra("com.samsung.smcl.spbcommon.PHOTO_X_SPAN", 1);
            final int photoYSpan = intent.getIntExtra("com.samsung.smcl.spbcommon.PHOTO_Y_SPAN", 1);
            // -1 stands for a missing photo or group id.
            final long photoId   = intent.getLongExtra("com.samsung.smcl.spbcommon.PHOTO_ID", -1);
            final long groupId   = intent.getLongExtra("com.samsung.smcl.spbcommon.GROUP_ID", -1);
            final boolean isVideo = intent.getBooleanExtra("com.samsung.smcl.spbcommon.IS_VIDEO", false);
            final String photoPath = intent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_PATH");
            // Maximum number of photo tiles, read from an integer resource.
            final int maxPhotoCount = kiteState.getContext().getResources().getInteger(R.integer.max_photo_tile_count);
            int photoCount = 0;
            // Scans photo tiles only. A duplicate for the same photo id (type 1) or group id (type
            // 2) ends the broadcast without any change.
            for (TileInfo info : kiteState.getTiles()) {
                if (info instanceof PhotoInfo) {
                  PhotoInfo photo = (PhotoInfo)info;
                  // type 1: single photo tile, type 2: group photo tile
                  if ((photoType == 1 && photo.getPhotoId() == photoId) ||
                      (photoType == 2 && photo.getGroupId() == groupId)) {
                    return;
                  }
                  photoCount++;
                  // The count includes only existing photo tiles. With a limit of 3 and two photo
                  // tiles, the loop ends at 2 and the new tile makes 3; with three tiles, the
                  // count reaches 3, the toast is shown and nothing is added.
                  if (photoCount >= maxPhotoCount) {
                    Toast.makeText(kiteState.getContext(),R.string.photo_tile_count_exceeds, Toast.LENGTH_LONG).show();
                    return;
                  }
                }
            }

            PhotoInfo photo = new PhotoInfo(kiteState.getContext());

            photo.setTileType(photoType);
            photo.setSpan(photoXSpan, photoYSpan);
            photo.setPhotoId(photoId);
            photo.setIsVideo(isVideo);
            photo.setPhotoFilePath(photoPath);

            // Group id, title and colour are set only for group photo tiles; single photo tiles
            // keep their defaults.
            if (photo.getTileType() == 2) {
                final String groupLabel = intent.getStringExtra("com.samsung.smcl.spbcommon.GROUP_LABEL");
                final int groupColor = intent.getIntExtra("com.samsung.smcl.spbcommon.GROUP_COLOR", 0);

                trace("KiteEditReceiver-onReceive: ADD_PHOTO groupId = " + groupId);

                photo.setGroupId(groupId);
                photo.setGroupTitle(groupLabel);
                photo.setGroupColor(groupColor);
            } else {
                trace("KiteEditReceiver-onReceive: ADD_PHOTO photoId = " + photoId);
            }

            kiteState.addTile(photo);
        } else if (intent.getAction().equals("com.samsung.smcl.spbcommon.MODIFY_PHOTO")) {
            // Both ids default to -1 when missing and are compared against each photo tile below.
            final long groupId = intent.getLongExtra("com.samsung.smcl.spbcommon.GROUP_ID", -1);

            final long photoId = intent.getLongExtra("com.samsung.smcl.spbcommon.PHOTO_ID", -1);

            for (TileInfo info : kiteState.getTiles()) {
                if (info instanceof PhotoInfo) {

                    PhotoInfo photo = (PhotoInfo)info;

                    final boolean isVideo = intent.getBooleanExtra("com.samsung.smcl.spbcommon.IS_VIDEO", false);
                    PhotoInfo.MapTypeString(intent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE"));

                    // Matching group tiles take every field from the extras, so a missing label or
                    // path becomes null and a missing colour becomes 0; the scan stops at the
                    // first match.
                    if (photo.getTileType() == 2 && groupId == photo.getGroupId()) {
                        trace("KiteEditReceiver-onReceive: MODIFY_PHOTO groupId = " + groupId);

                        final String groupLabel = intent.getStringExtra("com.samsung.smcl.spbcommon.GROUP_LABEL");
                        final int groupColor = intent.getIntExtra("com.samsung.smcl.spbcommon.GROUP_COLOR", 0);
                        final String photoPath = intent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_PATH");

                        photo.setPhotoId(photoId);
                        photo.setIsVideo(isVideo);
                        photo.setGroupTitle(groupLabel);
                        photo.setGroupColor(groupColor);
                        photo.setPhotoFilePath(photoPath);
                        ((KiteApp) (context.getApplicationContext())).setDirty(true);
                        break;
                    } else if (photo.getTileType() == 1 && photoId == photo.getPhotoId()) {
                        trace("KiteEditReceiver-onReceive: MODIFY_PHOTO photoId = " + photoId);

                        ((KiteApp) (context.getApplicationContext())).setDirty(true);
                    }
                }
            }
        } else if (intent.getAction().equals("com.samsung.smcl.spbcommon.DELETE_PHOTO")) {
            // The same list is used by all three delete modes below.
            final List<TileInfo> tiles = kiteState.getTiles();
            final int type = PhotoInfo.MapTypeString(intent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE"));
            // Type 1 removes the first single photo tile whose photo id matches.
            if (type == 1) {
                final long photoId = intent.getLongExtra("com.samsung.smcl.spbcommon.PHOTO_ID", -1);
                for (TileInfo info : tiles) {
                    if (info instanceof PhotoInfo) {
                        PhotoInfo photo = (PhotoInfo)info;
                        if (photoId == photo.getPhotoId() &&
                            1 == photo.getTileType()) {
                            kiteState.removeTile(info);

                            trace("KiteEditReceiver-onReceive: DELETE_PHOTO photoId = " + photoId);
                            ((KiteApp) (context.getApplicationContext())).setDirty(true);
                            // Leaving the for-each right after removeTile means the iterator is
                            // not advanced after the tile set has changed.
                            break;
                        }
                    }
                }
            } else if (type != 3) {
                final long groupId = intent.getLongExtra("com.samsung.smcl.spbcommon.GROUP_ID", -1);
                for (TileInfo info : tiles) {
                    if (info instanceof PhotoInfo) {
                        if (groupId == ((PhotoInfo)info).getGroupId()) {
                            kiteState.removeTile(info);

                            trace("KiteEditReceiver-onReceive: DELETE_PHOTO groupId = " + groupId);
                            ((KiteApp) (context.getApplicationContext())).setDirty(true);
                            break;
                        }
                    }
                }
            } else {
                // type 3: PHOTO_ID carries a JSON array of photo ids
                final String mediaIDs = intent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_ID");
                // If parsing fails, idArray stays null and the loop below does not run.
                JSONArray idArray = null;
                try {
                    idArray = new JSONArray(mediaIDs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int nIndex = 0;
                while (idArray != null && nIndex < idArray.length()) {
                    // 0 marks an entry that could not be read as a long; such entries are skipped.
                    // For example, "[5,7]" removes the single photo tiles with ids 5 and 7.
                    long photoId = 0;
                    try {
                        photoId = idArray.getLong(nIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (photoId != 0) {
                        for (TileInfo info : tiles) {
                            if (info instanceof PhotoInfo) {
                                PhotoInfo photo = (PhotoInfo)info;
                                if (photoId == photo.getPhotoId() &&
                                        1 == photo.getTileType()) {
                                    kiteState.removeTile(info);

                                    trace("KiteEditReceiver-onReceive: DELETE_PHOTO(" + nIndex + ") photoId = " + photoId);
                                    ((KiteApp) (context.getApplicationContext())).setDirty(true);
                                    // Each id removes at most one tile before the next id is
                                    // handled.
                                    break;
                                }
                            }
                        }
                    }
                    nIndex++;
                }
            }
        } else if (intent.getAction().equals(KiteActions.DELETE_GROUP)) {
             long groupId = intent.getLongExtra("samsung.smcl.kite.GROUP_ID", -1);
            // Matches are gathered first and removed afterwards, so the tile list is not changed
            // while it is being iterated; every group with the id is removed, not just the first.
            final List<GroupInfo> deletedTiles = new ArrayList<GroupInfo>();

            for (TileInfo tile : kiteState.getTiles()) {
                if (tile instanceof GroupInfo) {
                    GroupInfo group = (GroupInfo)tile;
                    if (group.getGroupId() == groupId) {
                        deletedTiles.add(group);
                    }
                }
            }
            for (GroupInfo tile : deletedTiles) {
                kiteState.removeTile(tile);
            }
        } else if (intent.getAction().equals(KiteActions.MODIFY_GROUP)) {
             long groupId = intent.getLongExtra("samsung.smcl.kite.GROUP_ID", -1);
             String label = intent.getStringExtra("samsung.smcl.kite.GROUP_LABEL");
             int color    = intent.getIntExtra("samsung.smcl.kite.GROUP_COLOR", 0);

            // Every group tile with the given id is updated in place; a missing label becomes null
            // and a missing colour becomes 0.
            for (TileInfo tile : kiteState.getTiles()) {
                if (tile instanceof GroupInfo) {
                    GroupInfo group = (GroupInfo)tile;
                    if (group.getGroupId() == groupId) {
                        group.setLabel(label);
                        group.setColor(color);
                    }
                }
            }
        }
    }
    /**
     * Callers build the message string by concatenation before this check, so that cost is paid
     * even while tracing is off.
     */
    private void trace(String msg) {
        if (DEBUG_TRACE) Log.d(LOG_TAG, msg);
    }
}
