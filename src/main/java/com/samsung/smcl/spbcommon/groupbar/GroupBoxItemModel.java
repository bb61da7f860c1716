/*
 * A single entry in a group box, which supplies only its bitmap.
 */
package com.samsung.smcl.spbcommon.groupbar;

import android.graphics.Bitmap;

public interface GroupBoxItemModel {
    public Bitmap getBitmap();
}
