package com.samsung.smcl.photos;

import android.content.Context;

import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.StateRepository;

public class AllPhotosPageState extends PhotoPageState{

    /**
     * This is a special photos page that just shows all photos.  It is NOT
     * a group.
     * 
     * @param ctx This is the application context
     * @param repo This is the parent state repository
     */
    public AllPhotosPageState(Context ctx, StateRepository repo) {
        // Built once from the media collection as it is at construction. Later media changes do
        // not reach this page.
        super(ctx, repo);
        
        PhotoManager photoMgr = PhotoManager.getInstance(ctx.getContentResolver());
        MediaCollection photoCollection = photoMgr.getMedia();
        int count = photoCollection.getCount();
        
        for (int i = 0; i < count; i++) {
            PhotoInfo photoInfo = new PhotoInfo(ctx);
            photoInfo.setPhotoId(photoCollection.getId(i));
            // The three-argument addPhoto is used because the one-argument addPhoto here does
            // nothing, so photos only enter through this loop.
            this.addPhoto(photoInfo, true, false);
        }
    }

    /**
     * Clicking the all photos page does nothing.
     * 
     * @param ctx This is the application context
     */
    public void onClick(Context ctx) {
        
    }

    /**
     * The all photos page is never reported as a group.
     */
    public boolean isGroup() {
        return false;
    }

    
    /**
     * addPhoto() is not supported for the all photos page.
     */
    public void addPhoto(PhotoInfo photo) {
    }
    
    
    /**
     * removePhoto() is not supported for the all photos page.
     */
    public void removePhoto(PhotoInfo photo) {
    }
}
