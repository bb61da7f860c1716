package com.samsung.smcl.spblauncher;

import android.view.View;

/**
 * This is a per-kind strategy registered with TileViewFactory. Only createView is required, and
 * the other hooks default to doing nothing. The methods are package-private, so overrides must
 * live in this package.
 */
abstract public class TileCreator {

    /**
     * Create a tile view based on given tile information.
     *
     * @param tileInfo specifies the tile information.
     *
     * @return tile view.
     */
    abstract View createView(TileInfo tileInfo);

    /**
     * Update view based on its corresponding tile information.
     *
     * @param tileView is the view to update.
     * @param tileInfo is the corresponding tile information.
     */
    void updateView(View tileView, TileInfo tileInfo) { }

    /**
     * Commit any pending changes to the given tile information.
     * This method allows the information to be configured before
     * being flagged as configured.
     *
     * @param tileInfo specifies the tile whose configuration is being
     *      committed.
     */
    void prepareConfigure(TileInfo tileInfo) { }

    /**
     * Cancel any pending changes to the given tile.
     * This method allows the information to be canceled before
     * being flagged as configured.
     *
     * @param tileInfo specifies the tile whose configuration is being
     *      canceled.
     */
    void cancelConfigure(TileInfo tileInfo) { }

    /**
     * Tells the creator that the tile associated with the given
     * info is going away, so it may release any unused resources.
     * 
     * @param tileInfo is the tile being removed.
     */
    void cleanup(TileInfo tileInfo) { }

}
