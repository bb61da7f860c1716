/*
 * A launcher tile that points at one activity by component name. It stores that name on save and
 * load, builds its launch intent from it, and fetches its label and icon from the shared
 * AppEnumerator the first time either is asked for.
 */
package com.samsung.smcl.spblauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.samsung.smcl.allapps.AppGroupDefaultApp;

public class AppInfo
    extends TileInfo
{
    public AppInfo(Context ctx)
    {
        super(ctx, "app");
    }

    /**
     * Marks the tile for saving, since the component is what save writes out.
     */
    public void setComponent(ComponentName compName)
    {
        mCompName = compName;
        saveNeeded();
    }

    public ComponentName getComponent()
    {
        return mCompName;
    }

    public void setLabel(String label)
    {
        mLabel = label;
    }

    /**
     * A null label means nothing has been loaded yet. Loading always leaves a non-null label, at
     * least the empty string, so the lookup runs once.
     */
    public String getLabel()
    {
        if (mLabel == null) {
            loadLabelAndBitmap();
        }
        return mLabel;
    }

    public void setBitmap(Bitmap bmp)
    {
        mBmp = bmp;
    }

    @Override
    public Bitmap getBitmap()
    {
        // The label, not the bitmap, decides whether loading has run, so a missing icon stays null
        // without repeated lookups.
        if (mLabel == null) {
            loadLabelAndBitmap();
        }
        return mBmp;
    }

    /**
     * Returns false only when loading ran here, found no icon, and no replacement component was
     * available. It returns true when the label was already loaded.
     */
    public boolean preloadLabelAndBitmap()
    {
        boolean result = true;
        if (mLabel == null) {
            result = loadLabelAndBitmap();
        }
        return result;
    }

    @Override
    public Intent getIntent()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(mCompName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public boolean isDuplicateOf(TileInfo otherTile)
    {
        boolean result = false;

        // If other tile is the same class and has the same component, then it's a duplicate.
        if (otherTile.getClass() == AppInfo.class) {
            AppInfo other = (AppInfo)otherTile;
            result = mCompName.equals(other.mCompName);
        }
        return result;
    }

    @Override
    public void save(ContentValues values)
    {
        super.save(values);
        // The short flattened form, which load turns back into a ComponentName.
        values.put("component", mCompName.flattenToShortString());
    }

    @Override
    public void load(ContentValues values)
    {
        super.load(values);
        mCompName = ComponentName.unflattenFromString(values.getAsString("component"));
    }

    @Override
    public AppInfo clone() throws CloneNotSupportedException
    {
        AppInfo info = (AppInfo)super.clone();
        return info;
    }

    private void loadLabelAndBitmapImpl() {
        int appIdx = 0;
        AppEnumerator enumer = AppEnumerator.getInstance();
        // A component that is no longer listed leaves the label and bitmap untouched.
        if ((appIdx = enumer.findByComponent(mCompName)) >= 0) {
            mLabel = enumer.getLabel(appIdx);
            mBmp = enumer.getBitmap(appIdx);
        }
        if (mLabel == null) {
            mLabel = "";
        }
    }

    private boolean loadLabelAndBitmap()
    {
        boolean result = true;
        loadLabelAndBitmapImpl();
        // Without an icon, a default-app entry for this component may supply a system component.
        // The tile is then pointed at it (which marks it for saving) and the lookup repeats. The
        // result stays true even if that second lookup finds no icon.
        if (mBmp == null) {
            AppGroupDefaultApp app = AppGroupDefaultApp.getApp(mCompName);
            if (app != null) {
                ComponentName newCompName = app.getSystemComponent();
                if (newCompName != null) {
                    setComponent(newCompName);
                    loadLabelAndBitmapImpl();
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    private String mLabel;
    private Bitmap mBmp;
    private ComponentName mCompName;
}
