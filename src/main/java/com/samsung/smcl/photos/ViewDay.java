/*
 * A RelativeLayout that keeps its constructor's Context in mContext and otherwise leaves inflation
 * handling to the parent unchanged.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewDay extends RelativeLayout {
	
	Context mContext;
	
    public ViewDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ViewDay(Context context) {
        super(context);
        mContext = context;
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
