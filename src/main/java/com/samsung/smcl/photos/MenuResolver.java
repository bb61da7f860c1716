/*
 * Turns the activities that can handle one Intent into menu items, each labelled and given an icon
 * through the package manager, that launch that exact activity.
 */
package com.samsung.smcl.photos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class MenuResolver {

  private Intent mIntentToResolve;
  private Context mContext;
  private List<ResolveInfo> mActivities;
  private PackageManager mPackageManager;
  
  public MenuResolver(Intent intent, Context context)
  {
    
    this.mIntentToResolve = intent;
    this.mContext = context;
    mPackageManager = mContext.getPackageManager();
    // Queried once here, so apps installed or removed later are not reflected in getMenuItems.
    mActivities = mPackageManager.queryIntentActivities(mIntentToResolve, 0);
  }
  
  private void startResolvedActivity(Intent intent, ResolveInfo info){
    // Copies the intent so the shared mIntentToResolve never gets a component, then targets the
    // chosen activity explicitly so no chooser appears.
    Intent resolvedIntent = new Intent(intent);
    ActivityInfo ai = info.activityInfo;
    resolvedIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
    mContext.startActivity(resolvedIntent);
  }
  
  public List<MenuItemData> getMenuItems() {
    final List<MenuItemData> retval = new ArrayList<MenuItemData>();

    // One item per resolved activity, in the order the package manager returned them; no matches
    // give an empty list.
    for (ResolveInfo info : mActivities) {
      final String label = info.loadLabel(mPackageManager).toString();
      final Drawable icon = info.loadIcon(mPackageManager);
      final ResolveInfo ri = info;
      final MenuItemData mi = new MenuItemData(label, icon, new Runnable() {
        
        @Override
        public void run() {
         startResolvedActivity(mIntentToResolve, ri);
        }
      });  

      retval.add(mi);
    }

    return retval;
  }
}
