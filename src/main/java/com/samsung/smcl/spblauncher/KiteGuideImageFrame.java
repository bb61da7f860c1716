/*
 * Relative layout whose KiteGuideImageItem children get their static transformation from the
 * hosting KiteGuideActivity's touch-slide animator; other children get none. The context must be
 * that activity.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class KiteGuideImageFrame extends RelativeLayout {

	private KiteGuideActivity.TouchSlideAnimator mTouchSlideAnimator;
	private Activity mContext;
	
	public KiteGuideImageFrame(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		// Required for getChildStaticTransformation to be called.
		setStaticTransformationsEnabled(true);
	}

	public KiteGuideActivity.TouchSlideAnimator getTouchSlideAnimator() {
		// Fetched once from the activity on first use.
		if (mTouchSlideAnimator == null) {
			KiteGuideActivity a = (KiteGuideActivity) mContext;
			mTouchSlideAnimator = a.getTouchSlideAnimator();
		}
		return mTouchSlideAnimator;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		if (child instanceof KiteGuideImageItem) {
			return getTouchSlideAnimator().getStaticTransformation((KiteGuideImageItem)child, t); 
		}
		return false;
	}

}
