/*
 * Concrete group bar that fixes the settings its ScrollableViewGroup base reads through overridden
 * getters: no scroll rotation, dashed placeholders, a scroll-back spring, locked dash scaling and
 * the GroupBoxView sizes. Child views are built from GroupBoxModel entries, selection is read from
 * the group bar model, and drops go to the base class and then to the model. Setup after
 * construction is posted to a Handler, so it runs on a later message loop turn, after the
 * constructor has returned.
 */
package com.samsung.smcl.spbcommon.groupbar.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.samsung.smcl.spbcommon.groupbar.GroupBarModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBarStateCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spblauncher.KiteApp;

/**
 * Group bar built from fixed settings: the scroll behaviour, placeholder counts, child sizes and
 * scale ranges; equal spacing and the smallest inflated scale come from KiteApp's group tuning.
 */
public class GroupBarView extends ScrollableViewGroup {

	private Context mContext;

	
	public GroupBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// mH is already set here, because field initializers run after super returns and before
		// the constructor body.
		mH.post(new Runnable() {
			public void run() {
				GroupBarView.super.postConstructionInitialize();
			}
		});
	}
	
    @Override
    protected ScrollRotationConfiguration getScrollRotationConfiguration() {
        return ScrollRotationConfiguration.SCROLL_ROTATION_DISABLED;
    }

    @Override
    protected ScrollSpacingConfiguration getScrollSpacingConfiguration() {
        return KiteApp.isGroupIconEqualSpacingEnabled() ? ScrollSpacingConfiguration.EQUAL_SPACING_ENABLED : ScrollSpacingConfiguration.EQUAL_SPACING_DISABLED;
    }

    @Override
    protected PlaceHolderConfiguration getPlaceHolderConfiguration() {
        return PlaceHolderConfiguration.PLACE_HOLDER_DASHES_ENABLED;
    }	
	
	@Override
	protected SpringEffectConfiguration getSpringEffectConfiguration() {
		return SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK;
	}

	@Override
	protected DashScalingConfiguration getDashScalingConfiguration() {
		return DashScalingConfiguration.DASH_SCALING_LOCKED;
	}

	@Override
	protected int getEmptyPlaceHoldersCount(boolean mPortraitMode) {
		// With the spring effect fixed to scroll back, portrait gives 5 and landscape 7; the
		// values 3 and 5 apply only under other spring configurations.
		int mEmptyPlaceHoldersOnThisOrientation;
		if (mPortraitMode == true) {
			if (getSpringEffectConfiguration() == SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK) {
				mEmptyPlaceHoldersOnThisOrientation = 5;
	    	} else {
	    		mEmptyPlaceHoldersOnThisOrientation = 3;
	    	}
	    } else {
			if (getSpringEffectConfiguration() == SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK) {
				mEmptyPlaceHoldersOnThisOrientation = 7;
	    	} else {
	    		mEmptyPlaceHoldersOnThisOrientation = 5;
	    	}
	    }
		return mEmptyPlaceHoldersOnThisOrientation;
	}

	@Override
	protected int getChildWidth() {
		return GroupBoxView.GROUP_BOX_GUIDE_BOX_WIDTH;
	}
	
	@Override
	protected int getChildHeight() {
		return GroupBoxView.GROUP_BOX_GUIDE_BOX_HEIGHT;
	}
	
	@Override
	protected int getChildDrawingAreaWidth() {
		return GroupBoxView.GROUP_BOX_DRAWING_AREA_WIDTH;
	}
	
	@Override
	protected double getScaleDeflatedMax() {
		return 1.05;
	}

	@Override
	protected double getScaleDeflatedMin() {
		return 0.88;
	}

	@Override
	protected double getScaleInflatedMax() {
		return 1.05;
	}

	@Override
	protected double getScaleInflatedMin() {
		// When scaling is off this equals the inflated maximum of 1.05, so the scale of inflated
		// children does not vary.
		return KiteApp.isGroupIconScalingEnabled() ? KiteApp.getGroupIconScalingValue() : getScaleInflatedMax();
	}

	@Override
	protected int getTouchTimeoutToDeflate() {
		return 0;
	}

	@Override
	protected GroupBarModel getGroupBarModel() {
		return groupBarApp.getGroupBarModel();
	}

	@Override
	protected boolean isSelected(AbsScrollableView v) {
		boolean isChecked = false;
		if (v instanceof GroupBoxView) {
			GroupBoxView b = (GroupBoxView)v;
			// Reference comparison: a box is selected only if it holds the very model object the
			// group bar model has selected.
			if (b.getModel() == getGroupBarModel().getSelectedGroupBoxModel()) {
				isChecked = true;
			}
		}
		return isChecked;
	}

	@Override
	protected ScrollableView createFromGroupBoxModel(GroupBoxModel childInfo) {
		ScrollableView gbv = GroupBoxView.createFromGroupBoxModel(mContext, childInfo);
		return gbv;
	}

	@Override
	protected void registerCallback(GroupBarStateCallback callback) {
		getGroupBarModel().registerCallback(callback);
	}

	protected void resetCallback() {
		getGroupBarModel().resetCallback();
	}

	@Override
	protected GroupBarHorizontalScrollView getHorizontalScrollView() {
		// Casts the parent, so this view must sit directly inside a GroupBarHorizontalScrollView.
		return (GroupBarHorizontalScrollView)getParent();
	}

	Handler mH = new Handler();
	@Override
	public	GroupBoxModel notifyOnDrop(ScrollableView v, GroupBoxItemModel b) {
		// The base class handles the drop first. Its result is discarded, and the group box from
		// the model is returned.
		super.notifyOnDrop(v, b);
		return getGroupBarModel().notifyOnDrop(v, b);
	}
	
}
