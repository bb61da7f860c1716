/*
 * Stores a widget tile's provider component, its bound widget id and, when the provider has one,
 * the provider's configure activity. setComponent looks the component up in the WidgetEnumerator
 * singleton to take its cell span, and flags the tile for configuration when the provider declares
 * a configure activity. save and load persist the component as a short flattened string under
 * "component" and the id under "item_id". getConfigureIntent produces an intent only after both a
 * configure component and a nonzero id exist, so configuration has to follow binding.
 */
package com.samsung.smcl.spblauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class WidgetInfo extends SizedTileInfo {
	private ComponentName mCompName;
	/**
	 * Zero means no widget id has been assigned yet; both this class and the tile creator test for
	 * 0 to detect an unbound widget.
	 */
	private int mWidgetId = 0;
	/**
	 * Set only by checkConfigure, so it stays null for providers without a configure activity.
	 */
	private ComponentName mConfigCompName; 
	
	public WidgetInfo(Context ctx) {
		super(ctx, "widget");
	}
	
	public void setComponent(ComponentName compName) {
		mCompName = compName;
        WidgetEnumerator enumer = WidgetEnumerator.getInstance();
        int iProv = enumer.findByComponent(mCompName);
        // A negative index means the component is not among the enumerated providers; such a tile
        // falls back to a 1x1 span and gets no configure step.
        if (iProv >= 0) {
        	setSpan(enumer.getXSpan(iProv), enumer.getYSpan(iProv));
        	checkConfigure(enumer, iProv);
        } else {
    		setSpan(1,  1);
        }
        saveNeeded();
	}
	
	public ComponentName getComponent() {
		return mCompName;
	}
	
	public int getAppWidgetId() {
		return mWidgetId;
	}
	
	public void setAppWidgetId(int id) {
		mWidgetId = id;
		saveNeeded();
	}
	
	@Override
	public Intent getConfigureIntent() {
		Intent intent = null;
		// The configure activity needs a concrete widget instance, so while the id is 0 or no
		// configure component exists the method returns null.
		if (mConfigCompName != null && mWidgetId != 0) {
			intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		    intent.setComponent(mConfigCompName);
		    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
		}
		return intent;
	}
	
	@Override
    public void save(ContentValues values){
		super.save(values);
		values.put("component", mCompName.flattenToShortString());
		values.put("item_id", mWidgetId);
    }
    
	@Override
    public void load(ContentValues values){
		super.load(values);
		mCompName = ComponentName.unflattenFromString(values.getAsString("component"));
		mWidgetId = values.getAsInteger("item_id");
		// Only a tile with no stored id re-checks configuration on load, so an already bound
		// widget is not flagged again.
		if (mWidgetId == 0) {
	        WidgetEnumerator enumer = WidgetEnumerator.getInstance();
	        int iProv = enumer.findByComponent(mCompName);
	        checkConfigure(enumer, iProv);
	    }
    }

	@Override
	public WidgetInfo clone()
			throws CloneNotSupportedException
	{
		return (WidgetInfo) super.clone();
	}
	
	/**
	 * A negative provider index leaves the tile untouched.
	 */
	private void checkConfigure(WidgetEnumerator enumer, int provIdx) {
	    if (provIdx >= 0)
	    {
	        AppWidgetProviderInfo provInfo = enumer.getProviderInfo(provIdx);
		    if (provInfo.configure != null)
		    {
			    mConfigCompName = provInfo.configure;
			    setConfigureNeeded();
		    }
	    } 
	}
}
