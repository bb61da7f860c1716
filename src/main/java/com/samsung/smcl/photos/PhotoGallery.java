/*
 * Presents the device's external MediaStore images as an index-addressed photo collection.
 * startQuery runs lazily and opens two cursors: one over the images, sorted by date taken, and one
 * over their mini thumbnails. It caches column positions and the photo count, and most accessors
 * go through checkIdx so the query runs before any cursor is read. buildIdxMaps joins the two
 * cursors by image id so each photo index can find its mini thumbnail row, which getPhoto and
 * getAspectRatio use. Cursor position and the decode options are shared mutable state, so each
 * accessor moves the cursor and resets decode fields before reading.
 */
package com.samsung.smcl.photos;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;

import com.samsung.smcl.photos.MediaCollection.GpsLocation;
import com.samsung.smcl.spblauncher.PhotoInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The PhotoGallery class adapts MediaStore ContentProvider image information
 * to the PhotoCollection interface.
 */
public class PhotoGallery extends PhotoCollection {
    // data members related to the MediaStore content provider
    private final ContentResolver mResolver;
    /**
     * Image rows ordered by DATE_TAKEN; a photo's index is its row position here. Null until
     * startQuery succeeds.
     */
    private Cursor mCursor;
    /**
     * Mini-thumbnail rows in provider order; they are matched to photos through mThumbIdxMap by
     * image id, never by position.
     */
    private Cursor mThumbCursor;
    /**
     * Column positions stay -1 until startQuery reads them from the opened cursors.
     */
    private int mIdColIdx = -1;
    private int mDataColIdx = -1;
    private int mOrientColIdx = -1;
    private int mMimeColIdx = -1;
    private int mLatColIdx = -1;
    private int mLongColIdx = -1;
    private int mTimeColIdx = -1;
    private int mTimeModifiedColIdx = -1;
    private int mThumbWidthColIdx = -1;
    private int mThumbHeightColIdx = -1;
    private int mThumbDataColIdx = -1;
    // maps a photo index to the position of its mini-thumb in mThumbCursor (-1 if none)
    private int[] mThumbIdxMap;
    // data members related to images
    private int mPhotoCount;
    /**
     * Reused for every file decode in getPhoto and getFullSize. Fields such as inSampleSize,
     * inJustDecodeBounds and outWidth carry over between calls, so each path sets them before
     * decoding.
     */
    private BitmapFactory.Options mDecodeOptions;
    /**
     * Purgeable options passed to the MediaStore thumbnail lookups.
     */
    private BitmapFactory.Options mOption = new BitmapFactory.Options();

    /**
     * Fans content changes out to the DataSetObservers added through registerDataObserver.
     */
    private DataSetObservable mObservable;
    /**
     * Client observer registered directly on both cursors by startQuery; may be null.
     */
    private ContentObserver mContentObserver;

    // default aspect ratio to use if image is not available
    private static final float FALLBACK_ASPECT_RATIO = 1.3333334f;

    // Implements Comparable to help with idx<->id mappings
    private static class IdxId implements Comparable<IdxId> {
        /**
         * Row position in the cursor this entry was read from.
         */
        public int mIdx;
        /**
         * Media id: the image _ID, or the thumbnail's IMAGE_ID.
         */
        public long mId;

        public IdxId(int idx, long id) {
            mIdx = idx;
            mId = id;
        }

        @Override
        public int compareTo(IdxId another) {
            // Orders by id only, so sorting groups rows by id while mIdx carries the original row.
            // Explicit comparisons avoid the overflow that subtracting two longs could cause.
            return (mId < another.mId) ? -1 : ((mId > another.mId) ? 1 : 0);
        }
    }

    // Constructor
    protected PhotoGallery(ContentResolver resolver, ContentObserver observer) {
        // No query runs here; the cursors are opened lazily by startQuery on first access.
        mResolver = resolver;
        mDecodeOptions = new BitmapFactory.Options();
        // Scratch buffer that BitmapFactory reuses for each decode through these options.
        mDecodeOptions.inTempStorage = new byte[16 * 1024];
        mOption.inPurgeable = true;
        mObservable = new DataSetObservable();
        mContentObserver = observer;
    }

    @Override
    public boolean validate() {
        // Requery both cursors in place, then refresh the count and rebuild the map, since row
        // positions and thumbnail matches can shift after a store change. Expects startQuery to
        // have opened the cursors already.
        mCursor.requery();
        mThumbCursor.requery();
        mPhotoCount = mCursor.getCount();
        buildIdxMaps();
        // Always return true here: data changes are already reported to
        // clients through the registered observers.
        return true;
    }

    @Override
    public int getCount() {
        // Opens the query on first call; reports 0 if either cursor could not be obtained.
        return !startQuery() ? 0 : mPhotoCount;
    }

    @Override
    public int findId(long id) {
        // Linear scan returning the row position whose _ID equals id, or -1 if none does. For
        // example, with ids 7, 3, 9 in date order, findId(9) returns 2.
        int retval = 0;

        if (mCursor.moveToFirst()) {
            for (; !mCursor.isAfterLast(); ++retval, mCursor.moveToNext()) {
                if (mCursor.getLong(mIdColIdx) == id) {
                    return retval;
                }
            }
        }

        return -1;
    }

    @Override
    public long getId(int idx) {
        long photoId;
        // Returns -1 for an out-of-range index or when the query can't be opened; callers treat a
        // negative id as no photo.
        if (!checkIdx(idx)) {
            photoId = -1;
        } else {
            mCursor.moveToPosition(idx);
            photoId = mCursor.getLong(mIdColIdx);
        }
        return photoId;
    }

    @Override
    public Bitmap getMicroThumbnail(int idx) {
        long id = getId(idx);
        Bitmap b = id < 0 ? null : MediaStore.Images.Thumbnails.getThumbnail(
                mResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, mOption);
        return b;
    }

    @Override
    public Bitmap getMiniThumbnail(int idx) {
        long id = getId(idx);
        return id < 0 ? null : MediaStore.Images.Thumbnails.getThumbnail(
                mResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, mOption);
    }

    @Override
    public Bitmap getPhoto(int idx, int targetWidth, int targetHeight) {
        long id = getId(idx);
        if (id < 0) return null;

        // Use MicroThumb if it meets the size requirement
        Bitmap ret = MediaStore.Images.Thumbnails.getThumbnail(
                mResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        // meetsTargetSize(1, 1, ...) holds only when no target is given or a target is 1, so then
        // the micro thumbnail is used as is.
        if (ret != null && meetsTargetSize(1, 1, targetWidth, targetHeight))
            return ret;

        // Get the MicroThumb size (will be 0,0 if ret is null)
        int microWidth = ret == null ? 0 : ret.getWidth();
        int microHeight = ret == null ? 0 : ret.getHeight();

        // Get the Thumb size (will be 0,0 if no Thumb is found)
        int thumbIdx = mThumbIdxMap[idx];
        int thumbWidth = 0;
        int thumbHeight = 0;
        // -1 in the map means no mini thumbnail row shares this image's id, and the size stays
        // 0x0.
        if (thumbIdx >= 0) {
            mThumbCursor.moveToPosition(thumbIdx);
            thumbWidth = mThumbCursor.getInt(mThumbWidthColIdx);
            thumbHeight = mThumbCursor.getInt(mThumbHeightColIdx);
        }

        // Decode from a file when there is no micro thumbnail, no mini thumbnail, or the micro is
        // too small. Otherwise the micro is big enough and is only cropped to the mini's aspect
        // ratio.
        if (ret == null
                || thumbIdx < 0
                || !meetsTargetSize(microWidth, microHeight, targetWidth, targetHeight)) {
            // First use Thumb if it meets the size requirement
            if (thumbIdx >= 0
                    && meetsTargetSize(thumbWidth, thumbHeight, targetWidth, targetHeight)) {
                // mThumbCursor is positioned at thumbIdx above, so this reads the mini thumbnail's
                // file path.
                String fileName = mThumbCursor.getString(mThumbDataColIdx);

                mDecodeOptions.inSampleSize = 1;
                mDecodeOptions.inJustDecodeBounds = false;
                mDecodeOptions.inPurgeable = true;

                // Doubles the sample size while the scaled thumb still meets twice the target, so
                // the result stays at least target-sized. For a 512x384 thumb and target width
                // 100: 512≥200 gives 2, 256≥200 gives 4, 128<200 stops, so it decodes at 128 wide.
                // The first guard stops an endless loop when both targets are 0.
                for (; (targetWidth > 0 || targetHeight > 0)
                        && meetsTargetSize(thumbWidth, thumbHeight,
                        targetWidth * 2, targetHeight * 2); ) {
                    mDecodeOptions.inSampleSize *= 2;
                    thumbWidth >>= 1;
                    thumbHeight >>= 1;
                }

                // If the thumbnail file fails to decode, control falls through to the full image.
                Bitmap thumbBmp = BitmapFactory.decodeFile(fileName, mDecodeOptions);
                if (thumbBmp != null)
                    return thumbBmp;
            }

            // Get the full size image if we have no usable thumbnail
            String fileName = mCursor.getString(mDataColIdx);

            // A bounds-only decode fills outWidth and outHeight without allocating pixels; mCursor
            // is still at idx from the getId call.
            mDecodeOptions.inJustDecodeBounds = true;
            mDecodeOptions.inSampleSize = 1;
            BitmapFactory.decodeFile(fileName, mDecodeOptions);

            int width = mDecodeOptions.outWidth;
            int height = mDecodeOptions.outHeight;

            // Same halving as for the thumb, applied to the full image's dimensions.
            for (; (targetWidth > 0 || targetHeight > 0)
                    && meetsTargetSize(width, height, targetWidth * 2, targetHeight * 2); ) {
                mDecodeOptions.inSampleSize *= 2;;
                width >>= 1;
                height >>= 1;
            }

            // Must be cleared, or the decodes below would again return no pixels.
            mDecodeOptions.inJustDecodeBounds = false;

            // Retry with a larger sample size until decoding succeeds
            for (; width > 0 && height > 0; ) {
                // Each failed attempt, including one that throws (for example on running out of
                // memory), doubles inSampleSize and halves the tracked size. Null is returned once
                // that size reaches 0. If the bounds decode failed, outWidth is not positive and
                // no attempt is made.
                Bitmap bmp = null;

                try {
                    bmp = BitmapFactory.decodeFile(fileName, mDecodeOptions);
                } catch (Exception e){
                } catch (Error e) {
                }

                if (bmp != null) {
                    return bmp;
                }

                mDecodeOptions.inSampleSize *= 2;;
                width >>= 1;
                height >>= 1;
            }
        } else {
            // Crop the MicroThumb to the Thumb's aspect ratio
            int aw = microWidth;
            int ah = microHeight;
            int bw = thumbWidth;
            int bh = thumbHeight;
            // This is the height the micro would have at the mini's aspect ratio. If it fits,
            // equal strips are trimmed from top and bottom; otherwise from the sides. For a 96x96
            // micro and a 512x384 mini, scaledH = 96*384/512 = 72, so 12 rows go from each edge.
            int scaledH = aw * bh / bw;
            if (scaledH <= ah) {
                ret = Bitmap.createBitmap(
                        ret, 0, (ah - scaledH) / 2, aw, scaledH, null, false);
            } else {
                int scaledW = ah * bw / bh;
                ret = Bitmap.createBitmap(
                        ret, (aw - scaledW) / 2, 0, scaledW, ah, null, false);
            }
        }
        return ret;
    }

    @Override
    public float getAspectRatio(int idx) {
        // Returns 0 for a bad index and the fallback ratio when no mini thumbnail matches.
        // Otherwise it is the mini thumbnail's width over height, e.g. 512/384.
        if (!checkIdx(idx)) return 0.0f;

        int thumbIdx = mThumbIdxMap[idx];
        if (thumbIdx < 0) {
            return FALLBACK_ASPECT_RATIO;  // default value
        }
        mThumbCursor.moveToPosition(thumbIdx);
        int thumbWidth = mThumbCursor.getInt(mThumbWidthColIdx);
        int thumbHeight = mThumbCursor.getInt(mThumbHeightColIdx);
        return (float)thumbWidth / (float)thumbHeight;
    }

    @Override
    public ImageSize getFullSize(int idx) {
        if (!checkIdx(idx)) return null;

        mCursor.moveToPosition(idx);
        // Reads only the dimensions from the file header, reusing the shared options.
        String fileName = mCursor.getString(mDataColIdx);

        mDecodeOptions.inJustDecodeBounds = true;
        mDecodeOptions.inSampleSize = 1;
        BitmapFactory.decodeFile(fileName, mDecodeOptions);

        return new ImageSize(mDecodeOptions.outWidth, mDecodeOptions.outHeight);
    }

    @Override
    public int getRotation(int idx) {
        if (!checkIdx(idx)) return 0;

        mCursor.moveToPosition(idx);
        // MediaStore stores orientation as clockwise degrees.
        return mCursor.getInt(mOrientColIdx);
    }

    @Override
    public Uri getUri(int idx) {
        // Builds the image's content URI from its _ID.
        long id = getId(idx);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public String getMimeType(int idx) {
        if (!checkIdx(idx)) return null;

        mCursor.moveToPosition(idx);
        return mCursor.getString(mMimeColIdx);
    }

    @Override
    public GpsLocation getGpsLocation(int idx) {
        GpsLocation retval = null;

        if (checkIdx(idx)) {
            mCursor.moveToPosition(idx);
            // Null unless both latitude and longitude are stored.
            if (!mCursor.isNull(mLatColIdx) && !mCursor.isNull(mLongColIdx)) {
                retval =  new GpsLocation(mCursor.getDouble(mLatColIdx),
                    mCursor.getDouble(mLongColIdx));
            }
        }

        return retval;
    }

    @Override
    public Time getTimestamp(int idx) {
        Time retval = null;

        if (checkIdx(idx)) {
            mCursor.moveToPosition(idx);
            // Prefers DATE_TAKEN, which is in milliseconds. It falls back to DATE_MODIFIED, which
            // is in seconds and hence scaled by 1000. Null if neither is set.
            if (mCursor.isNull(mTimeColIdx)) {
                if (!mCursor.isNull(mTimeModifiedColIdx)) {
                    retval = new Time();
                    retval.set(mCursor.getLong(mTimeModifiedColIdx) * 1000L);
                }
            } else {
                retval = new Time();
                retval.set(mCursor.getLong(mTimeColIdx));
            }
        }

        return retval;
    }

    @Override
    public void replace(int idx, Bitmap bmp) {
        // Overwrites the image through the provider as a JPEG at quality 95, then deletes its
        // thumbnail rows. If the stream can't be opened, nothing changes.
        long id = getId(idx);
        if (id >= 0) {
            Uri uri =
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            OutputStream os;
            try {
                os = mResolver.openOutputStream(uri);
            } catch (FileNotFoundException e) {
                return;
            }
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, os);
            } finally {
                try {
                    // Closed in finally so the stream is released even when compress throws.
                    os.close();
                } catch (IOException e) {
                }
            }

            // Delete the thumb image so that it gets regenerated
            mResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] { String.valueOf(id) });
        }
    }

    @Override
    public void delete(int idx) {
        long id = getId(idx);
        if (id >= 0) {
            // Delete the image from the MediaStore
            Uri uri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            // The image row goes first, then any thumbnail rows whose IMAGE_ID matches; the
            // cursors here are refreshed only by a later validate.
            mResolver.delete(uri, null, null);

            // Delete the corresponding thumbnail from the MediaStore
            mResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] { String.valueOf(id) });
        }
    }

    // Helper - do the query and save the results
    private boolean startQuery() {
        // Runs once: after success mCursor is non-null and later calls return true at once. If the
        // thumbnail query fails, the image cursor is closed and reset so the next call retries
        // from scratch.
        if (mCursor == null) {
            String[] cols = new String [] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
            };

            // Ascending DATE_TAKEN order defines every photo index this class hands out.
            mCursor = MediaStore.Images.Media.query(
                    mResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cols,
                    null,
                    MediaStore.Images.Media.DATE_TAKEN);
            if (mCursor == null) {
                return false;
            }
            mIdColIdx = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
            mDataColIdx = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            mOrientColIdx = mCursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.ORIENTATION);
            mMimeColIdx = mCursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.MIME_TYPE);
            mLatColIdx = mCursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.LATITUDE);
            mLongColIdx = mCursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.LONGITUDE);
            mTimeColIdx = mCursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.DATE_TAKEN);
            mTimeModifiedColIdx = mCursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.DATE_MODIFIED);
            mPhotoCount = mCursor.getCount();

            cols = new String[] {
                     MediaStore.Images.Thumbnails.IMAGE_ID,
                     MediaStore.Images.Thumbnails.WIDTH,
                     MediaStore.Images.Thumbnails.HEIGHT,
                     MediaStore.Images.Thumbnails.DATA
            };
            // Only MINI_KIND rows are queried, so the mapping and sizes refer to mini thumbnails.
            mThumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(mResolver,
                     MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                     MediaStore.Images.Thumbnails.MINI_KIND, cols);
            if (mThumbCursor == null) {
                mCursor.close();
                mCursor = null;
                return false;
            }
            mThumbWidthColIdx = mThumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.WIDTH);
            mThumbHeightColIdx = mThumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.HEIGHT);
            mThumbDataColIdx = mThumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            // build idx<->id maps
            buildIdxMaps();

            // create ContentObserver to notify clients of changed data
            ContentObserver obs = new ContentObserver(null) {
                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }

                @Override
                public void onChange(boolean selfChange) {
                    // deliverSelfNotifications is true, so changes made from this process reach
                    // DataSetObservers too.
                    mObservable.notifyChanged();
                }
            };
            // register the client ContentObserver
            if (mContentObserver != null) {
                // The client observer hears about changes on either cursor directly.
                mCursor.registerContentObserver(mContentObserver);
                mThumbCursor.registerContentObserver(mContentObserver);
            }
            // register our ContentObserver - this allows us to tell our
            // DataObservers about data changes
            mCursor.registerContentObserver(obs);
            // Register our ContentObserver on the Thumb cursor as well
            mThumbCursor.registerContentObserver(obs);
        }

        return true;
    }

    // Build idx<->id maps
    private void buildIdxMaps() {
        // Pairs each image row with its mini thumbnail row by media id. It needs both cursors open
        // and mPhotoCount current, which is why callers refresh those first.
        int nThumb = mThumbCursor.getCount();
        int thumbIdColIdx = mThumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);

        // initialize IdxId arrays
        IdxId[] idxA = new IdxId[mPhotoCount];
        IdxId[] thumbIdxA = new IdxId[nThumb];
        // Records each row's position and id while walking the cursor from the start.
        mCursor.moveToFirst();
        for (int i = 0; i < mPhotoCount; ++i) {
            long id = mCursor.getLong(mIdColIdx);
            idxA[i] = new IdxId(i, id);
            mCursor.moveToNext();
        }
        mThumbCursor.moveToFirst();
        for (int i = 0; i < nThumb; ++i) {
            long id = mThumbCursor.getLong(thumbIdColIdx);
            thumbIdxA[i] = new IdxId(i, id);
            mThumbCursor.moveToNext();
        }

        // create mappings - main image IDs are sorted here, thumb IDs in buildIdxMap
        Arrays.sort(idxA);
        mThumbIdxMap = buildIdxMap(idxA, thumbIdxA);
    }

    // Helper for buildIdxMaps
    private int[] buildIdxMap(IdxId[] idxA, IdxId[] secIdxA) {
        // MUST sort secondary IdxId's - other array is assumed presorted
        Arrays.sort(secIdxA);

        // get maps for secIdx -> idx transmutation
        int[] idxMap = new int[mPhotoCount];
        // -1 marks photos that have no matching thumbnail.
        Arrays.fill(idxMap, -1);
        int nSec = secIdxA.length;

        // stream the second list against the first
        for (int iPhoto = 0, iSec = 0; iPhoto < mPhotoCount && iSec < nSec; ) {
            // Merge-join over both id-sorted arrays, advancing whichever side has the smaller id
            // and recording equal ids. With image ids [2,5,9] and thumb ids [5,9,11], 2 is skipped
            // and 5 and 9 match. A duplicate thumb id is matched once and its extra copy skipped.
            if (idxA[iPhoto].mId == secIdxA[iSec].mId) {
                // Indexed by the original row in mIdx, because idxA is now in id order rather than
                // row order.
                idxMap[idxA[iPhoto].mIdx] = secIdxA[iSec].mIdx;
                ++iPhoto;
                ++iSec;
            } else if (idxA[iPhoto].mId < secIdxA[iSec].mId) {
                ++iPhoto;
            } else {
                ++iSec;
            }
        }

        return idxMap;
    }

    private boolean checkIdx(int idx) {
        // Opens the query if needed, then bounds-checks against the cached count.
        return startQuery() && idx >= 0 && idx < mPhotoCount;
    }

    private boolean meetsTargetSize(int w, int h, int targetW, int targetH) {
        // True when no target is given (both 0) or when either positive target is reached, so
        // width alone can suffice. For example, 300x100 against a 200x400 target is true.
        return targetW == 0 && targetH == 0
                || targetW > 0 && w >= targetW
                || targetH > 0 && h >= targetH;
    }

    @Override
    public void registerDataObserver(DataSetObserver obs) {
        mObservable.registerObserver(obs);
    }

    @Override
    public void delete(ArrayList<Integer> set) {
        // Build the query string using the selected indices
        String whereClause = new String();
        int i = 0;
        for (int idx : set) {
            // Handle invalid requests
            if (!checkIdx(idx))
                return;
            if (whereClause.length() != 0)
                whereClause += " OR ";

            mCursor.moveToPosition(idx);
            long id = mCursor.getLong(mIdColIdx);
            // Each term names the _ID column so the same clause can be reused for the thumbnail
            // table by swapping in IMAGE_ID.
            whereClause += MediaStore.Images.Media._ID + "=" +
                    String.valueOf(id) + " ";
            ++i;
        }

        // An empty where clause would delete every image
        if (whereClause.length() == 0)
            return;

        // Delete the image from the MediaStore
        mResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClause, null);

        // Delete the corresponding thumbnail from the MediaStore
        mResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                whereClause.replace(MediaStore.Images.Media._ID + "=",
                        MediaStore.Images.Thumbnails.IMAGE_ID + "="), null);
    }

    @Override
    public PhotoInfo getPhotoInfo(int idx) {
        // No PhotoInfo is kept for media store rows.
        return null;
    }

    @Override
    public String getFileName(int idx) {
        if (!checkIdx(idx))
            return null;
        mCursor.moveToPosition(idx);
        // Absolute file path from the DATA column.
        return mCursor.getString(mDataColIdx);
    }
}
