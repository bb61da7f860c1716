/*
 * Repository contract: one save operation, with ids keyed by BaseColumns._ID.
 */
package com.samsung.smcl.spblauncher;

import android.provider.BaseColumns;

public interface ObjectRepository {
	final static String ID_FIELD = BaseColumns._ID;

	void save(PersistentObject obj);
}
