/*
 * Read-only page state holding every app the enumerator lists: the constructor copies each app's
 * component, label and bitmap into a new AppInfo, and newly installed components are added with
 * only their component set. The single-argument addApp and removeApp do nothing and isEditable
 * returns false, so user edits are ignored.
 */
package com.samsung.smcl.allapps;

import android.content.ComponentName;
import android.content.Context;

import com.samsung.smcl.spblauncher.AppEnumerator;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.StateRepository;

import java.util.Set;

public class AllAppsPageState extends AppPageState {

  public AllAppsPageState(Context context, StateRepository repository) {
    super(context, new AllAppsPageLayout(), repository);
    
    AppEnumerator enumerator = AppEnumerator.getInstance();
    int cnt = enumerator.getCount();
    for (int itApp = 0; itApp < cnt; itApp++) {
      AppInfo appInfo = new AppInfo(context);
      appInfo.setComponent(enumerator.getComponent(itApp));
      appInfo.setLabel(enumerator.getLabel(itApp));
      appInfo.setBitmap(enumerator.getBitmap(itApp));
      addApp(appInfo, true, false);
    }
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public void addApp(AppInfo ai) {
    // nothing
  }

  @Override
  public void removeApp(AppInfo ai) {
    // nothing
  }

  @Override
  public void notifyComponentsAdded(Set<ComponentName> componentsAdded) {
    for(ComponentName componentName : componentsAdded) {
      AppInfo appInfo = new AppInfo(getContext());
      appInfo.setComponent(componentName);
      addApp(appInfo, true, true);
    }
  }
     
}
