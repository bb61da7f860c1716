/*
 * Declares the app-level hooks the group bar queries: per-context feature switches, the next group
 * box color, and the shared model.
 */
package com.samsung.smcl.spbcommon.groupbar;

import android.content.Context;

public interface GroupBarApp {
    public boolean isGroupIconsEnabled(Context context);
    public boolean isGroupAnimEnabled(Context context);
    
    public int getNextGroupBoxColor();
    public GroupBarModel getGroupBarModel();
}
