/*
 * Creates and refreshes views for shortcut tiles, inflating the app icon layout and filling its
 * icon and label from a ShortcutInfo.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The Application Tile
 */
public class ShortCutTileCreator extends TileCreator
{
    private final Context mCtx;
    private final LayoutInflater    mInflater;

    public ShortCutTileCreator(Context ctx)
    {
        mCtx = ctx;
        mInflater = (LayoutInflater) mCtx.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null unless the shortcut has a bitmap and a non-null, non-empty label.
     */
    @Override
    View createView(final TileInfo vi)
    {
        View result = null;
        final ShortcutInfo app = (ShortcutInfo)vi;
        if(app.getBitmap() != null && app.getLabel() != null && !(app.getLabel().equalsIgnoreCase("")))
        {
            result = mInflater.inflate
                (R.layout.app_icon_view, null);
            populateView(result, app);

            // Creating a drawing cache
            result.setDrawingCacheEnabled(true);
        }
        
        return result;
    }

    /**
     * Unlike createView, no bitmap or label check is made here.
     */
    @Override
    void updateView(View result, TileInfo vi)
    {
        final ShortcutInfo app = (ShortcutInfo)vi;
        populateView(result, app);
    }

    private void populateView(View tile, ShortcutInfo si)
    {
        final ImageView icon =
            (ImageView)tile.findViewById(R.id.app_tile_icon);
        // The icon is replaced only when a bitmap exists, so a reused view keeps its previous icon
        // otherwise.
        if(si.getBitmap() != null)
            icon.setImageBitmap(si.getBitmap());

        final TextView label =
            (TextView)tile.findViewById(R.id.app_tile_label);
        label.setText(si.getLabel());
    }
}
