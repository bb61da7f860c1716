/*
 * A RelativeLayout offering the two standard view constructors, whose onFinishInflate only defers
 * to the parent, so it behaves as a plain RelativeLayout.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewContent extends RelativeLayout {


	public ViewContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewContent(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
		
}
