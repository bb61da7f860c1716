/*
 * Indexed source of items, each giving a bitmap, a label and an intent for a given action.
 */
package com.samsung.smcl.spblauncher;

import android.content.Intent;
import android.graphics.Bitmap;

public interface Enumerator {

    public int getCount();

    public Bitmap getBitmap(int pos);

    public String getLabel(int pos);

    public Intent getIntent(int pos, String action);
}
