/*
 * Describes one group box: its name, color, items, indexed icon bitmaps, edit flag and click
 * action. Implementations override `equals`, so comparisons go through it.
 */
package com.samsung.smcl.spbcommon.groupbar;

import android.content.Context;
import android.graphics.Bitmap;

public interface GroupBoxModel {
    public int size();
    public void setName(String name);
    public void setColor(int color);
    public String getName();
    public int getColor();
    public void addItem(GroupBoxItemModel item);
    public Bitmap getGroupBoxIconBitmapByIndex(int index);
    public void onClick(Context context);
    public boolean isEditable();
    @Override
    public boolean equals(Object o);
}
