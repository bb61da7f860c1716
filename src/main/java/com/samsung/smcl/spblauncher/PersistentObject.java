package com.samsung.smcl.spblauncher;

import android.content.ContentValues;
import android.provider.BaseColumns;

/**
 * A change made before a repository is attached is remembered and saved as soon as one is set.
 */
public abstract class PersistentObject {
    /* The repository associated with this object.  If null, it
     * signals it has not been added to a repository yet. */
    private ObjectRepository mRepo;

    /* The id of this object in the repository */
    private long mRepoId = -1;

    /* Set when a save is needed to the repository */
    private boolean mSaveNeeded;

    /* Associates a repository with this object */
    public final void setRepository(ObjectRepository repository) {
        mRepo = repository;
        // Setting a null repository keeps the pending save for a later call.
        if (mSaveNeeded && null != mRepo) {
            mRepo.save(this);
            mSaveNeeded = false;
        }
    }

    public final void setRepositoryId(long id) {
        mRepoId = id;

    }

    public final long getRepositoryId() {
        return mRepoId;
    }

    public void save(ContentValues values) {
    }

    public void load(ContentValues values) {
        // values must contain _ID; a missing value throws when unboxed.
        mRepoId = values.getAsLong(BaseColumns._ID);
    }

    /* Provides a shallow copy of this object for duplication */
    @Override
    public PersistentObject clone() throws CloneNotSupportedException {
        // Only TileInfo subclasses can be cloned; any other subclass throws ClassCastException.
        // The copy gets id -1 and a pending save, so it is not taken for the original's row.
        PersistentObject nObj = (TileInfo)super.clone();
        nObj.mRepoId = -1;
        nObj.mSaveNeeded = true;
        return nObj;
    }

    protected void saveNeeded() {
        // With a repository attached, every call saves at once.
        if (null == mRepo) {
            mSaveNeeded = true;
        } else {
            mRepo.save(this);
        }
    }
}
