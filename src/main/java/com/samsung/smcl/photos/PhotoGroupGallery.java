/*
 * Exposes a caller-supplied list of PhotoInfo entries as a photo collection whose image data comes
 * from the PhotoManager's main media collection. Each index maps to a media id from the list, then
 * to an entry in the time-ordered photo sets whose mIndex addresses the main collection. validate
 * fetches those shared objects, registers for change callbacks once, and drops list entries whose
 * ids no longer exist. photoDataChanged only sets a flag, so the next accessor revalidates before
 * reading.
 */
package com.samsung.smcl.photos;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Time;

import com.samsung.smcl.photos.MediaCollection.GpsLocation;
import com.samsung.smcl.photos.PhotoSets.PhotoEntryByTime;
import com.samsung.smcl.spblauncher.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The PhotoGroupGallery class adapts a list of SPB photos to the
 * PhotoCollection interface, backed by the default media collection.
 */
public final class PhotoGroupGallery extends PhotoCollection implements PhotoSetCallback {
    /**
     * The caller's list, changed in place by validate and delete.
     */
    private List<PhotoInfo> mMediaIdSet;
    private PhotoSets mDefaultPhotoSets;
    private boolean mCallbackRegistered = false;
    /**
     * Set by the photo-set callback and cleared by validate.
     */
    private boolean mDataChanged;
    private MediaCollection mDefaultCollection;
    private int mCount;

    protected PhotoGroupGallery(List<PhotoInfo> photoInfos) {
        mMediaIdSet = photoInfos;
        // Runs before mCount is read so entries missing from the photo sets are pruned and the
        // callback is registered up front.
        validate();
        mCount = mMediaIdSet.size();
    }

    @Override
    public void delete(int idx) {
        if(mDataChanged)
            validate();
        // Removes by position, since an int argument selects List.remove(int). The media itself
        // stays in the store.
        mMediaIdSet.remove(idx);
        mCount = mMediaIdSet.size();
    }

    @Override
    public void delete(ArrayList<Integer> set) {
        // Multi-selection deletion is not supported
    }

    @Override
    public int findId(long id) {
        // Not supported; always returns 0
        return 0;
    }

    private PhotoEntryByTime getEntryByIndex(int idx) {
        PhotoEntryByTime entry = null;

        // Null past the end or when the id has no entry in the photo sets.
        if (idx<mCount) {
            long id = mMediaIdSet.get(idx).getPhotoId();
            entry = mDefaultPhotoSets.getEntryByMediaId(id);
        }

        return entry;
    }

    @Override
    public float getAspectRatio(int idx) {
        // Aspect ratio is not provided for groups
        return 0.0f;
    }

    @Override
    public int getCount() {
        if(mDataChanged)
            validate();
        return mCount;
    }

    @Override
    public ImageSize getFullSize(int idx) {
        // Image size is not provided for groups
        return null;
    }

    @Override
    public GpsLocation getGpsLocation(int idx) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getGpsLocation(e.mIndex) : null ;
    }

    @Override
    public long getId(int idx) {
        if(mDataChanged)
            validate();
        // Returns 0 for indices past the end.
        return idx<mCount ? mMediaIdSet.get(idx).getPhotoId() : 0;
    }

    @Override
    public Bitmap getMicroThumbnail(int idx) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getMicroThumbnail(e.mIndex) : null;
    }

    @Override
    public String getMimeType(int idx) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getMimeType(e.mIndex) : null;
    }

    @Override
    public Bitmap getMiniThumbnail(int idx) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getMiniThumbnail(e.mIndex) : null;
    }

    @Override
    public Bitmap getPhoto(int idx, int targetWidth, int targetHeight) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getPhoto(e.mIndex, targetWidth, targetHeight) : null;
    }

    @Override
    public int getRotation(int idx) {
        // Rotation is not provided for groups
        return 0;
    }

    @Override
    public Time getTimestamp(int idx) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getTimestamp(e.mIndex) : null;
    }

    @Override
    public Uri getUri(int idx) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getUri(e.mIndex) : null;
    }

    @Override
    public void replace(int idx, Bitmap bmp) {
        // Replacing is not supported
    }

    @Override
    public synchronized boolean validate() {
        // get a ref to the photo sets and main collection
        PhotoManager manager = PhotoManager.getInstance(null);
        // Shared objects are fetched again on each validate so a refreshed manager state is picked
        // up.
        mDefaultPhotoSets = manager.getPhotoSetsByTime();
        mDefaultCollection  = manager.getMedia();

        // The flag keeps repeated validations from adding this callback more than once.
        if (!mCallbackRegistered ) {
            // register for the callback
            mDefaultPhotoSets.addCallback(this);
            mCallbackRegistered = true;
        }

        mDataChanged = false;

        //  validate if items in list are present in larger collection
        List<PhotoInfo> deleteList = new ArrayList<PhotoInfo>();
        // Missing entries are collected first and removed afterwards, because removing during the
        // for-each would throw ConcurrentModificationException.
        for (PhotoInfo i : mMediaIdSet) {
            long id = i.getPhotoId();
            PhotoEntryByTime entry = mDefaultPhotoSets.getEntryByMediaId(id);
            if (entry == null) {
                deleteList.add(i);
            }
        }

        for (PhotoInfo i : deleteList) {
            // Removes by equality with remove(Object), unlike the index-based delete.
            mMediaIdSet.remove(i);
        }

        mCount = mMediaIdSet.size();

        return false;
    }

    @Override
    public PhotoInfo getPhotoInfo(int idx) {
        // Returns the list entry itself, without the revalidation the other accessors do.
        return mMediaIdSet.get(idx);
    }

    @Override
    public String getFileName(int idx) {
        if(mDataChanged)
            validate();
        PhotoEntryByTime e = getEntryByIndex(idx);
        return e!=null ? mDefaultCollection.getFileName(e.mIndex) : null;
    }

    @Override
    public void registerDataObserver(DataSetObserver obs) {
        // Observers are not supported
    }

    @Override
    public void photoDataChanged() {
        // Defers the work: the next accessor sees the flag and calls validate.
        mDataChanged = true;
    }
}
