/*
 * Holds one photo page's state: a title, a color, an ordered list of PhotoInfo items and a set of
 * selected ids, persisted through a StateRepository. States whose isGroup() is true also keep each
 * photo as an "images" object tied to the group's repository id, so adds and removals mirror into
 * the repository. Title and color changes mark the object for saving, notify every
 * PhotoPageStateCallback and broadcast a modify intent. Photos are checked against the PhotoSets
 * held by the PhotoManager singleton, so that singleton must already have been created with a real
 * resolver before loadPhoto, validate or sendModifyIntent run.
 */
package com.samsung.smcl.photos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spblauncher.ObjectRepository;
import com.samsung.smcl.spblauncher.PersistentObject;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.StateRepository;
import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class PhotoPageState extends PersistentObject implements GroupBoxModel {
	final private StateRepository mRepo;
	final private CallbackList<PhotoPageStateCallback> mCallbacks = new CallbackList<PhotoPageStateCallback>();
    private String mTitle;
    private final List<PhotoInfo> mPhotos;
    private final Set<Long> mBucket;
    private int mColor;
    private final Context mCtx;

    /**
     * Routes a photo's own save requests into the "images" table of the shared repository;
     * addPhoto attaches it only to photos of group states.
     */
    private final ObjectRepository mPhotoRepo = new ObjectRepository() {
        @Override
        public void save(PersistentObject obj) {
            mRepo.saveObject("images", obj);
        }
    };

    public PhotoPageState(Context ctx, StateRepository repo) {
        // The synchronized wrapper guards single calls only; iterating the list in the loops below
        // is not covered by it.
        mPhotos = Collections.synchronizedList(new ArrayList<PhotoInfo>());
        mBucket = new HashSet<Long>();
        // Each new state takes the next generated default color; load() later overwrites it with
        // the saved value.
        mColor = DefaultGroupColorGenerator.generateNextColor();
        mCtx = ctx;
        this.mRepo = repo;
    }
    /**
	 * @return the mCtx
	 */
	public Context getContext() {
		return mCtx;
	}

    public void addCallback(PhotoPageStateCallback cb) {
        mCallbacks.add(cb);
    }

    public void removeCallback(PhotoPageStateCallback cb) {
        mCallbacks.remove(cb);
    }

    public void setTitle(String title) {
        // Order: the object is flagged for saving before listeners run, and the broadcast comes
        // last so it carries the new title.
        mTitle = title;
        saveNeeded();

        for (PhotoPageStateCallback cb : mCallbacks.getList()) {
            cb.titleChanged(this);
        }

        sendModifyIntent();
    }

	@Override
	public int size() {
		return mPhotos.size();
	}

	@Override
	public String getName() {
		return mTitle;
	}

    public String getTitle() {
        return mTitle;
    }
	
    @Override
    public void setName(String title) {
        // Unlike setTitle, this only assigns: no save flag, no callbacks and no broadcast.
        mTitle = title;
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        saveNeeded();

        for (PhotoPageStateCallback cb : mCallbacks.getList()) {
            cb.colorChanged(this, color);
        }

        sendModifyIntent();
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public boolean equals(Object other) {
        // Identity equality: two states with the same title and color are still different, which
        // stays consistent with the inherited hashCode.
        return this == other;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    public abstract boolean isGroup();

    @Override
    public void addItem(GroupBoxItemModel model) {
        // The cast throws ClassCastException if a model other than PhotoInfo is passed.
        addPhoto((PhotoInfo) model);
    }

    @Override
    public Bitmap getGroupBoxIconBitmapByIndex(int index) {
        return null;
    }

	@Override
	public void onClick(Context context) {
        // Nothing to do for now.
	}

    /**
     * Do not modify the contents of this List!  Doing so may result in inconsistencies within the
     * app for which there is no warning.
     */
    public List<PhotoInfo> getPhotos() {
        return mPhotos;
    }

    /**
     * Implementation to save state in derived classes.
     * @param values an initialized ContentValues instance.
     */
    @Override
    public void save(ContentValues values) {
        super.save(values);
        values.put("title", mTitle);
        values.put("color", mColor);
    }

    /**
     * Implementation to load state in derived classes.
     * @param values a ContentValues instance.
     */
    @Override
    public void load(ContentValues values) {
        super.load(values);
        mTitle = values.getAsString("title");
        // getAsInteger returns an Integer, so a missing "color" value fails on unboxing here.
        mColor = values.getAsInteger("color");
    }

    /**
     * Adds the loaded photo only if its media entry still exists with the same file name.
     */
    public void loadPhoto(ContentValues values) {
        final PhotoInfo pi = new PhotoInfo(mCtx);
        pi.load(values);
        long id = pi.getPhotoId();
        
        // The filename hash guards against a media id that now belongs to a different file; a
        // photo whose id is gone or whose hash differs is dropped without notice.
        PhotoSets.PhotoEntryByTime savedEntry = PhotoManager.getInstance(null).getPhotoSetsByTime().getEntryByMediaId(id);
        if (savedEntry != null && savedEntry.mFNHash == pi.getmFilenameHashcode())
        {
        	// Restored photos are not written back to the repository and listeners are not told,
        	// since they are being reloaded rather than added.
        	addPhoto(pi, false /* isNew */, false /* callCb */);
        }
    }
    
    /**
     * Triggers the validation of the items in the group.
     */
    public void validate() {
		PhotoSets mg = PhotoManager.getInstance(null).getPhotoSetsByTime();
		// Ids are gathered first and removed afterwards; removing inside the for-each over mPhotos
		// would throw ConcurrentModificationException.
		Set<Long> toRemove = new HashSet<Long>();

		// Check that all photos we display are valid;
		for (PhotoInfo photo : mPhotos) {
			long PhotoId = photo.getPhotoId();
			PhotoSets.PhotoEntryByTime entry = mg.getEntryByMediaId(PhotoId);
			if (entry == null) { // entry not found, so we remove it
				toRemove.add(PhotoId);
			}
		}
		notifyPhotoRemoved(toRemove); // remove from memory
    }

    /**
     * This function is designed to eliminate one or more photos that belong to the group
     * The List needs to be in order of position, NOT id
     * @param photoInfos
     */

    public void removePhotos(List<PhotoInfo> photoInfos) {
        boolean anyRemovedP = false;

        // Walks the given list from its end; each match is removed from mPhotos and, for group
        // states, deleted from the repository.
        for (int i = photoInfos.size() - 1; i >= 0; --i) {
            PhotoInfo info = photoInfos.get(i);
            if (mPhotos.remove(info)) {
                anyRemovedP = true;
                if (isGroup()) {
                    mRepo.deleteObject("images", info);
                }
            }
        }

        if (anyRemovedP) {
    		// A single photoRemoved callback is sent for the whole batch, however many photos were
    		// removed; none is sent if nothing matched.
    		for (PhotoPageStateCallback cb : mCallbacks.getList()) {
    			cb.photoRemoved(this);
    		}
        }
    }

    /**
     * Implementation to handle addition of photos
     * @param imageIds
     */
    public void notifyPhotosAdded(Set<Long> imageIds) {
    }

    /**
     * Implementation to handle removal of photos that gets validated
     * @param imageIds
     */
    public void notifyPhotoRemoved(Set<Long> imageIds) {
		// Works on a copy so the caller's set is left intact; each found id is struck off, which
		// also means only the first photo with a given id is removed.
		HashSet<Long> copyImageIds = new HashSet<Long>(imageIds);		
		Iterator <PhotoInfo> iter = mPhotos.iterator();
		// Stops early once every requested id has been found, avoiding a full scan of a long list.
		while(iter.hasNext() && copyImageIds.size()>0)
		{
			PhotoInfo pi = iter.next();
			long id = pi.getPhotoId();
			if(copyImageIds.contains(id))
			{
			  	copyImageIds.remove(id);
			  	// Removal goes through the iterator so the ongoing iteration stays valid; each
			  	// removed photo then fires its own photoRemoved callback, unlike removePhotos.
			  	iter.remove();
			  	cleanupRemovedPhoto( pi,true );
			}			
		}
    }

    protected void addPhoto(PhotoInfo pi, boolean isNew, boolean callCb) {
        if (isGroup()) {
            pi.setRepository(mPhotoRepo);

            if (isNew) {
                // For a newly added group photo, the Callable supplies the extra "group_id" column
                // so the stored image row refers to this group's repository id.
                mRepo.updateObject("images", pi, new Callable<ContentValues>() {
                    @Override
                    public ContentValues call() throws Exception {
                        ContentValues values = new ContentValues();
                        values.put("group_id", getRepositoryId());
                        return values;
                    }
                });
            }
        }

        mPhotos.add(pi);

        if (callCb) {
            for (PhotoPageStateCallback cb : mCallbacks.getList()) {
                cb.photoAdded(this, pi);
            }
        }
    }

    private void cleanupRemovedPhoto( PhotoInfo pi,boolean callCb) {
        // Non-group states keep photos only in memory, so there is nothing to delete from the
        // repository.
        if (isGroup()) {
            mRepo.deleteObject("images", pi);
        }
        if (callCb) {
            for (PhotoPageStateCallback cb : mCallbacks.getList()) {
  		       cb.photoRemoved(this);
    	    }
        }
    }


    protected void removePhoto(PhotoInfo info, boolean callCb) {
        // Cleanup and callbacks happen only when the photo was actually present in the list.
        if (mPhotos.remove(info)) {
            cleanupRemovedPhoto(info,callCb);
        }
    }

    /**
     * Matches on photo id rather than on object identity, so a separately loaded PhotoInfo for the
     * same media item counts as present.
     */
    protected boolean photoExists(PhotoInfo pi) {
    	for (PhotoInfo otherPi : mPhotos) {
            long id = pi.getPhotoId();
            long otherId = otherPi.getPhotoId();
            if (id == otherId) {
                return true;
            }
    	}

        return false;
    }
 
    public abstract void addPhoto(PhotoInfo pi);

    public abstract void removePhoto(PhotoInfo info);

    /**
     * Only group states are emptied; for other states neither the repository nor the list is
     * touched, and no callbacks are sent.
     */
    public void removeAllPhotos() {
        if (isGroup()) {
            for (PhotoInfo pi : mPhotos) {
                mRepo.deleteObject("images", pi);
            }

            mPhotos.clear();
        }
    }

    private void sendModifyIntent() {
        long groupId = getRepositoryId();
        // A negative repository id means nothing is broadcast.
        if (groupId < 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.samsung.smcl.spbcommon.MODIFY_PHOTO");
    	intent.putExtra("com.samsung.smcl.spbcommon.GROUP_ID", groupId);

        intent.putExtra("com.samsung.smcl.spbcommon.GROUP_LABEL", mTitle);
        intent.putExtra("com.samsung.smcl.spbcommon.GROUP_COLOR", mColor);
        // the receiver needs the type, and the file of the first photo for the tile's picture
        intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE", "group");
        if (!mPhotos.isEmpty()) {
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_ID", mPhotos.get(0).getPhotoId());
            // The flag is true when any of the upper 32 bits of the photo id are set.
            intent.putExtra("com.samsung.smcl.spbcommon.IS_VIDEO", (mPhotos.get(0).getPhotoId() >> 32) != 0);
            MediaCollection media = PhotoManager.getInstance(null).getMedia();
            // The file path is found by turning the media id into a collection index with findId
            // and then reading the file name at that index.
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_PATH", media.getFileName(media.findId(mPhotos.get(0).getPhotoId())));
        }
        mCtx.sendBroadcast(intent);
    }

    /**
	 * @return the mBucket
	 */
	public Set<Long> getSelectionBucket() {
		// Returns the live set, so callers add and remove selected ids on it directly.
		return mBucket;
	}

    public void clearSelectionBucket() {
    	mBucket.clear();
    }
}
