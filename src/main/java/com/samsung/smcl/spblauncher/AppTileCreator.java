/*
 * Builds and refreshes app tile views. createView inflates the app icon layout and fills it from
 * an AppInfo, while updateView refills an existing view. Both cast the TileInfo to AppInfo, so any
 * other tile type throws ClassCastException.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AppTileCreator extends TileCreator {
	
	private final LayoutInflater mInflater;
	private final Context mCtx;
	
	public AppTileCreator(final Context ctx) {
		mCtx = ctx;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	View createView(final TileInfo info) {
		View v = null;
		
		final AppInfo appInfo = (AppInfo) info;
		
		// No view is built for a tile without a bitmap or with an empty label, and null is
		// returned; getLabel must not return null here.
		if ((appInfo.getBitmap() != null) && (!appInfo.getLabel().equalsIgnoreCase(""))) {
			v = mInflater.inflate(R.layout.app_icon_view, null);
			populateView(v, appInfo);
			v.setDrawingCacheEnabled(true);
		}
		return v;
	}

	@Override
	void updateView(final View v, final TileInfo info) {
		populateView(v, (AppInfo) info);
	}
	
	private void populateView(final View v, final AppInfo appInfo) {
		final ImageView imgView = (ImageView) v.findViewById(R.id.app_tile_icon);
		// On update, a null bitmap leaves the image that was set earlier in place.
		if (appInfo.getBitmap() != null) {
			imgView.setImageBitmap(appInfo.getBitmap());
		}
		TextView label = (TextView) v.findViewById(R.id.app_tile_label);
		label.setText(appInfo.getLabel());
	}

}
