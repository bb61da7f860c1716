/*
 * Plain frame layout type that KiteGuideImageFrame picks out by instanceof for its
 * transformations.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KiteGuideImageItem extends FrameLayout {

	
	public KiteGuideImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
