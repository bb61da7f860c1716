package com.samsung.smcl.spblauncher;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a single shared registry keyed by tile kind, with one creator per kind. For an
 * unregistered kind, createView returns null and the other calls do nothing.
 */
public class TileViewFactory {
    //----------------------------------------------------------------------
    private static TileViewFactory mInstance = new TileViewFactory();

    //----------------------------------------------------------------------
    private Map<String, TileCreator> mCreators = new HashMap<String, TileCreator>();

    /**
     * Accessor to singleton's instance.
     *
     * @return instance.
     */
    public static TileViewFactory getInstance() {
        return(mInstance);
    }

    /**
     * Register a creator object for a particular kind of tile view.
     *
     * @param kind is the type being registered.
     * @param creator is the creator associated with that type.
     */
    public void addCreator(String kind, TileCreator creator) {
        // Registering a kind again replaces its earlier creator.
        mCreators.put(kind, creator);
    }

    /**
     * Unregister a creator object for a particular kind of tile view.
     *
     * @param kind is the type being unregistered.
     */
    public void removeCreator(String kind) {
        mCreators.remove(kind);
    }

    /**
     * Create a new tile view.
     *
     * @param tileInfo specifies the type and other information related to
     * the tile.
     *
     * @return handle to newly created view.
     */
    public View createView(TileInfo tileInfo) {
        TileCreator creator = mCreators.get(tileInfo.getKind());
        // Callers must handle null for a kind with no creator.
        return((creator == null) ? null : creator.createView(tileInfo));
    }

    /**
     * Update the view based on its tile information.
     *
     * @param tileView is the view that needs to be updated.
     * @param tileInfo specifies the accompanying tile information.
     */
    public void updateView(View tileView, TileInfo tileInfo) {
        // An unregistered kind makes this call a no-op.
        TileCreator creator = mCreators.get(tileInfo.getKind());
        if (creator != null) {
            creator.updateView(tileView, tileInfo);
        }
    }

    /**
     * Commit any pending changes to the given tile.
     * This method allows the changes to be configured before
     * being flagged as configured.
     *
     * @param tileInfo specifies the tile whose configuration is being
     *      committed.
     */
    public void prepareConfigure(TileInfo tileInfo) {
        TileCreator creator = mCreators.get(tileInfo.getKind());
        if (creator != null) {
            creator.prepareConfigure(tileInfo);
        }
    }

    /**
     * Cancel any pending changes to the given tile.
     * This method allows the information to be canceled before
     * being flagged as configured.
     *
     * @param tileInfo specifies the tile whose configuration is being
     *      canceled.
     */
    public void cancelConfigure(TileInfo tileInfo) {
        TileCreator creator = mCreators.get(tileInfo.getKind());
        if (creator != null) {
            creator.cancelConfigure(tileInfo);
        }
    }

    /**
     * Tells a creator that the tile associated with the given
     * info is going away, so it may release any unused resources.
     *
     * @param tileInfo is the tile being removed.
     */
    public void cleanup(TileInfo tileInfo) {
        TileCreator creator = mCreators.get(tileInfo.getKind());
        if (creator != null) {
            creator.cleanup(tileInfo);
        }
        
    }
}
