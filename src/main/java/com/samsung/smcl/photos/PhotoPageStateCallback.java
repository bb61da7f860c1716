/*
 * Listener for changes to a PhotoPageState: title, color, and photos added, updated or removed.
 */
package com.samsung.smcl.photos;

import com.samsung.smcl.spblauncher.PhotoInfo;

public interface PhotoPageStateCallback {
	public void titleChanged(PhotoPageState photoPageState);

	public void colorChanged(PhotoPageState photoPageState, int color);

	public void photoAdded(PhotoPageState photoPageState, PhotoInfo pi);

    public void photoUpdated(PhotoPageState photoPageState, PhotoInfo pi);

    public void photoRemoved(PhotoPageState pageSet);
}
