/*
 * Groups the items of a MediaCollection into month buckets keyed as year*100+month and builds the
 * row layouts used by list views in portrait (4 columns) and landscape (7 columns). A data
 * observer only sets a dirty flag; getCount, the row counters and validate rebuild all maps on
 * demand, then notify every PhotoSetCallback. Each rebuild runs initData to bucket, sort and mark
 * entries, then the portrait build, which also fills the index, id and sequential-position
 * lookups, then the landscape build. Layout arrays hold media-collection indices per cell, with
 * header rows marked by -1 in column 0 and the group key in column 1.
 */
package com.samsung.smcl.photos;

import android.database.DataSetObserver;
import android.text.format.Time;
import android.util.SparseArray;

import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 	
 * Is a list of all groups focused by a grouping strategie, 
 * enforcing the group design patterns
 */
public class PhotoSets
{

	/**
	 * Source of items and timestamps; also receives deletions, after which a rebuild follows.
	 */
	private MediaCollection mMediaCollection = null;
	/**
	 * Indicates that data has changed and needs to be re-synced
	 */
	private volatile boolean mDataChanged = false; 
	private DataSetObserver mObserver = null;

	/**
	 * Month groups keyed by year*100+month.
	 */
	private SparseArray<PhotoSetByTime> mIndexMap;
	/**
	 * Lookup from media-collection index to entry; filled only during the portrait build, so it
	 * stays empty for an empty collection.
	 */
	private SparseArray<PhotoEntryByTime> mReverseIndexMap;
	/**
	 * Lookup from media id to entry, filled at the same point as the index lookup.
	 */
	private HashMap<Long,PhotoEntryByTime> mIdMap;
	private int mTotalCount = 0;
	// ListView
	private PhotoEntryByTime mSequentialPositionMap[];


	// Temporary buffers
	final private int COL_PORTRAIT = 4;
	final private int COL_LANDSCAPE = 7;
	/**
	 * Layouts stored column-major, [column][row]; each cell holds a media index, -1 for empty
	 * cells.
	 */
	private int [][] mIndexMapLandscape;
	private int [][] mIndexMapPortrait;
	/**
	 * Shared return buffer for getPictureRowPortrait; its contents are overwritten on each call.
	 */
	private int [] mPictureRowPortraitBuffer = new int [COL_PORTRAIT];
	
    private CallbackList<PhotoSetCallback> mCallbacks = new CallbackList<PhotoSetCallback> ();

	protected PhotoSets(MediaCollection collection)
	{
		mMediaCollection = collection;
		mTotalCount = mMediaCollection.getCount();
		mIndexMap = new SparseArray<PhotoSetByTime>();
		mReverseIndexMap = new SparseArray<PhotoEntryByTime>(mTotalCount);
		mIdMap = new HashMap<Long,PhotoEntryByTime>(mTotalCount);
		// The observer only sets the dirty flag; the costly rebuild waits until a reader calls
		// validate or a getter that checks the flag.
		mObserver = new PhotoDataObserver () {
			@Override
			public void onChanged() {
				mDataChanged = true;
			}};
		mMediaCollection.registerDataObserver(mObserver);
		initData();
		// With no items the layouts are not built, so the portrait build that fills the lookup
		// maps also does not run.
		if (mTotalCount != 0) {
			mIndexMapPortrait = buildIndexMapPortrait();
			mIndexMapLandscape = buildIndexMapLandscape();
		}
	}
    private void callCallbacks () {
        for (PhotoSetCallback cb : mCallbacks.getList()) {
            cb.photoDataChanged();
        }
    }
	public void validate() {
		validate(false);
	}

	public void validate(boolean force) {
		if (mDataChanged || force) {
			// The flag is cleared before rebuilding, so a change reported during the rebuild
			// triggers another one on the next check.
			mDataChanged = false;
			mMediaCollection.validate();
			mTotalCount = mMediaCollection.getCount();
			mIndexMap.clear();
			mReverseIndexMap.clear();
			mIdMap.clear();
			initData();
			// Callbacks fire in both branches; with zero items the layout arrays keep whatever
			// they held before.
			if (mTotalCount == 0) {
	            callCallbacks ();
			} else {
				mIndexMapPortrait = buildIndexMapPortrait();
				mIndexMapLandscape = buildIndexMapLandscape();
	            callCallbacks ();
			}
		}
	}

    public void addCallback (PhotoSetCallback cb) {
        mCallbacks.add(cb);
    }
    public void removeCallback (PhotoSetCallback cb) {
        mCallbacks.remove(cb);
    }
    /**
     * Clears the callback list's backing list directly rather than removing callbacks one by one.
     */
    public void removeAllCallbacks () {
    	mCallbacks.getList().clear();
    }
	private void initData() {
		int i;
		for (i=0; i<mTotalCount; i++) {
			Time t = mMediaCollection.getTimestamp(i);
			// Items without a timestamp are left out of every group, map and layout, so group
			// totals can be smaller than mTotalCount.
			if (t != null) {
				PhotoEntryByTime entry = new PhotoEntryByTime();
				entry.mTime = t;
				entry.mIndex = i;
				entry.mId = mMediaCollection.getId(i);
				// The file-name hash lets PhotoPageState.loadPhoto detect a media id now used by
				// another file.
				entry.mFNHash = mMediaCollection.getFileName(i).hashCode();
				addEntry(entry);
			}
		}
		// Groups are sorted by time only after all entries are added, and day markers depend on
		// that sorted order.
		for(i=0; i<mIndexMap.size(); i++) {
			PhotoSetByTime g = mIndexMap.valueAt(i);
			g.sorting();
			g.markFirstPictureOfDay ();
		}        
	}
	/**
	 * Ceiling division for non-negative inputs: 15 over 7 gives 2 with remainder 1, so 3.
	 */
	static int myDivide(int numerator, int denominator)
	{
	    int retval = numerator/denominator;
	    retval += (numerator%denominator == 0) ? 0 : 1;
	    return retval;
	}
	/**
	 * Ceiling division by 4 using a shift and the low two bits: 9 gives 9>>2 = 2, plus 1 for 9&3 =
	 * 1, so 3.
	 */
	static int myDivideBy4(int numerator)
	{
	    int retval = numerator>>2;
	    retval += (numerator & 0x0003) == 0 ? 0 : 1;
	    return retval;
	}
	public int getCount() {
		if (mDataChanged) {
			validate ();
		}
		return mTotalCount;
	}

	public PhotoSetByTime findKey (int key) {
		return mIndexMap.get(key);
	}
	public int getNumberOfRowsPortrait ()
	{
		if (mDataChanged) {
			validate ();
		}
		int retval = 0;
		int size = mIndexMap.size();
        for(int i=0; i<size; i++) {
            PhotoSetByTime g = mIndexMap.valueAt(i);
            // Records the first photo row of the group, one past its header row; calling this
            // recomputes that field for every group.
            g.mFirstRowPortrait = retval+1;
            int tmp = g.getCount ();
            // Each group takes one header row plus ceiling(count/4) photo rows, so 9 photos take
            // 1+3 = 4 rows.
            retval+= 1 + myDivideBy4(tmp);
        }
		return retval;
	}

	public int getNumberOfRowsLandscape ()
	{
		if (mDataChanged) {
			validate ();
		}
		int retval = 0;
		int size = mIndexMap.size();
        for(int i=0; i<size; i++) {
            PhotoSetByTime g = mIndexMap.valueAt(i);
            g.mFirstRowLandscape = retval+1;
            retval+= 1 + myDivide(g.getCount(), COL_LANDSCAPE);
        }
		return retval;
	}
	/**
	 * Translates a landscape row to the matching portrait row: a header row maps to its group's
	 * first portrait photo row, a photo row maps to the portrait row of its first photo; -1 is
	 * returned when no row is recorded.
	 */
	public int landscapeToPortraitMapping (int position)
	{
		int retval = -1;
		int index = mIndexMapLandscape[0][position];
		if (index == -1) {
			int key = mIndexMapLandscape[1][position];
			PhotoSetByTime g = getGroup (key);
			retval = g.mFirstRowPortrait;
		} else {
			PhotoEntryByTime e = getEntryByIndex(index);
			if (e.mRowIndexPortrait != 0) {
				retval = e.mRowIndexPortrait;
			}
		}
		return retval;
	}
	/**
	 * Same translation from a portrait row to a landscape row, using the portrait layout and each
	 * group's first landscape photo row.
	 */
	public int portraitToLandscapeMapping (int position)
	{
		int retval = -1;
		int index = mIndexMapPortrait[0][position];
		if (index == -1) {
			int key = mIndexMapPortrait[1][position];
			PhotoSetByTime g = getGroup (key);
			retval = g.mFirstRowLandscape;
		} else {
			PhotoEntryByTime e = getEntryByIndex(index);
			if (e.mRowIndexPortrait != 0) {
				retval = e.mRowIndexLandscape;
			}
		}
		return retval;
	}
	/**
	 * No bounds check is made here, unlike the landscape variant.
	 */
	public int[] getPictureRowPortrait (int index) {
		for (int i=0; i<COL_PORTRAIT; i++) {
			mPictureRowPortraitBuffer[i] = mIndexMapPortrait[i][index];
		}
		return mPictureRowPortraitBuffer;
	}
	public int[] getPictureRowLandscape (int index) {
		// Recounting rows also refreshes each group's mFirstRowLandscape; rows past the end yield
		// null, and each call returns a fresh array.
		if (index >= getNumberOfRowsLandscape ()) {
			return null;
		}
		int [] retval = new int [COL_LANDSCAPE];
		for (int i=0; i<COL_LANDSCAPE; i++) {
			retval[i] = mIndexMapLandscape[i][index];
		}
		return retval;
	}

	/**
	 * Deletes all pictures for the requested key.
	 * @param key
	 */
	public void deletePhotos (int key) {
		PhotoSetByTime g = mIndexMap.get(key);
		g.deleteAll();
	}
    /**
     * deletes all photos it can find in the set belonging to the ids in the parameter.
     */
	public void deletePhotos (Set<Long> set) {
		// Ids with no entry are skipped; the collected media indices are deleted in one call, then
		// the maps are rebuilt at once.
		if (set.size() != 0) {
			ArrayList<Integer> toDelete = new ArrayList<Integer>(set.size());
			Iterator<Long> i = set.iterator();
			while(i.hasNext()) {
				long mid = i.next();
				PhotoEntryByTime e = getEntryByMediaId(mid);
				if (e != null) {
					toDelete.add(e.mIndex);
				}
			}

			mMediaCollection.delete(toDelete);
			mDataChanged = true;
			validate();
		}
	}

    /**
     * Deletes the photo/video with this index.
     * @param index The index in the MediaCollection of the item to delete
     */
	
	public void deletePhoto (int index) {
		// The index is a media-collection index, not a list-view position; setting the flag forces
		// validate to rebuild.
		mMediaCollection.delete(index);
		mDataChanged = true;
		validate();
	}
	
// Various getters

	/**
	 * Resolves the entry by its index in the media collection.
	 * @param index
	 * @return Will return null if the index was not found.
	 */
	public PhotoEntryByTime getEntryByIndex (int index) {
		
		return mReverseIndexMap.get(index);

	}
	
	public PhotoEntryByTime getEntryByMediaId (long mId) {
		
		return mIdMap.get(mId);
		
	}
	
	/**
	 * If the PhotoEntryByTime is in the sequential position map, its position is returned.
	 * Otherwise, -1 is returned.
	 */
	public int getViewPositionByEntry(PhotoEntryByTime pe) {
		// Linear search by identity over the sequential map, so cost grows with the item count.
		int retval = -1;
		for(int i=0; i<mSequentialPositionMap.length; i++) {
			if (mSequentialPositionMap[i] == pe) {
				retval = i;
				break;
			}
		}
		
		return retval;
	}
	
	public PhotoEntryByTime getEntryByViewPosition(int position) {
		// Positions are checked against getCount, which may revalidate first; slots beyond the
		// number of timestamped items hold null.
		return ((position>=0) && (position<getCount())) ? mSequentialPositionMap[position] : null;
	}


	
// Utility functions

	private int [][] buildIndexMapLandscape ()
	{
		int rowCount = getNumberOfRowsLandscape ();
		// Row count comes from getNumberOfRowsLandscape, which also sets every group's
		// mFirstRowLandscape used by the mapping methods.
		int[] retval[] = new int [COL_LANDSCAPE][rowCount];

		for (int i=0; i<rowCount; i++) {
			for (int j=0; j<COL_LANDSCAPE; j++) {
	        	retval[j][i] = -1;
		    }
		}        
		int row=0;
		int len;
		int group[] = getGroupList();
		for(int i=0; i<group.length; i++) {
			// Header rows keep -1 in column 0 and the group key in column 1; the mapping methods
			// use the -1 to tell headers from photo rows.
			retval[1][row] = group[i];  // sneak group number into the row
			row++;
	        PhotoSetByTime g = getGroup(group [i]);
	        int max = g.getCount ();
	        int col = 0;
	        for (int j=0; j<max; j++) {
	            PhotoEntryByTime e = g.getEntry(j);
	            e.mRowIndexLandscape = row;
	            // Photos fill left to right; after the seventh column the row advances, so a group
	            // of 15 takes photo rows of 7, 7 and 1.
	            retval[col][row] = e.mIndex;
	            col++;
	            if (col == COL_LANDSCAPE){
	                col = 0;
	                row++;
	            }
	        }
	        // A partly filled last row still needs advancing; a full last row was already advanced
	        // inside the loop, matching the myDivide count.
	        len = max % COL_LANDSCAPE;
	        if (len !=0) {
	            row++;
	        }
	    }

		return retval;
	}

	private int [][] buildIndexMapPortrait ()
	{
		int rowCount = getNumberOfRowsPortrait ();
		int[] retval[] = new int [COL_PORTRAIT][rowCount];
		// Sized by the item total, while only timestamped items are stored, in group order then
		// time order.
		mSequentialPositionMap = new PhotoEntryByTime[getCount()];
		int counter = 0;

		for (int i=0; i<rowCount; i++) {
			for (int j=0; j<COL_PORTRAIT; j++) {
	        	retval[j][i] = -1;
		    }
		}        
		int row=0;
		int len;
		int group[] = getGroupList();
		for(int i=0; i<group.length; i++) {
			retval[1][row] = group[i];  // sneak group number into the row
			row++;
	        PhotoSetByTime g = getGroup(group [i]);
	        int max = g.getCount ();
	        int col = 0;
	        for (int j=0; j<max; j++) {
	            PhotoEntryByTime e = g.getEntry(j);
	            retval[col][row] = e.mIndex;
	            e.mRowIndexPortrait = row;
	            // Expand entry lookup tools
	            mReverseIndexMap.put(e.mIndex, e);
	            // Later entries with the same media id replace earlier ones in this map.
	            mIdMap.put(e.mId, e);
	            mSequentialPositionMap[counter] = e;
	            counter++;
	            
	            col++;
	            if (col == COL_PORTRAIT){
	                col = 0;
	                row++;
	            }
	        }
	        len = max % COL_PORTRAIT;
	        if (len !=0) {
	            row++;
	        }
	    }
		return retval;
	}

	/**
	 * Keys are sorted ascending, so groups run from oldest month to newest in both layouts.
	 */
	public int[] getGroupList() {
		int len = mIndexMap.size();
		if (len == 0) {
			// callers walk the list by its length, so an empty library gives an empty list
			return new int[0];
		} else {
			int[] tmp = new int[len];
			int i;
			for (i=0; i<len; i++) {
				tmp[i] = mIndexMap.keyAt(i);
			}
			Arrays.sort(tmp);
			return tmp;
		}
	}
	public int getNumberOfGroups() {
		return mIndexMap.size();
	}
	public PhotoSetByTime getGroup(int index) {
		return mIndexMap.get(index);
	}

	private void addEntry (PhotoEntryByTime entry) {
		int key = entry.getKey();
		
		// Group based on the selected strategies
		PhotoSetByTime g = mIndexMap.get(key);
		if (g == null){
			g = new PhotoSetByTime();
			g.addEntry(entry);
			// New groups are appended under their key; later entries with the same key join the
			// existing group.
			mIndexMap.append(key,g );			
		} else { // group already found
			g.addEntry(entry);
		}
	}
	
	/**
	 * Contains grouped data by Time. Provides functions to organise and generate
	 * metadata for time analysis.
	 */
	public class PhotoSetByTime implements Comparable<PhotoSetByTime> {
		private ArrayList<PhotoEntryByTime> mGroup; 
		private Time mTimeOfFirstElement;
		// ListView special
	    public int mFirstRowPortrait=0;
	    public int mFirstRowLandscape=0;
		
		public PhotoSetByTime () {
			mGroup = new ArrayList<PhotoEntryByTime> ();
		}
		public PhotoEntryByTime getEntry (int index) {
			return mGroup.get(index);
		}
		/**
		 * Sorts entries by timestamp via PhotoEntryByTime.compareTo.
		 */
		public void sorting () {
			Collections.sort(mGroup);
		}
		public int getCount ( ) {
			return mGroup.size();
		}
		public void deleteAll() {
			ArrayList<Integer> set = new ArrayList<Integer>(mGroup.size());
			Iterator<PhotoEntryByTime> i = mGroup.iterator();
			while(i.hasNext()) {
				set.add(i.next().mIndex);
			}
			// Deleting through the collection and then revalidating rebuilds all outer maps, which
			// discards this group object.
			mMediaCollection.delete(set);
			mDataChanged = true;
			validate();
		}
		/**
		 * Marks the first entry and each entry whose day of month differs from the last marked
		 * one; comparing days suffices because a group spans one month.
		 */
		public void markFirstPictureOfDay ( ) {
			if (mGroup.size() != 0) {
				mGroup.get(0).isFirstOfDay = true;

				PhotoEntryByTime last = mGroup.get(0);                
				Iterator<PhotoEntryByTime> iter = mGroup.iterator();
				while (iter.hasNext()) {
					PhotoEntryByTime e = iter.next();
					if (last.mTime.monthDay!=e.mTime.monthDay) {
						e.isFirstOfDay = true;
						last = e;
					} 
				}
			}
		}
		public int getKey () {
			int retval = 0;

			if (mTimeOfFirstElement != null) {
				// Uses the first added element, not the earliest after sorting; both lie in the
				// same month, so the key is the same.
				retval = mTimeOfFirstElement.year * 100 + mTimeOfFirstElement.month + 1; // month from 0 to 11
			}

			return retval;
		}
		public void addEntry (PhotoEntryByTime entry) {
			mGroup.add(entry);
			if (mTimeOfFirstElement == null){
				mTimeOfFirstElement = entry.mTime;
			}
		}
		public ArrayList<PhotoEntryByTime> getGroup () {
			return mGroup;
		}
		public Time getTime() {
			return mTimeOfFirstElement;
		}
		@Override
		public int compareTo(PhotoSetByTime another) {
			// Orders groups by the time of their first added element.
			return Time.compare(mTimeOfFirstElement, another.getTime ());
		}
	}
		
	/**
	 * The PhotoEntryByTime class is designed as an interface to store relevant information
	 * for each item to have an overview; each entry holds extra information which can be used
	 * inside and outside this class.
	 */
	public class PhotoEntryByTime implements Comparable<PhotoEntryByTime> {
		// Basic data
		public long mId;
		/**
		 * Position of this item in the MediaCollection, used as the cell value in both layouts.
		 */
		public int mIndex;
		public Time mTime;
		public int mFNHash; // Filename hash code
		// Helper for the adapter
		public boolean isFirstOfDay = false;
		// ListView special
		public int mRowIndexPortrait;
		public int mRowIndexLandscape;
		
		public PhotoEntryByTime () {
		}
		/**
		 * Returns the key related to this item. The current implementation is using
		 * yyyymm.
		 */
		public int getKey () {
			// Months are numbered from 0, so the eleventh month index gives year*100+12 and keys
			// sort chronologically as plain integers.
			return mTime.year * 100 + (mTime.month + 1); // month from 0 to 11
		}
		public int compareTo (PhotoEntryByTime another){
			return Time.compare(mTime, another.mTime);
		}
		public boolean isVideo() {
			boolean retval = false;
			// True only when the upper 32 bits of the id equal exactly 1.
			if ((mId>>32) == 1) {
				retval = true;
			}
			return retval;
		}
	}
}
