/*
 * Listener told when PhotoSets rebuilds after its media data changed.
 */
package com.samsung.smcl.photos;

public interface PhotoSetCallback {
	void photoDataChanged ();
}
