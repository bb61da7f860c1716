/*
 * Loads micro-thumbnails for month-thumbnail view groups on a background thread and keeps them in
 * a shared id-to-bitmap map. DisplayImage shows cached bitmaps at once when every child's id is
 * present; otherwise it shows placeholders and queues the whole group. The loader thread takes
 * groups from a priority queue ordered by each group's Integer tag. For each missing bitmap it
 * looks up the index through PhotoSets, fetches the bitmap from the collection and caches it, then
 * posts a BitmapDisplayer to the UI thread. Map access is synchronized on the map, and queue
 * access on the JobList monitor.
 */
package com.samsung.smcl.photos;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class ThumbCache {
	/**
	 * Keyed by media id; addToCache, get and clearCache each lock on this object.
	 */
	private FixSizeHashMap mCache;
	/**
	 * Holds, for each slot id & 127, the id that predictLoading last preloaded there, so the next
	 * preload into that slot can evict it from mCache.
	 */
	private long[] mCacheIndex;
	private final Bitmap mPlaceHolder;
	private PhotoSets mPg;
	private MediaCollection mCollection;
	private final int stub_id = com.samsung.smcl.spblauncher.R.drawable.photos_month_placeholder;
	/**
	 * Anchor id whose list index predictLoading preloads around.
	 */
	private int mLastMId;
	
	public ThumbCache(Context parent, MediaCollection collection) {
		mCache = new FixSizeHashMap();
		mCacheIndex = new long[128];
		// The loader is created here but not started; queuePhoto starts it on first use.
		mPhotosQueue = new JobList();
		mPhotoLoaderThread = new PhotosLoader();
		mPhotoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	
		mCollection = collection;
		PhotoManager manager = PhotoManager.getInstance(null);
		mPg = manager.getPhotoSetsByTime();
		Resources rsrc = parent.getResources();
		mPlaceHolder = BitmapFactory.decodeResource(rsrc, 
				com.samsung.smcl.spblauncher.R.drawable.photos_month_placeholder);
	}

	public void addToCache(long id, Bitmap bmp) {
		synchronized (mCache) {
			mCache.put(id, bmp);
		}
	}
	
	public Bitmap get(long id) {
		synchronized (mCache) {
			return (Bitmap) mCache.get(id);
		}
	}
	public void validate() {
	}

	/**
	 * True only when every child's id is cached, so a group with no children counts as ready;
	 * children must be ViewImageWithBadge.
	 */
	private boolean imageReady(ViewGroupMonthThumbnail group) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			ViewImageWithBadge view = (ViewImageWithBadge) group.getChildAt(i);
			PhotoSets.PhotoEntryByTime e = view.getData();
			if (get(e.mId) == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * All-or-nothing: if any child is missing, every child gets the placeholder, even cached ones,
	 * and the group is queued so the loader fills it in.
	 */
	public void DisplayImage(Context context, ViewGroupMonthThumbnail group) {	
		int count = group.getChildCount();
		if (imageReady(group)) {
			for (int i = 0; i < count; i++) {
				ViewImageWithBadge view = (ViewImageWithBadge) group.getChildAt(i);
				PhotoSets.PhotoEntryByTime e = view.getData();
			
				Bitmap bmp = get(e.mId);
				view.setImageBitmap(bmp);
			}
		} else {
			queuePhoto(context, group);
			for (int i = 0; i < count; i++) {
				ViewImageWithBadge view = (ViewImageWithBadge) group.getChildAt(i);	
				view.setImageBitmap(mPlaceHolder);
			}
		}
	}
	
	/**
	 * An interrupt while the loader waits in remove ends its run through InterruptedException; the
	 * next queuePhoto then starts a fresh thread.
	 */
	public void clearQueue() {
		stopThread();
		mPhotosQueue.clear();
	}
	
	/**
	 * A Thread can be started only once, so a terminated loader is replaced. A live one is woken
	 * by the notifyAll in add.
	 */
	private void queuePhoto(Context context, ViewGroupMonthThumbnail group){
			mPhotosQueue.add(group);
					
			if (mPhotoLoaderThread.getState() == Thread.State.NEW) {
				mPhotoLoaderThread.start();
			} else {
				if (mPhotoLoaderThread.getState() == Thread.State.TERMINATED) {
					Log.e("Pixie bp3", "thread restarted");
					mPhotoLoaderThread = new PhotosLoader();
					mPhotoLoaderThread.start();
				}
			}
	}
	
	/**
	 * getIndex returns -1 when PhotoSets has no entry for the id.
	 */
	private Bitmap getBitmap(long mId){ 
		int index = getIndex(mId);
		if (index != -1) {
			return mCollection.getMicroThumbnail(index);
		} else {
			return null;
		}
	}
	
	private int getIndex(long mId) {
		PhotoSets.PhotoEntryByTime e = mPg.getEntryByMediaId(mId);
		return e == null ? -1 : e.mIndex;
	}
	
	/**
	 * Runs on the UI thread. mBitmaps is indexed by child position as it was at load time, and
	 * null slots are skipped.
	 */
	class BitmapDisplayer implements Runnable
    {
		Pair<Long, Bitmap>[] mBitmaps;
        ViewGroupMonthThumbnail mGroup;
        public BitmapDisplayer(ViewGroupMonthThumbnail g, Pair<Long, Bitmap>[] bmpArray){
        	mGroup = g;
        	mBitmaps = bmpArray;
        }
        @Override
        public void run()
        {
        	int count = mGroup.getChildCount();
        	for (int i = 0; i < count && i < mBitmaps.length; i++) {
        		ViewImageWithBadge view = (ViewImageWithBadge) mGroup.getChildAt(i);
        		if (view != null) {
        			PhotoSets.PhotoEntryByTime e = view.getData();
        			if (e != null) {
        				// Applies a bitmap only if the child still holds the id it was loaded for,
        				// so a child rebound during loading keeps its current image.
        				if (mBitmaps[i] != null && e.mId == mBitmaps[i].first) {
        					view.setImageBitmap(mBitmaps[i].second);
        				}
        			}
        		}
        	}
        	
        }
    }
	
	public void stopThread() {
		mPhotoLoaderThread.interrupt();
	}
	
	PhotosLoader mPhotoLoaderThread;
	JobList mPhotosQueue;
	
	class PhotosLoader extends Thread {
		@Override
		public void run() {
			try {
				// Blocks while the queue is empty.
				PhotoToLoad t = mPhotosQueue.remove();
				while(true){
					ViewGroupMonthThumbnail group = t.mGroup;
					int count = group.getChildCount();
					// A group with no children gets nothing posted.
					if (count == 0)
					{
						t = mPhotosQueue.remove();
						continue;
					}
					// Slots for null children or unavailable bitmaps stay null.
					Pair<Long, Bitmap> [] bmpArray = new Pair[count];	
					for( int i = 0 ; i < count; i++){
						ViewImageWithBadge view = (ViewImageWithBadge) group.getChildAt(i);
						if (view == null) {
							continue;
						}
						PhotoSets.PhotoEntryByTime e = view.getData();

						// The cache is checked first, so ids already loaded are not fetched again.
						Bitmap b = get(e.mId);
						if (b == null) {
							b = getBitmap(e.mId);
						}
						// getBitmap returns null when the id has no entry in mPg; such a child
						// keeps the placeholder and is not cached.
						if (b != null) {
							bmpArray[i] = new Pair<Long, Bitmap>(e.mId, b);
							addToCache(e.mId, b);
						}
					}
					Log.e("Pixie cache queue size", Integer.toString(mPhotosQueue.size()));
			        BitmapDisplayer bd = new BitmapDisplayer(t.mGroup, bmpArray);
			        // The group's context must be an Activity, because the views may only be
			        // touched on its UI thread.
			        Activity a = (Activity)t.mGroup.getContext();
			        a.runOnUiThread(bd);
		    // Checked once per group; Thread.interrupted also clears the flag.
		    if (Thread.interrupted()) {
		    	return;
		    }
		    t = mPhotosQueue.remove();
				}
				 
			} catch (InterruptedException e) {
				Log.e("Pixie bp3", "thread interrupted");
			}

		}
	}
	
	public void clearCache() {
		synchronized(mCache) {
			mCache.clear();
		}
	}
	
	private class PhotoToLoad {
		public ViewGroupMonthThumbnail mGroup;
		public PhotoToLoad(ViewGroupMonthThumbnail group) {
			mGroup = group;
		}
	}
	
	/**
	 * PriorityQueue polls the smallest value first, so the group with the lowest Integer tag loads
	 * first. Groups whose tags are missing or not Integer compare equal.
	 */
	private class PhotoToLoadComparator implements Comparator<PhotoToLoad> {

		@Override
		public int compare(PhotoToLoad g1, PhotoToLoad g2) {
			Object o1 = g1.mGroup.getTag();
			Object o2 = g2.mGroup.getTag();
			
			if (o1 == null || o2 == null) {
				return 0;
			}
			
			if (o1 instanceof Integer && o2 instanceof Integer) {
				return ((Integer) o1).compareTo((Integer) o2);
			}
			
			return 0;
		}
		
	}
	
	class JobList {
		private PriorityQueue<PhotoToLoad> mQueue;
		JobList() {
			Comparator<PhotoToLoad> comparator = new PhotoToLoadComparator();
			mQueue = new PriorityQueue<PhotoToLoad>(32, comparator);
		}
		
		public synchronized int size() {
			return mQueue.size();
		}
		public synchronized void clear() {
			mQueue.clear();
		}

		/**
		 * Drops any queued job for the same group, compared by identity, so each group is queued
		 * at most once, then wakes the waiting loader.
		 */
		public synchronized void add(ViewGroupMonthThumbnail group) {
			Iterator<PhotoToLoad> iter = mQueue.iterator();
			
			while (iter.hasNext()) {
				PhotoToLoad e = iter.next();
				if (e.mGroup == group) {
					iter.remove();
				}
			}
			
			mQueue.add(new PhotoToLoad(group));

			notifyAll();
		}
		
		/**
		 * Alternately preloads the next entry above and below mLastMId's index, and only while no
		 * group is queued. It stops after more than 16 loads, or once the cache holds half the
		 * collection; with 100 items, a cache of 50 stops it at once. If getIndex gives -1, upper
		 * starts at 0 and lower at -2, so only upward entries load.
		 */
		private void predictLoading() {
			int total = 0;
			int ix = getIndex(mLastMId);
			int upper = ix + 1;
			int lower = ix - 1;
			
			while (mQueue.size() == 0 && total < mCollection.getCount() && total <= 16
					&& mCache.size() < mCollection.getCount() / 2) {
				//preloading items
				if (upper < mCollection.getCount()) {
					PhotoSets.PhotoEntryByTime e = mPg.getEntryByIndex(upper);
					if (e != null && mCache.containsKey(e.mId) == false) {
					
						Bitmap bmp = getBitmap(e.mId);
						if (bmp != null) {
							// evict the entry previously stored in the same slot
							int ix2 = (int)e.mId & 127;
							mCache.put(e.mId, bmp);
							mCache.remove(Long.valueOf(mCacheIndex[ix2]));
							mCacheIndex[ix2] = e.mId;
							total++;
						}
					}
					upper++;
				}
				
				// Checking the queue between the two steps lets queued groups take over from
				// preloading.
				if (mQueue.size() != 0) {
					break;
				}
				
				if (lower >= 0) {
					PhotoSets.PhotoEntryByTime e = mPg.getEntryByIndex(lower);
					if (e != null && mCache.containsKey(e.mId) == false) {
						Bitmap bmp = getBitmap(e.mId);
						if (bmp != null) {
							int ix2 = (int)e.mId & 127;
							mCache.put(e.mId, bmp);
							mCache.remove(Long.valueOf(mCacheIndex[ix2]));
							mCacheIndex[ix2] = e.mId;
							total++;
						}
					}
					lower--;
				}
			}	
		}
		
		/**
		 * Waits once on this monitor until add notifies, then polls the head, the group with the
		 * lowest tag.
		 */
		public synchronized PhotoToLoad remove() throws InterruptedException {
			if(mQueue.size()==0){
				Log.e("Pixie consumer before wait",Integer.toString(mQueue.size()));
				wait();
			}
			Log.e("Pixie consumer after wait",Integer.toString(mQueue.size()));
			
			return mQueue.poll();
		}
	}
	
}
