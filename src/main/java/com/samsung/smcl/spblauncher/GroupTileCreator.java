/*
 * Builds and refreshes the views for group tiles, with createView and updateView both filling the
 * view through populateView. The icon depends on the all-apps state. When group icons are enabled
 * in the app and a page with this group's repository id exists, a new ARGB bitmap the size of the
 * page-colored box is made, and GroupBoxView draws the page's icons into it. Otherwise the icon is
 * just the low-intensity box for the group's own stored color.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smcl.allapps.AllAppsState;
import com.samsung.smcl.allapps.AppPageState;
import com.samsung.smcl.spbcommon.groupbar.widget.GroupBoxView;

public class GroupTileCreator extends TileCreator {

	private final LayoutInflater mInflater;

	private final Context mCtx;
	
	GroupBoxView.Bitmaps mGroupBoxBitmaps;
	
	public GroupTileCreator(Context ctx) {
		mCtx = ctx;
		mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupBoxBitmaps = new GroupBoxView.Bitmaps(ctx);
	}

	@Override
	View createView(TileInfo tile) {
		GroupInfo group = (GroupInfo)tile;
		View view = mInflater.inflate(R.layout.kite_group_tile, null);
		populateView(view, group);
		view.setDrawingCacheEnabled(true);
		return view;
	}

	@Override
	void updateView(View view, TileInfo tile) {
		populateView(view, (GroupInfo)tile);
	}

	private void populateView(View view, GroupInfo group) {
		
		AppPageState pageState = null;
		
		// A negative group id skips the lookup, so pageState stays null and the plain color box is
		// used.
		if(group.getGroupId() >= 0 ) {
			AllAppsState all_apps_state = AllAppsState.getInstance();  
			// The first page whose repository id matches wins.
			for(AppPageState page_state : all_apps_state.getPages()) {				
				if(page_state.getRepositoryId() == group.getGroupId()) {
					pageState = page_state;
					break;
				}
			}
		}
		
		Bitmap bmpWithTransparency = null;

		KiteApp appContext = (KiteApp)mCtx.getApplicationContext();
		
		if(appContext.isGroupIconsEnabled() && (pageState != null) ) {
			// This uses the page's color, not the color saved on the group.
			Bitmap groupColorBox = mGroupBoxBitmaps.getLowIntensityBitmapFromColor(pageState.getColor(), true);
			
			bmpWithTransparency = Bitmap.createBitmap(groupColorBox.getWidth(), groupColorBox.getHeight(), Bitmap.Config.ARGB_8888);

			GroupBoxView.prepareGroupIconsBitmap(bmpWithTransparency, pageState, groupColorBox);
		} else {
			bmpWithTransparency = mGroupBoxBitmaps.getLowIntensityBitmapFromColor(group.getColor(), false);
		}
		
		ImageView iconView = (ImageView)view.findViewById(R.id.group_icon);
		iconView.setImageBitmap(bmpWithTransparency);

		TextView labelView = (TextView)view.findViewById(R.id.group_label);
		labelView.setText(group.getLabel());
	}
}
