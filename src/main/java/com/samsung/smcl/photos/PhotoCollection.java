/*
 * Abstract base for photo collections whose operations address items by integer index. Ids are
 * looked up through getId and findId, and changes are tracked through registerDataObserver and
 * validate. Beyond per-item bitmaps, thumbnails and metadata, it declares replacing an item's
 * bitmap and reading its aspect ratio, full pixel size and rotation. Every member is abstract
 * except the nested ImageSize.
 */
package com.samsung.smcl.photos;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Time;

import com.samsung.smcl.spblauncher.PhotoInfo;

import java.util.ArrayList;

abstract public class PhotoCollection implements MediaCollection {
  
  abstract public Bitmap getPhoto(int mIndex, int width, int height);
  abstract public String getMimeType( int mIndex );
  abstract public void registerDataObserver( DataSetObserver observer );
  abstract public PhotoInfo getPhotoInfo(int mIndex);
  abstract public Time getTimestamp(int mIndex);
  abstract public void replace(int mIndex, Bitmap bitmap);
  abstract public boolean validate();
  
  abstract public int getCount();
  abstract public Bitmap getMiniThumbnail(int mIndex);
  abstract public Bitmap getMicroThumbnail(int mIndex);
  abstract public float getAspectRatio(int mIndex);
  abstract public GpsLocation getGpsLocation(int mIndex);
  abstract public ImageSize getFullSize(int mIndex);
  abstract public Uri getUri(int mIndex);
  abstract public int getRotation(int mIndex);
  
  abstract public void  delete(int mIndex);
  abstract public void delete( ArrayList<Integer> mIndexes );
  abstract public long getId(int mIndex);
  abstract public int findId(long singleId);
  abstract public String getFileName(int mIndex);
  
  /**
   * Immutable width and height pair, returned by getFullSize.
   */
  public static class ImageSize {

    private final int mWidth;
    private final int mHeight;
    
    public ImageSize(final int width, final int height) {
      this.mWidth = width;
      this.mHeight = height;
    }
    
    public int getWidth() {
      return mWidth;
    }

    public int getHeight() {
      return mHeight;
    }
  }
}
