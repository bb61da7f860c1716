/*
 * Ties a group box view to an AppPageState: setModel moves the page and layout callbacks from the
 * old model to the new one and tags the view with its model. Page events for this page redraw the
 * group icons, layout moves do so only when a moved tile sits in one of the first three positions,
 * and cancelled moves redraw and invalidate. setKiteDirty marks the application dirty when the
 * shared KiteState holds a GroupInfo with this page's repository id.
 */
package com.samsung.smcl.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spbcommon.groupbar.widget.GroupBoxView;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.GroupInfo;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.KiteState;
import com.samsung.smcl.spblauncher.TileInfo;

import java.util.List;

public class GroupBoxViewEx extends GroupBoxView {

    public GroupBoxViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setModel(GroupBoxModel pageState) {
        // The model is cast to AppPageState, so other model types throw ClassCastException; null
        // detaches and registers nothing.
        if (mPageState != null) {
            ((AppPageState) mPageState).removeCallback(mAppPageStateCallback);
            ((AppPageState) mPageState).getLayout().removeCallback(mAppPageLayoutCallback);
        }
        mPageState = pageState;
        setTag(mPageState);

        if (mPageState != null) {
            ((AppPageState) mPageState).addCallback(mAppPageStateCallback);
            ((AppPageState) mPageState).getLayout().addCallback(mAppPageLayoutCallback);
        }
    }

    AppPageLayout.Callback mAppPageLayoutCallback = new AppPageLayout.Callback() {
        @Override
        public void tilesMoved(final List<AppInfo> movedInfos) {
            boolean needToRedrawGroupIcons = false;
            // if any appInfo's x-axis value less than three,
            // it's probably affected to the top 3 apps in group icon
            for (AppInfo appInfo : movedInfos) {
                // Stops at the first hit, so one batch of moves triggers at most one update.
                if (appInfo.getXPosition() < 3) {
                    needToRedrawGroupIcons = true;
                    break;
                }
            }
            if (needToRedrawGroupIcons) {
                updateGroupIcons();
            }
        }

        @Override
        public void cancelTilesMoved() {
            // the layout changes were discarded,
            // so restore the drawing to what it was before
            drawGroupIcons();
            invalidate();
        }
    };

    private AppPageStateCallback mAppPageStateCallback =
        new AppPageStateCallback() {
            @Override
            public void appAdded(AppPageState page, AppInfo app) {
                // Events for other pages are ignored, since the callback only acts when the page
                // is this view's model.
                if (page == mPageState) {
                    repaint();
                }
            }

            @Override
            public void appRemoved(AppPageState page, AppInfo app) {
                if (page == mPageState) {
                    updateGroupIcons();
                }
            }

            @Override
            public void appUpdated(AppPageState page, AppInfo app) {
                if (page == mPageState) {
                    updateGroupIcons();
                }
            }

            @Override
            public void titleChanged(AppPageState page) {
            }

            @Override
            public void colorChanged(AppPageState page, int newColor) {
                if (page == mPageState) {
                    updateGroupIcons();
                }
            }
        };

    /**
     * Returns true at the first matching group; the application context must be a KiteApp.
     */
    @Override
    public boolean setKiteDirty() {
        boolean isKiteDirty = false;
        final List<TileInfo> tiles = KiteState.getInstance().getTiles();
        for (TileInfo tile : tiles) {
            if (tile instanceof GroupInfo &&
                    ((AppPageState) mPageState).getRepositoryId() == ((GroupInfo) tile).getGroupId()) {
                isKiteDirty = true;
                ((KiteApp) getContext().getApplicationContext()).setDirty(true);
                break;
            }
        }

        return isKiteDirty;
    }
}
