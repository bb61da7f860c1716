/*
 * Tile info with a width and height in grid cells, both 1 by default; subclasses change them
 * through setSpan, and save and load persist them as x_span and y_span beside the superclass
 * values.
 */
package com.samsung.smcl.spblauncher;

import android.content.ContentValues;
import android.content.Context;

/**
 * Information about a tile with a configurable span
 */
public class SizedTileInfo extends TileInfo
{
    private int mXSpan = 1;
    private int mYSpan = 1;
    
    public SizedTileInfo(Context ctx, String prefix)
    {
        super(ctx, prefix);
    }

    @Override
    public int getXSpan()   { return(mXSpan); }
    @Override
    public int getYSpan()   { return(mYSpan); }

    protected void setSpan(int xSpan, int ySpan)    
    {
        mXSpan = xSpan;
        mYSpan = ySpan;
    }

    @Override
    public void save(ContentValues values)
    {
        super.save(values);
        values.put("x_span", mXSpan);
        values.put("y_span", mYSpan);
    }

    @Override
    public void load(ContentValues values)
    {
        super.load(values);
        // Both keys must be present: getAsInteger returns null for a missing key, and unboxing
        // that null throws NullPointerException.
        mXSpan = values.getAsInteger("x_span");
        mYSpan = values.getAsInteger("y_span");
    }

    @Override
    public SizedTileInfo clone() throws CloneNotSupportedException
    {
        return((SizedTileInfo)super.clone()); 
    }

}
