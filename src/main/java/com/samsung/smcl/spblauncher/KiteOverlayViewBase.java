package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.smcl.allapps.AllAppsKiteOverlayView;

/**
 * The overlay a screen other than the Kite shows while a drag is in progress, to send the dropped
 * item to the Kite. The view itself (show and hide animations, tint, close animation) is the all
 * apps overlay's; a subclass gives its own acceptDrop and onDrop.
 */
public abstract class KiteOverlayViewBase extends AllAppsKiteOverlayView {

	public KiteOverlayViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
