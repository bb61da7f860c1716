package com.samsung.smcl.allapps;

import com.samsung.smcl.spblauncher.AppInfo;

/**
 * Receives notifications about apps being added, updated and
 * removed from a page, and about changes of its title and color.
 */
public interface AppPageStateCallback {
    /**
     * Events come from AppPageState, after it changes its own list, layout and stored state.
     */
    public void appAdded(AppPageState pageState, AppInfo app);
    public void titleChanged(AppPageState pageState);
    public void colorChanged(AppPageState pageState, int color);
    public void appRemoved(AppPageState pageState, AppInfo app);
    public void appUpdated(AppPageState pageState, AppInfo app);
}
