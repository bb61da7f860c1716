/*
 * Holds a shortcut tile's launch URI, component, label and icon, and persists them through
 * ContentValues. save writes the URI under the "component" key, the label, and the icon as PNG
 * bytes; load reads them back and decodes the bitmap. getIntent rebuilds an Intent each time by
 * parsing the stored URI. Only the URI and component setters call saveNeeded.
 */
package com.samsung.smcl.spblauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * The info about the Shortcut tile
 */
class ShortcutInfo extends TileInfo
{
    /**
     * getIntent does not read this field; it parses mPackageURI instead.
     */
    Intent  shortcutIntent = null;
    private String mPackageURI;
    /**
     * Not written by save or read by load.
     */
    private ComponentName mCompName;
    private String mLabel;
    private Bitmap mBmp = null;

    public ShortcutInfo(Context ctx)
    {
        super(ctx, "shortcut");
    }

    public void setIntent(Intent i)
    {
    	shortcutIntent = i;
    }
    public void setPackageURI(String cn)
    {
        mPackageURI = cn;
        saveNeeded();
    }

    public String getPackageURI()
    {
        return(mPackageURI);
    }

    public void setComponent(ComponentName cn)
    {
        mCompName = cn;
        saveNeeded();
    }

    public ComponentName getComponent()
    {
        return(mCompName);
    }

    public void setLabel(String s)
    {
        mLabel = s;
    }

    public String getLabel()
    {
        return(mLabel);
    }

    public void setBitmap(Bitmap bmp)
    {
        mBmp = bmp;
    }

    @Override
    public Bitmap getBitmap()
    {
        return(mBmp);
    }

    /**
     * Any exception from parsing, including a null or malformed URI, is printed and null is
     * returned.
     */
    @Override
    public Intent getIntent()
    {
        Intent i = null;
        try { i = new Intent(Intent.parseUri(mPackageURI, 0)); }
        catch(Exception e) { e.printStackTrace(); }
        return(i);
    }

    @Override
    public void save(ContentValues values)
    {
        // Superclass values go in first; a null bitmap is stored as an explicit NULL rather than
        // left out.
        super.save(values);
        values.put("component", mPackageURI);
        values.put("label", mLabel);

        if (mBmp == null)
        {
            values.putNull("bitmap");
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the output.
        mBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[]  bitmapdata = stream.toByteArray();

        values.put("bitmap", bitmapdata);
    }

    @Override
    public void load(ContentValues values)
    {
        super.load(values);
        mPackageURI = values.getAsString("component");
        mLabel = values.getAsString("label");
        byte[]  bitmapdata = values.getAsByteArray("bitmap");
        // A null value gives a null bitmap, and decodeByteArray also returns null when the bytes
        // cannot be decoded.
        mBmp = (bitmapdata == null) ? null : BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
    }

    @Override
    public ShortcutInfo clone() throws CloneNotSupportedException
    {
        return((ShortcutInfo)super.clone());
    }
}
