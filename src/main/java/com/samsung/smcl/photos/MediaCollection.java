package com.samsung.smcl.photos;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Time;

import com.samsung.smcl.spblauncher.PhotoInfo;

import java.util.ArrayList;

/**
 * Index-based access to a collection of media items.
 */
public interface MediaCollection {

    /**
     * Immutable latitude/longitude pair.
     */
    public static class GpsLocation {

        private final double mLatitude;
        private final double mLongitude;

        public GpsLocation(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }
    }

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    /**
     * @param observer the observer notified when the data changes
     */
    public void registerDataObserver(DataSetObserver observer);

    public long getId(int index);

    public int findId(long searchId);

    /**
     * Get an Uri of the image at the given index.
     * 
     * @param index the index to show information from
     * @return the Uri of the image
     */
    public Uri getUri(int index);

    /**
     * Get the Bitmap from the index defined by filter.
     * 
     * @param filter the index of the image to be returned
     * @return photoBitmap
     */
    public Bitmap getMiniThumbnail(int filter);

    /**
     * As in getMiniThumbnail, filter is the item index; the getters below use it the same way.
     */
    public Bitmap getMicroThumbnail(int filter);

    public String getFileName(int filter);

    public String getMimeType(int filter);

    public Time getTimestamp(int filter);

    public GpsLocation getGpsLocation(int filter);

    /**
     * Validate The positions of the items from a source.
     * 
     * @return true if a refresh is needed
     */
    public boolean validate();

    /**
     * Remove a position of the source.
     * 
     * @param position the position to remove
     */
    public void delete(int position);

    /**
     * Batch form of delete(int) for several positions.
     */
    public void delete(ArrayList<Integer> positions);

    public PhotoInfo getPhotoInfo(int filter);

    public Bitmap getPhoto(int filter, int width, int height);
}
