/*
 * Presents images and videos as one indexed list: indices below the image count go to a
 * PhotoGallery, and the rest go to a VideoGallery, shifted down by the cached image count. Every
 * accessor classifies the index with getMediaType, forwards the call and returns null or -1 for an
 * index in neither gallery. Both galleries report content changes through one shared
 * ContentObserver, which sets a dirty flag and notifies registered observers at once. The cached
 * counts behind getCount change only when validate() is called later, and findId reverses the
 * mapping using a 1<<32 offset on video ids.
 */
package com.samsung.smcl.photos;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Time;

import com.samsung.smcl.spblauncher.PhotoInfo;

import java.util.ArrayList;

public class MediaGallery implements MediaCollection {

  /**
   * Values returned by getMediaType; NoneSupportedMedia marks an index outside both galleries.
   */
  public static final int NoneSupportedMedia = -1;
  public static final int ImageMedia = 0;
  public static final int VideoMedia = 1;
  
  /**
   * Counts cached at construction and in validate(). getCount and the video index shift read
   * these, not the live gallery counts.
   */
  private int mImageCount = 0;
  private int mVideoCount = 0;
  /**
   * Set by the content observer, possibly on another thread, and read and cleared in validate(),
   * hence volatile.
   */
  private volatile boolean mDataChanged = false;
  
  PhotoGallery mImageGallery;
  VideoGallery mVideoGallery;
  
  public MediaGallery(ContentResolver resolver) {
    // mCursorObserver is a field initializer, so it already exists when it is handed to both
    // galleries here.
    mImageGallery = new PhotoGallery( resolver, mCursorObserver );
    mImageCount = mImageGallery.getCount();
    
    mVideoGallery = new VideoGallery( resolver, mCursorObserver );
    mVideoCount = mVideoGallery.getCount();
    
    mObservable = new DataSetObservable();
  }  
  
  /**
   * Images occupy [0, image count) and videos occupy [image count, getCount()). Example: with 10
   * images and 4 videos, index 12 is VideoMedia and index 14 is NoneSupportedMedia. The image
   * bound uses the gallery's live count, while the upper bound uses the cached counts.
   */
  private int getMediaType( int mIndex ) {
    int mediaType = NoneSupportedMedia;
    
    if ( mIndex >= 0 ) {
      if (mIndex < mImageGallery.getCount() ) {
        mediaType = ImageMedia;
      } else if ( mIndex < getCount() ) {
        mediaType = VideoMedia;
      }
    }
    
    return mediaType;
  }
  
  @Override
  public void delete(ArrayList<Integer> mIndecies) {
    ArrayList<Integer> images = new ArrayList<Integer>();
    ArrayList<Integer> videos = new ArrayList<Integer>();
    
    for (int mIndex : mIndecies) {
      int type = getMediaType(mIndex);
      
      switch( type ) {
      
      case ImageMedia:
        images.add(mIndex);
        break;
      case VideoMedia:
        videos.add(mIndex - mImageCount);
        break;
      default:
        // currently not supported.
        break;
      }
    }
    
    if( videos.size() != 0 ) {
      mVideoGallery.delete(videos);
    }
    if ( images.size() != 0 ) {
      mImageGallery.delete(images);
    }
    
  }

  @Override
  public void delete(int mIndex) {
    // Same routing as the batch delete, for a single index.
    int type = getMediaType(mIndex);
    
    switch( type ) {
    
    case ImageMedia:
      mImageGallery.delete(mIndex);
      break;
    case VideoMedia:
      mVideoGallery.delete(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      break;
    }
  }

  @Override
  public int getCount() {
    return mImageCount + mVideoCount;
  }

  @Override
  public String getFileName(int mIndex) {
    
    int type = getMediaType(mIndex);
    String fileName;
    
    switch( type ) {
    
    case ImageMedia:
      fileName = mImageGallery.getFileName(mIndex);
      break;
    case VideoMedia:
      fileName = mVideoGallery.getFileName(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      fileName = null;
      break;
    }
    
    return fileName;
  }

  @Override
  public long getId(int mIndex) {
    int type = getMediaType(mIndex);
    long id;
    
    switch( type ) {
    
    case ImageMedia:
      id = mImageGallery.getId(mIndex);
      break;
    case VideoMedia:
      id = mVideoGallery.getId(mIndex - mImageCount);
      break;
    // -1 stands for an index in neither gallery.
    default:
      // currently not supported.
      id = -1;
      break;
    }
    
    
    return id;
  }

  @Override
  public Time getTimestamp(int mIndex) {
    int type = getMediaType(mIndex);
    
    Time timestamp;
    
    switch( type ) {
    
    case ImageMedia:
      timestamp = mImageGallery.getTimestamp(mIndex);
      break;
    case VideoMedia:
      timestamp = mVideoGallery.getTimestamp(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      timestamp = null;
      break;
    }
    
    return timestamp;
  }

  private DataSetObservable mObservable;
  /**
   * Shared by both galleries. Because deliverSelfNotifications returns true, changes made by this
   * app also arrive here, and with a null Handler onChange runs on the delivering thread. It only
   * marks the data dirty and notifies observers; the counts are refreshed in validate().
   */
  private ContentObserver mCursorObserver =new ContentObserver(null) {
    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }
    @Override
    public void onChange(boolean selfChange) {
      mDataChanged = true;
      mObservable.notifyChanged();
    }
  };
  
  @Override
  public void registerDataObserver(DataSetObserver observer) {
    mObservable.registerObserver(observer);    
  }
  
  private boolean validate( boolean validateImage, boolean validateVideo ) {
    // can't short circuit. Need to check both on every size change.
    boolean videoChanged = mVideoGallery.validate();
    boolean imageChanged = mImageGallery.validate();
    
    // True when either gallery reports that its data changed.
    return (videoChanged || imageChanged);
  }
  
  @Override
  public boolean validate() {    
    boolean retval = false;
    
    // Nothing to do unless the observer flagged a change since the last call.
    if (mDataChanged == false) return retval;
    
    // Cleared before revalidating, so a change reported while the galleries revalidate sets the
    // flag again and is picked up next time.
    mDataChanged = false;
    
    retval = validate(true, true);
    
    // Counts are refreshed even when neither gallery reports a change.
    mImageCount = mImageGallery.getCount();
    mVideoCount = mVideoGallery.getCount();
    
    // A second notification, sent now that the new counts are in place.
    if (retval)
      mObservable.notifyChanged();
    
    return retval;
  }

  @Override
  public Bitmap getMicroThumbnail(int mIndex) {    
    int type = getMediaType(mIndex);
    
    Bitmap photo;
    
    switch( type ) {
    
    case ImageMedia:
      photo = mImageGallery.getMicroThumbnail(mIndex);
      break;
    case VideoMedia:
      photo = mVideoGallery.getMicroThumbnail(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      photo = null;
      break;
    }
    
    return photo;
  }
  
  @Override
  public Bitmap getPhoto(int mIndex, int width, int height) {
    
    int type = getMediaType(mIndex);
    
    Bitmap photo;
    
    switch( type ) {
    
    case ImageMedia:
      photo = mImageGallery.getPhoto(mIndex, width, height);
      break;
    case VideoMedia:
      photo = mVideoGallery.getPhoto(mIndex - mImageCount, width, height);
      break;
    default:
      // currently not supported.
      photo = null;
      break;
    }
    
    return photo;
  }

  @Override
  public PhotoInfo getPhotoInfo(int mIndex) {
    int type = getMediaType(mIndex);
    
    PhotoInfo photoInfo;
    
    switch( type ) {
    
    case ImageMedia:
      photoInfo = mImageGallery.getPhotoInfo(mIndex);
      break;
    case VideoMedia:
      // Videos supply their info through getVideoInfo, returned here as PhotoInfo.
      photoInfo = mVideoGallery.getVideoInfo(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      photoInfo = null;
      break;
    }
    
    return photoInfo;
  }

  @Override
  public GpsLocation getGpsLocation(int mIndex) {
    int type = getMediaType(mIndex);

    GpsLocation gpsLocation;
    
    switch( type ) {
    
    case ImageMedia:
      gpsLocation = mImageGallery.getGpsLocation(mIndex);
      break;
    case VideoMedia:
      gpsLocation = mVideoGallery.getGpsLocation(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      gpsLocation = null;
      break;
    }
    
    return gpsLocation;
  }

  @Override
  public String getMimeType(int mIndex) {
    int type = getMediaType(mIndex);
    
    String mimeType;
    
    switch( type ) {
    
    case ImageMedia:
      mimeType = mImageGallery.getMimeType(mIndex);
      break;
    case VideoMedia:
      mimeType = mVideoGallery.getMimeType(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      mimeType = null;
      break;
    }
    
    return mimeType;
  }

  @Override
  public Bitmap getMiniThumbnail(int mIndex) {
       
    int type = getMediaType(mIndex);
    
    Bitmap photo;
    
    switch( type ) {
    
    case ImageMedia:
      photo = mImageGallery.getMiniThumbnail(mIndex);
      break;
    case VideoMedia:
      photo = mVideoGallery.getMiniThumbnail(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      photo = null;
      break;
    }
    
    return photo;
  }

  @Override
  public Uri getUri(int mIndex) {
    int type = getMediaType(mIndex);
    
    Uri uri;
    
    switch( type ) {
    
    case ImageMedia:
      uri = mImageGallery.getUri(mIndex);
      break;
    case VideoMedia:
      uri = mVideoGallery.getUri(mIndex - mImageCount);
      break;
    default:
      // currently not supported.
      uri = null;
      break;
    }
    
    return uri;
  }

  @Override
  public int findId(long singleId) {
    int index;
    if ((singleId >> 32) != 0) {
      index = mVideoGallery.findId(singleId - (((long) 1) << 32)) + mImageCount;
    } else {
      index = mImageGallery.findId(singleId);
    }
    
    return index;
  }
}
