/*
 * Exposes the device's external video store through MediaStore as a collection addressed by
 * position. A single cursor, opened lazily by startQuery from getCount or any index check, backs
 * most per-item getters. Each getter validates the index against the cached count, moves the
 * cursor to that row and reads a column whose index was cached when the query ran. Content changes
 * reach registered DataSetObservers through an internal ContentObserver, and validate re-runs the
 * query and refreshes the count. Deletions go through the ContentResolver and also remove the
 * matching thumbnail rows.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.format.Time;

import com.samsung.smcl.spblauncher.PhotoInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class VideoGallery extends VideoCollection {
	private final ContentResolver mResolver;
	private DataSetObservable mObservable = new DataSetObservable();
	private ContentObserver mObserver;
	private BitmapFactory.Options mDecodeOptions;
	/**
	 * Column indexes stay -1 until startQuery resolves them from the opened cursor.
	 */
	private int mIdColIdx = -1;
	private int mDataColIdx = -1;
	private int mMimeColIdx = -1;
	private int mLatColIdx = -1;
	private int mLongColIdx = -1;
	private int mTimeColIdx = -1;
	private int mTimeModifiedColIdx = -1;
	private int mDurationColIdx = -1;
	private int mResolutionColIdx = -1;
	private BitmapFactory.Options mOption = new BitmapFactory.Options();
	private Cursor mCursor;
	/**
	 * Row count cached when the cursor opens and refreshed only by validate; checkIdx bounds every
	 * index against it.
	 */
	private int mVideoCount;

	/**
	 * The observer passed in is registered on the cursor only when startQuery opens it, next to
	 * the internal forwarding observer.
	 */
	protected VideoGallery(ContentResolver res, ContentObserver obs) {
		mResolver = res;
		mDecodeOptions = new BitmapFactory.Options();
		mDecodeOptions.inTempStorage = new byte[16 * 1024];
		mOption.inPurgeable = true;
		mObserver  = obs;
	}
	
	/**
	 * Needs the cursor already opened by startQuery; requery reloads the rows, and the count is
	 * re-read so index checks match the new data.
	 */
	public boolean validate() {
		mCursor.requery();
		mVideoCount = mCursor.getCount();
		return true;
	}
	
	public int getCount() {
		return !startQuery() ? 0 : mVideoCount;
	}
	
	/**
	 * Linear scan comparing the raw _ID column; returns the first matching position or -1, and
	 * leaves the cursor on that row or past the end. It reads mCursor directly, so the cursor must
	 * already be open.
	 */
	public int findId(long id) {
		int idx;									// index of the current row
		
		if(mCursor.moveToFirst()) {
			idx = 0;

			while(!mCursor.isAfterLast()) {
				if(mCursor.getLong(mIdColIdx) == id)
					return idx;					// video found, return the index
				mCursor.moveToNext();
				++idx;
			}
			
			return -1;							// video not found

		} else {
			return -1;							// cursor is empty
		}
	}
	
	/**
	 * True adds 2^32 to the raw id, so raw id 42 becomes 4294967338; false returns the raw
	 * MediaStore id that thumbnail, URI and delete calls use. An invalid index gives -1.
	 */
	private long getId(int idx, boolean visualCollectionId) {
		long result;
		if(!checkIdx(idx)) {
			result =  -1;							// bad idx
		} else {
			mCursor.moveToPosition(idx);
			long IMAGE_ID_OFFSET = ((long) 1) << 32;
					
			result = (!visualCollectionId) ? mCursor.getLong(mIdColIdx) : IMAGE_ID_OFFSET + mCursor.getLong(mIdColIdx);
		}
		return result;
	}
	
	public long getId(int idx) {
		return getId(idx, true);
	}
	
	public Bitmap getMicroThumbnail(int idx) {
		long id = getId(idx, false);

		return (id < 0) ? null : MediaStore.Video.Thumbnails.getThumbnail(mResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, mOption );
	}
	
	public Bitmap getMiniThumbnail(int idx) {
		long id = getId(idx, false);
		
		return (id < 0) ? null : MediaStore.Video.Thumbnails.getThumbnail(mResolver, id, MediaStore.Video.Thumbnails.MINI_KIND, mOption );
	}
	
	/**
	 * Tries the micro thumbnail first, then the mini one, and returns null if neither exists or
	 * meets the requested size.
	 */
	public Bitmap getPhoto(int idx, int targetWidth, int targetHeight) {
		long id = getId(idx, false);

		if(id < 0)
			return null;

		Bitmap image = MediaStore.Video.Thumbnails.getThumbnail(mResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		if ((image == null) || !meetsTargetSize(image.getWidth(), image.getHeight(), targetWidth, targetHeight)) {
			image = MediaStore.Video.Thumbnails.getThumbnail(mResolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
			if ((image == null) || !meetsTargetSize(image.getWidth(), image.getHeight(), targetWidth, targetHeight)) {
				image = null;
			}
		}
		
		return image;
		
	}
	
	public float getAspectRatio(int idx) {
			if(!checkIdx(idx)) {
			return 0.0f;
		} else {
			return 0.0f;
		}
	}
	
	/**
	 * The raw id is not range-checked here, so an out-of-range index puts -1 in the last path
	 * segment.
	 */
	public Uri getUri(int idx) {
		long id = getId(idx, false);
		
		return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	}
	
	public String getMimeType(int idx) {
		if(!checkIdx(idx))
			return null;
		mCursor.moveToPosition(idx);
		return mCursor.getString(mMimeColIdx);
	}
	
	public MediaCollection.GpsLocation getGpsLocation(int idx) {
		
		if(checkIdx(idx) == true) {
			mCursor.moveToPosition(idx);
			// A location is built only when both latitude and longitude are non-null.
			if ((mCursor.isNull(mLatColIdx) || mCursor.isNull(mLongColIdx)) == false) {
				return new MediaCollection.GpsLocation(mCursor.getDouble(mLatColIdx), mCursor.getDouble(mLongColIdx));
			}
		}
				
		return null;						 // couldn't decode the GpsLocation
	}
	
	public Time getTimestamp(int idx) {
		if(checkIdx(idx) == true) {
			mCursor.moveToPosition(idx);
			// DATE_TAKEN is used as milliseconds; when it is null, DATE_MODIFIED, stored in
			// seconds, is multiplied by 1000, so 1000 s becomes 1,000,000 ms.
			if(mCursor.isNull(mTimeColIdx)) {
				if(!mCursor.isNull(mTimeModifiedColIdx)) {
					Time retval = new Time();
					retval.set(mCursor.getLong(mTimeModifiedColIdx) * 1000L);
					return retval;
				}
				return null;
			}
			
			Time retval = new Time();
			retval.set(mCursor.getLong(mTimeColIdx));
			return retval;
		}
				
		return null;
	}
	
	/**
	 * Writes the bitmap over the item's content as JPEG at quality 95, then deletes thumbnail rows
	 * whose VIDEO_ID matches. It returns silently on a bad index or an unopenable stream.
	 */
	public void replace(int idx, Bitmap bmp) {
		long id = getId(idx, false);
		if(id < 0)
			return;
		
		Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		OutputStream os;
		try {
			os = mResolver.openOutputStream(uri);
		} catch(FileNotFoundException f) {
			return;						// couldn't open the file, can't write to it
		}

		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, os);
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch(IOException e) {
					// nothing more to do with the stream
				}
			}
		}

		Uri thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

		mResolver.delete(thumbUri, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	public void delete(int idx) {
		long id = getId(idx, false);
		if(id < 0)
			return;
		
		Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

		mResolver.delete(uri, null, null);
		
		// delete the thumbnails too

		Uri thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

		// Thumbnail rows are removed by VIDEO_ID, because deleting the video row alone leaves them
		// in place.
		mResolver.delete(thumbUri, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { String.valueOf(id) });
	}

	// Opens the video cursor on first use and caches the column indexes
	private boolean startQuery() {
		// The query runs only once; later calls return true without requerying.
		if(mCursor == null) {
			String[] PROJECTION = new String[]{BaseColumns._ID, MediaColumns.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION};

			
			mCursor = MediaStore.Video.query(mResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION);

			if(mCursor == null)
				return false;
			
			mIdColIdx = mCursor.getColumnIndex(BaseColumns._ID);
			mDataColIdx = mCursor.getColumnIndex(MediaColumns.DATA);
			mMimeColIdx = mCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
			mLatColIdx = mCursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
			mLongColIdx = mCursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
			mTimeColIdx = mCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
			mTimeModifiedColIdx = mCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
			mDurationColIdx = mCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
			mResolutionColIdx = mCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
			mVideoCount = mCursor.getCount();

			// Forwards every content change, self-notifications included, to observers added
			// through registerDataObserver.
			ContentObserver obs = new ContentObserver(null) {
				public boolean deliverSelfNotifications() { return true; }
				
				public void onChange(boolean selfChange) {
					mObservable.notifyChanged();
				}
			};
			mCursor.registerContentObserver(mObserver);
			mCursor.registerContentObserver(obs);
		}
		
		return true;
	}
	
	private boolean checkIdx(int idx) {
		// False when the cursor can't be opened or idx is outside 0 to mVideoCount-1; with 5
		// videos, 0 to 4 pass and 5 fails.
		return (startQuery() == false) ? false : ((idx < 0 || idx >= mVideoCount) ? false : true);
	}
	
	/**
	 * Zero for both targets accepts any size; otherwise a positive target is met when that
	 * dimension reaches it. For example, target 200x0 accepts a 256x144 image because only the
	 * width is checked.
	 */
	private boolean meetsTargetSize(int width, int height, int targetWidth, int targetHeight) {
		return ((targetWidth == 0) && (targetHeight == 0)) ||
				 ((targetWidth > 0) && (width >= targetWidth)) ||
				 ((targetHeight > 0) && (height >= targetHeight));
	}

	public void registerDataObserver(DataSetObserver obs) {
		mObservable.registerObserver(obs);
	}
	
	/**
	 * ORs one _id term per index, so indexes 0 and 3 holding ids 7 and 9 match either id. A single
	 * invalid index aborts before anything is deleted. The same clause, with _id= rewritten to
	 * video_id=, removes the thumbnails.
	 */
	public void delete(ArrayList<Integer> set) {
		// Construct the where clause
		String whereClause = new String();

		for(int idx : set) {
			if(checkIdx(idx) != true)
				return;						// error!

			if(0 != whereClause.length())
				whereClause += " OR ";

			mCursor.moveToPosition(idx);
			long id = mCursor.getLong(mIdColIdx);
			whereClause += BaseColumns._ID + "=" + String.valueOf(id) + " ";
		}

		// an empty where clause would delete every video
		if(0 == whereClause.length())
			return;

		mResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, whereClause, null);
		mResolver.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, whereClause.replace(BaseColumns._ID + "=", MediaStore.Video.Thumbnails.VIDEO_ID + "="), null);
	}

	public PhotoInfo getVideoInfo(int idx) {
		return null;                                                                                                        
	}
	
	@Override
	public String getFileName(int idx) {
		if(!checkIdx(idx))
			return null;
		mCursor.moveToPosition(idx);
		return mCursor.getString(mDataColIdx);
	}
	
	@Override
	public int getDuration(int idx) {
		if(!checkIdx(idx))
			return -1;
		mCursor.moveToPosition(idx);
		return mCursor.getInt(mDurationColIdx);
	}
	
	public String getResolution(int idx) {	
		if(!checkIdx(idx))
			return null;
		mCursor.moveToPosition(idx);
		return mCursor.getString(mResolutionColIdx);
	}
	
	public PhotoInfo getPhotoInfo(int idx) {
		return null;
	}
	
}
