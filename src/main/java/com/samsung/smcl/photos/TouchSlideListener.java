/*
 * Callbacks fired when a touch slide begins, moves with a progress fraction, and finishes.
 */
package com.samsung.smcl.photos;

import android.view.View;

interface TouchSlideListener {
	public void touchSlideBegin(View newView, TouchSlideAnimator.TouchSlideAnimatorDirection direction);
	public void touchSlideMiddle(float delta);
	public void touchSlideFinish(boolean doneTransition);
}
