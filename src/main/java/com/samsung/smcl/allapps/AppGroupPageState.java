/*
 * Editable group page: an app already present is skipped, otherwise a clone is added, and removal
 * is passed to the base class.
 */
package com.samsung.smcl.allapps;

import android.content.Context;

import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.StateRepository;

public class AppGroupPageState extends AppPageState {

  public AppGroupPageState(Context context, StateRepository repository) {
    super(context, new AppGroupPageLayout(), repository);
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  public void addApp(AppInfo newApp) {
    if (! appExists(newApp)) {
      AppInfo clApp;
      try {
        // The clone is stored rather than the caller's instance; on CloneNotSupportedException
        // nothing is added.
        clApp = newApp.clone();
      } catch (CloneNotSupportedException e) {
        // very unlikely, just be defensive
        e.printStackTrace();
        return;
      }
      addApp(clApp, true, true);
    }
  }

  @Override
  public void removeApp(AppInfo ai) {
    removeApp(ai, true);
  }
  
}
