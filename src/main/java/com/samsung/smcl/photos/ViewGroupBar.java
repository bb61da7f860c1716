/*
 * A horizontal bar of group boxes for the photo pages, set up by overriding ScrollableViewGroup's
 * configuration hooks. Its model and callback registration both go to the AllPhotosState
 * singleton, and its boxes come from ViewGroupBox.createFromGroupBoxModel. GroupBoxInfoWrapper
 * presents a PhotoPageState as a GroupBoxModel by reading through to the page. The base class's
 * postConstructionInitialize is posted rather than called, so it runs after construction returns.
 * A box counts as selected when its model is the selected page.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.samsung.smcl.spbcommon.groupbar.GroupBarModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBarStateCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spbcommon.groupbar.widget.AbsScrollableView;
import com.samsung.smcl.spbcommon.groupbar.widget.GroupBarHorizontalScrollView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableViewGroup;
import com.samsung.smcl.spblauncher.AppLauncherActivity;

public class ViewGroupBar extends ScrollableViewGroup {

	/**
	 * A no-arg Handler, bound to the Looper of the constructing thread.
	 */
	Handler mH = new Handler();
	private Context mContext;

	public ViewGroupBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The application context, passed on to every box this bar creates.
		mContext = context.getApplicationContext();
		// Photos opened without All Apps in the process still needs a GroupBarApp for the group
		// settings; All Apps' own, when there is one, is kept.
		if (groupBarApp == null) {
			groupBarApp = new AppLauncherActivity();
		}
		
		// Runs on a later pass of the looper, after this constructor and the inflation that called
		// it have returned.
		mH.post(new Runnable() {
			@Override
			public void run() {
				ViewGroupBar.super.postConstructionInitialize(); 
			}
		});
	}

	public static class GroupBoxInfoWrapper implements GroupBoxModel {
		PhotoPageState mPageState;

		GroupBoxInfoWrapper(PhotoPageState pageState) {
			mPageState = pageState;
		}

		@Override
		public String getName() {
			return mPageState.getTitle();
		}

		@Override
		public void setName(String name) {
			mPageState.setTitle(name);
		}
		
        public String getTitle() {
			return mPageState.getTitle();
		}

		@Override
		public int getColor() {
			// White for an empty page or a non-group page, whatever color the page holds;
			// otherwise the page's own color.
			int color = mPageState.getColor();
			if (0 == mPageState.getPhotos().size() || !mPageState.isGroup())
				color = 0xffffffff;

			return color;
		}

		@Override
		public void setColor(int color) {
			mPageState.setColor(color);
		}

		/**
		 * Equal to a wrapper of the same page instance, or to that page itself (the model a group
		 * box holds).
		 */
		@Override
		public boolean equals(Object obj) {
			// Reference comparison only, so wrappers of two distinct page objects never match.
			return mPageState == (obj instanceof GroupBoxInfoWrapper ? ((GroupBoxInfoWrapper) obj).mPageState : obj);
		}
		
		
		@Override
		public boolean isEditable(){
			return mPageState.isGroup();
		}
		
		
		public Bitmap getGroupBoxIconBitmapByIndex(int index) {
			return (null != mPageState) ? mPageState
					.getGroupBoxIconBitmapByIndex(index) : null;
		}
		
		@Override
		public void onClick(Context context) {
			mPageState.onClick(context);
		}
		
		@Override
		public int size() {
			return mPageState.size();
		}
		
		public int getItemCount() {
			return mPageState.size();
		}
		
		@Override
		public void addItem(GroupBoxItemModel item) {
			mPageState.addItem(item);
		}
	}

	
	@Override
	protected ScrollRotationConfiguration getScrollRotationConfiguration() {
		return  ScrollRotationConfiguration.SCROLL_ROTATION_DISABLED;
	}

	@Override
	protected ScrollSpacingConfiguration getScrollSpacingConfiguration() {
		return ScrollSpacingConfiguration.EQUAL_SPACING_ENABLED;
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
	protected int getEmptyPlaceHoldersCount() {
		// This class returns SCROLL_BACK, so the count is 5 when the display is strictly taller
		// than wide and 7 otherwise. The 3 and 5 branches apply only if that hook changes.
		int lEmptyPlaceHolderCount = 0;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();

		if (dm.heightPixels > dm.widthPixels)
			lEmptyPlaceHolderCount = (getSpringEffectConfiguration() == SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK) ? 5 : 3;
		else
			lEmptyPlaceHolderCount = (getSpringEffectConfiguration() == SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK) ? 7: 5;
		
		return lEmptyPlaceHolderCount;
	}

	@Override
	protected int getChildWidth() {
		// Fixed values, not scaled by display metrics in this code.
		return 68;
	}

	@Override
	protected int getChildHeight() {
		return 68;
	}

	@Override
	protected int getChildDrawingAreaWidth() {
		return 63;
	}

	@Override
	protected double getScaleDeflatedMax() {
		// Scales are target sizes over the 63 drawing width: 52/63 is about 0.83 here, and below
		// 44/63 is about 0.70, 62/63 about 0.98 and 34/63 about 0.54.
		final double SCALE_DEFLATED_MAX = 52.0f / getChildDrawingAreaWidth();
		return SCALE_DEFLATED_MAX;
	}

	@Override
	protected double getScaleDeflatedMin() {
		final double SCALE_DEFLATED_MIN = 44.0f / getChildDrawingAreaWidth();
		return SCALE_DEFLATED_MIN;
	}

	@Override
	protected double getScaleInflatedMax() {
		final double SCALE_INFLATED_MAX = 62.0f / getChildDrawingAreaWidth();
		return SCALE_INFLATED_MAX;
	}

	@Override
	protected double getScaleInflatedMin() {
		final double SCALE_INFLATED_MIN = 34.0f / getChildDrawingAreaWidth();
		return SCALE_INFLATED_MIN;
	}

	@Override
	protected int getTouchTimeoutToDeflate() {
		return 0;
	}
	
    
    @Override
    protected boolean isSelected(AbsScrollableView child)
    {
    	boolean selected = false;
    	
    	if(child instanceof ViewGroupBox)
    	{
    		ViewGroupBox boxView = (ViewGroupBox) child;
	    	// Reference comparison, true only when the box's model is the selected page object
	    	// itself.
	    	selected = boxView.getModel() == AllPhotosState.getInstance().getSelectedPage();
    	}
    	
    	return selected;
    }
    
    @Override
	protected ScrollableView createFromGroupBoxModel(GroupBoxModel groupBoxModel) {
    	// CAUTION 
    	// this method should make scrollabe-view and set the model(groupboxmodel) during call that method
    	ScrollableView ret = ViewGroupBox.createFromGroupBoxModel(mContext,groupBoxModel);
		return ret;
	}
    
    

	@Override
	protected void registerCallback(GroupBarStateCallback callback) {
		// The registration lives on the process-wide singleton, so it outlasts this view unless
		// removed.
		AllPhotosState.getInstance().addCallback(callback);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bar of a closed or re-inflated screen stops hearing about groups.
		AllPhotosState.getInstance().removeCallback(mChildStateListener);
	}

	@Override
	protected GroupBarModel getGroupBarModel() {
		return AllPhotosState.getInstance();
	}

	@Override
	protected GroupBarHorizontalScrollView getHorizontalScrollView() {
		// The cast fails unless the parent is a GroupBarHorizontalScrollView.
		return (GroupBarHorizontalScrollView) getParent();
	}



}
