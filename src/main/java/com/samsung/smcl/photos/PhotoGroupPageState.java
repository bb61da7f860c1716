/*
 * Page state for photo groups: addPhoto stores a clone of a photo only if it isn't already
 * present. Removal goes through the base class's two-argument form with true.
 */
package com.samsung.smcl.photos;

import android.content.Context;

import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.StateRepository;

public class PhotoGroupPageState extends PhotoPageState {

    public PhotoGroupPageState(Context ctx, StateRepository repo) {
        super(ctx, repo);
    }

    @Override
    public void addPhoto(PhotoInfo photo) {
        if(!photoExists(photo)) {
        PhotoInfo newPhoto;
        try {
            // A clone is added rather than the caller's instance; if cloning throws, nothing is
            // added.
            newPhoto = photo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

            // give up if the photo cannot be cloned
            return;
        }
        addPhoto(newPhoto, true, true);
        }
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public void removePhoto(PhotoInfo p) {
        removePhoto(p, true);
    }
}
