/*
 * Handles drops of photo payloads onto the Kite overlay and turns each into an ADD_PHOTO broadcast
 * describing a tile. acceptDrop admits a set of ids, a time-grouped photo set, a group page or a
 * single PhotoInfo, and onDrop passes the payload to addObjectToKite. addObjectToKite first plays
 * a sound if enabled. It then fills one Intent with tile type, grid span, ids, a video flag and a
 * file path, and broadcasts it only when a branch built one.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.KiteOverlayViewBase;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.SoundPlayer;

import java.util.Iterator;
import java.util.Set;

public class ViewKiteOverlay extends KiteOverlayViewBase {
    private static final String LOG_TAG = "Photo.ViewKiteOverlay";
    
    public ViewKiteOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Admits exactly the four payload types that addObjectToKite has a branch for; the drop
        // coordinates and offsets play no part in the decision.
        return (dragInfo instanceof Set) || (dragInfo instanceof PhotoSets.PhotoSetByTime) ||
               (dragInfo instanceof PhotoGroupPageState) || (dragInfo instanceof PhotoInfo);
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // The drop position is ignored; only the payload decides what is sent.
        addObjectToKite(dragInfo);
    }
    
    private void addObjectToKite(Object object) {
        // The cast requires the application object to be a KiteApp, otherwise it throws
        // ClassCastException.
        KiteApp appContext = (KiteApp) getContext().getApplicationContext();
        boolean enableSound = appContext.isSoundEffectEnabled();
        
        // The sound plays before the payload is examined, so it also plays when no intent ends up
        // being sent, such as for an empty set.
        if (enableSound) {
            SoundPlayer.getInstance().play(getContext(), R.raw.send_to_kite);
        }
        
        // Stays null when no branch builds an intent, which skips the broadcast at the end.
        Intent intent = null;
        // PHOTO_PATH names the media file whose picture the Kite tile shows
        MediaCollection media = PhotoManager.getInstance(null).getMedia();
        
        if (object instanceof Set) {
            Set<Long> s = (Set<Long>) object;
            Iterator<Long> iterator = s.iterator();
            
            // Only the first id the iterator yields is used, and its order depends on the Set
            // implementation; an empty set builds nothing.
            if (iterator.hasNext()) {
                long mId = iterator.next();
                intent = new Intent();
                intent.setAction("com.samsung.smcl.spbcommon.ADD_PHOTO");
                intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE", "single");
                intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_X_SPAN", 2);            
                intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_Y_SPAN", 2);
                intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_ID", mId);
                // The high 32 bits of the id mark a video: id 5 gives 5 >> 32 = 0, so false, while
                // (1L << 32) | 5 gives 1, so true.
                intent.putExtra("com.samsung.smcl.spbcommon.IS_VIDEO", (mId >> 32) != 0);
                // findId maps the photo id to a media index, which getFileName needs.
                intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_PATH", media.getFileName(media.findId(mId)));
            }
            
        } else if (object instanceof PhotoSets.PhotoSetByTime) {
            PhotoSets.PhotoSetByTime set = (PhotoSets.PhotoSetByTime) object;
            
            intent = new Intent();
            intent.setAction("com.samsung.smcl.spbcommon.ADD_PHOTO");
            // A year tile spans 4 by 1 cells, its id is the set key widened to long, and it
            // carries no IS_VIDEO flag.
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE", "year");
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_X_SPAN", 4);            
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_Y_SPAN", 1);
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_ID", (long) set.getKey());
            // The entry's mIndex is already a media index, so no findId lookup is needed here,
            // unlike the other branches.
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_PATH", media.getFileName(set.getEntry(0).mIndex));
            
            // GROUP_ID comes from the page selected in AllPhotosState, not from the dropped set;
            // -1 means the selected page is not a group.
            PhotoPageState page = AllPhotosState.getInstance().getSelectedPage();
            if (page instanceof PhotoGroupPageState) {
                intent.putExtra("com.samsung.smcl.spbcommon.GROUP_ID", ((PhotoGroupPageState) page).getRepositoryId());
            }
            else {
                intent.putExtra("com.samsung.smcl.spbcommon.GROUP_ID", -1);
            }
        } else if (object instanceof PhotoGroupPageState) {
            PhotoGroupPageState group = (PhotoGroupPageState) object;
            intent = new Intent();
            intent.setAction("com.samsung.smcl.spbcommon.ADD_PHOTO");
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE", "group");
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_X_SPAN", 2);            
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_Y_SPAN", 2);
            intent.putExtra("com.samsung.smcl.spbcommon.GROUP_ID", group.getRepositoryId());
            intent.putExtra("com.samsung.smcl.spbcommon.GROUP_LABEL", group.getTitle());
            intent.putExtra("com.samsung.smcl.spbcommon.GROUP_COLOR", group.getColor());
            // An empty group still broadcasts its id, label and color but no photo id, video flag
            // or path.
            if (!group.getPhotos().isEmpty()) {
                intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_ID", group.getPhotos().get(0).getPhotoId());
                intent.putExtra("com.samsung.smcl.spbcommon.IS_VIDEO", (group.getPhotos().get(0).getPhotoId() >> 32) != 0);
                intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_PATH", media.getFileName(media.findId(group.getPhotos().get(0).getPhotoId())));
            }
            
        } else if (object instanceof PhotoInfo) {
            PhotoInfo info = (PhotoInfo) object;
            intent = new Intent();
            intent.setAction("com.samsung.smcl.spbcommon.ADD_PHOTO");
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE", "single");
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_X_SPAN", 2);         
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_Y_SPAN", 2);
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_ID", info.getPhotoId());
            intent.putExtra("com.samsung.smcl.spbcommon.IS_VIDEO", (info.getPhotoId() >> 32) != 0);
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_PATH", media.getFileName(media.findId(info.getPhotoId())));
          
        }
        if (intent != null) {
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Prefixes the instance hash code so log lines from different overlay instances can be told
     * apart.
     */
    private void trace(String message) {
        Log.d(LOG_TAG, "[" + this.hashCode() + "] " + message);
    }


}
