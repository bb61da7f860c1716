/*
 * Lets the all-apps slide animator transform each GroupView child at draw time. The constructor
 * enables static transformations so the framework calls getChildStaticTransformation for each
 * child. That call hands GroupView children to the lazily looked-up animator and returns false for
 * all others, leaving them untransformed. The context must be an Activity that contains
 * all_apps_view.
 */
package com.samsung.smcl.allapps;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.samsung.smcl.spblauncher.R;

public class GroupViewFrame extends FrameLayout {

    private Activity mContext;
    private AllAppsView.TouchSlideAnimator mTouchSlideAnimator;

    public GroupViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
        setStaticTransformationsEnabled(true);
    }

    public AllAppsView.TouchSlideAnimator getTouchSlideAnimator() {
        if(mTouchSlideAnimator == null) {
            AllAppsView allAppsView = (AllAppsView)mContext.findViewById(R.id.all_apps_view);
            mTouchSlideAnimator = allAppsView.getTouchSlideAnimator();
        }
        return mTouchSlideAnimator;
    }
    
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if(child instanceof GroupView) {
            GroupView groupView = (GroupView) child;
            return getTouchSlideAnimator().getGroupViewStaticTransformation(groupView, t);
        }
        return false;
    }
       
}
