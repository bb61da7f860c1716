package com.samsung.smcl.photos;

// Provides PhotoSets lookups for building group galleries; currently returns null.
public class PhotoGroups {
    /**
     * Both lookups always return null, so callers must handle a null PhotoSets.
     */
    static PhotoSets getPhotoSetsForPhotoPage() {
        return null;
    }

    static PhotoSets getDefaultPhotoSets() {
        return null;
    }
};
