package com.samsung.smcl.photos;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds two prediction slots per column, so N columns give 2N entries and photo p uses slots 2*(p
 * mod N) and 2*(p mod N)+1. For example, with N=4, photo 10 falls in column 2 and uses slots 4 and
 * 5.
 */
public class PhotoThumbCache {

    final private int mPhotoCount;
    final private PhotoCollection mPhotos;
    final private int mColCount;
    final private Entry[] mEntries;
    final private ExecutorService mExec;

    /**
     * Each entry is both a cache slot and the task handed to the executor, so its thumbnail bitmap
     * is filled in on the decoding thread.
     */
    private class Entry implements Runnable {

        public int mPhotoIdx = -1;
        public Thumbnail mThumb = new Thumbnail();
        public Future<?> mResult;

        @Override
        public void run() {
            mThumb.mBmp = mPhotos.getMicroThumbnail(mPhotoIdx);
        }
    }

    public static class Thumbnail {
        private Bitmap mBmp = null;

        private Thumbnail() {
        }

        private Thumbnail(Bitmap bmp) {
            this.mBmp = bmp;
        }

        public Bitmap getBitmap() {
            return mBmp;
        }
    }

    public PhotoThumbCache(PhotoCollection photos, int colCount) {
        mPhotos = photos;
        mPhotoCount = photos.getCount();
        mColCount = colCount;
        mEntries = new Entry[mColCount * 2];
        for (int iEntry = 0; iEntry < mColCount * 2; iEntry++) {
            mEntries[iEntry] = new Entry();
        }

        // when getting the next photos in the sequence, we only (ever) want to
        // grab one at a time
        mExec = Executors.newSingleThreadExecutor();
    }

    /**
     * The executor is shut down before pending loads are cancelled. cancel(false) lets a decode
     * that is already running finish.
     */
    public void clear() {
        // shutdown the thumbnail decoding thread
        mExec.shutdown();

        // cancel any pending requests
        for (Entry entry : mEntries) {
            if (entry.mResult != null) {
                entry.mResult.cancel(false);
                entry.mResult = null;
            }
        }
    }

    public Thumbnail getThumbnail(int photoIdx) {
        /*
         * Case #1: The requested photo has been predicted into one of the two
         * cache lines for its column; wait for its decoding to finish and
         * return it.
         *
         * Case #2: There is no matching entry in the cache and the photo is
         * decoded directly on this thread.
         */

        // search for the specified photo
        int iEntry = (photoIdx % mColCount) * 2;
        Entry entry = null;

        if (mEntries[iEntry].mPhotoIdx == photoIdx) {
            entry = mEntries[iEntry];
        } else if (mEntries[iEntry + 1].mPhotoIdx == photoIdx) {
            entry = mEntries[iEntry + 1];
        }

        // does it already exist in the cache?
        Thumbnail thumb = null;
        // Neither slot of the column holds a pending load for this index, so the photo is decoded
        // on the caller's thread.
        if (entry == null || entry.mResult == null) {
            // Case #2; return a newly decoded thumbnail
            thumb = new Thumbnail(mPhotos.getMicroThumbnail(photoIdx));

        } else {
            // Case #1; wait for the bitmap to load
            try {
                // This blocks until the background decode ends. A cancelled or failed load returns
                // null.
                entry.mResult.get();
            } catch (Exception e) {
                return thumb;
            }
            entry.mResult = null;

            thumb = entry.mThumb;
        }

        return thumb;
    }

    /**
     * cacheLine picks slot 0 or 1 of the photo's column, and indices outside [0, photo count) are
     * ignored. Predicting into a slot cancels that slot's pending load.
     */
    public void predict(int photoIdx, int cacheLine) {

        // cache line to assign the prediction to
        if (photoIdx >= 0 && photoIdx < mPhotoCount) {
            int iEntry = (photoIdx % mColCount) * 2;
            Entry entry = mEntries[iEntry + cacheLine];

            // cancel a pending load
            if (entry.mResult != null) {
                entry.mResult.cancel(false);
                entry.mResult = null;
            }
            entry.mPhotoIdx = photoIdx;
            entry.mResult = mExec.submit(entry);
        }
    }
}
