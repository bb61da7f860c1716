package com.samsung.smcl.spblauncher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;

public class TileInfo extends PersistentObject implements Cloneable, GroupBoxItemModel {
    //----------------------------------------------------------------------
    private final Context mCtx;
    private final String mKind;
    private int mXPos = 0;
    private int mYPos = 0;
    /**
     * This starts false, is set by setConfigureNeeded, and is cleared by markConfigured.
     */
    private boolean mConfigNeeded;

    //----------------------------------------------------------------------
    /**
     * @param ctx is the Context.
     * @param kind is the KindType for this tile.
     */
    public TileInfo(Context ctx, String kind) {
        mCtx  = ctx;
        mKind = kind;
    }
    
    /**
     * @return kind type for this tile.
     */
    public String getKind() { return mKind; }

    /**
     * Set the position of this tile relative origin and notify
     * interested parties the data is dirty.
     *
     * @param xPos is the position along the X axis.
     * @param yPos is the position along the Y axis.
     */
    public void setPosition(int xPos, int yPos) {
        mXPos = xPos;
        mYPos = yPos;
        // Unlike setTransientPosition, this flags the object as needing a save.
        saveNeeded();
    }
    
    @Override
    public Bitmap getBitmap() { return null;}

    /**
     * Set the position of this tile relative origin.  Don't notify interested
     * parties the data is dirty.
     *
     * @param xPos is the position along the X axis.
     * @param yPos is the position along the Y axis.
     */
    public void setTransientPosition(int xPos, int yPos) {
        mXPos = xPos;
        mYPos = yPos;
    }

    /**
     * @return tile's x position relative origin.
     */
    public int getXPosition() { return mXPos; }

    /**
     * @return tile's y position relative origin.
     */
    public int getYPosition() { return mYPos; }    
    
    /**
     * Every tile covers one cell in each direction unless a subclass overrides the span.
     */
    public int getXSpan() {
        return  1;
    }
    
    public int getYSpan() {
        return  1;
    }
    public Intent getIntent() {
        return(null);
    }

    /**
     * @return true if this tile needs to be configured because
     * it was just added.
     */
    public boolean isConfigureNeeded() { return(mConfigNeeded); }

    /**
     * @return configure intent.
     */
    public Intent getConfigureIntent() { return(null); }

    /**
     * Mark that the configuration for this tile have been satisfied.
     */
    public void markConfigured() { mConfigNeeded = false; }

    /**
     * @return true if this tile represents the same as another; false
     * otherwise.
     */
    public boolean isDuplicateOf(TileInfo otherTile) { return(false); }
    
    //----------------------------------------------------------------------
    @Override
    public void save(ContentValues values) {
        super.save(values);
        values.put("x_pos", mXPos);
        values.put("y_pos", mYPos);
        // The kind is written but not read back by load(). mKind is final, so a loader must
        // construct the tile with the right kind before calling load().
        values.put("kind", mKind);
    }
    
    @Override
    public void load(ContentValues values) {
        super.load(values);
        // getAsInteger returns null for a missing key, and unboxing it throws
        // NullPointerException. Stored rows must therefore hold both positions.
        mXPos = values.getAsInteger("x_pos");
        mYPos = values.getAsInteger("y_pos");
    }
    
    @Override 
    public TileInfo clone() throws CloneNotSupportedException {
        return(TileInfo)(super.clone());
    }

    //----------------------------------------------------------------------
    protected Context getContext() {
        return(mCtx);
    }

    protected void setConfigureNeeded() {
        mConfigNeeded = true;
    }
}
