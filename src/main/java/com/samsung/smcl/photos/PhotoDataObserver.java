/*
 * A DataSetObserver subclass that adds nothing, so its callbacks are the inherited empty ones.
 */
package com.samsung.smcl.photos;

import android.database.DataSetObserver;

public class PhotoDataObserver extends DataSetObserver {
}
