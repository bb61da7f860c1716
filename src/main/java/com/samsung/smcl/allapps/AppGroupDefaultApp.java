/*
 * Fixed table of named default apps, each with candidate launch components given as package and
 * activity class pairs in order of preference. getSystemComponent walks one app's candidates and
 * returns the first that the app enumerator finds, or null if none is found; getApp does the
 * reverse and returns the table entry listing a given component, or null.
 */
package com.samsung.smcl.allapps;

import android.content.ComponentName;

import com.samsung.smcl.spblauncher.AppEnumerator;

public class AppGroupDefaultApp {

  String mName;
  String mLaunchActivities[][];

  /**
   * Each inner array holds a package name at index 0 and a class name at index 1, as the lookups
   * below read them.
   */
  private static final AppGroupDefaultApp mDefaultApps[] = {   
    new AppGroupDefaultApp("YouTube", new String[][] {
        { "com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity" },
        { "com.google.android.youtube", "com.google.android.youtube.app.froyo.phone.HomeActivity" },
        { "com.google.android.youtube", "com.google.android.youtube.HomeActivity" }
    }),
    new AppGroupDefaultApp("Dialer", new String[][] {
        { "com.android.contacts", "com.android.contacts.activities.DialtactsActivity" },
        { "com.sec.android.app.dialertab", "com.sec.android.app.dialertab.DialerTabActivity" },
        { "com.android.contacts", "com.sec.android.app.contacts.DialerEntryActivity" },
        { "com.android.contacts", "com.android.contacts.DialtactsActivity" },
    })
  };

  private AppGroupDefaultApp(String name, String[][] launchAct) {
    mName = name;
    mLaunchActivities = launchAct;
  }

  public ComponentName getSystemComponent() {
    AppEnumerator enumer = AppEnumerator.getInstance();
    ComponentName comp;
    for(int i = 0; i < mLaunchActivities.length; i++) {
      comp = new ComponentName(mLaunchActivities[i][0], mLaunchActivities[i][1]);
      int appIdx = enumer.findByComponent(comp);
      // A non-negative index means the component is listed; the first match wins, so earlier rows
      // take precedence.
      if (appIdx >= 0) {
        return comp; 
      }
    }
    return null;
  }

  public static AppGroupDefaultApp getApp(ComponentName compName) {
    for (int k = 0; k < mDefaultApps.length; k++) {
      AppGroupDefaultApp app = mDefaultApps[k];
      for(int i = 0; i < app.mLaunchActivities.length; i++) {
        ComponentName comp = new ComponentName(app.mLaunchActivities[i][0], app.mLaunchActivities[i][1]);
        // ComponentName equality compares both package and class, so a match on any candidate
        // returns its app.
        if (comp.equals(compName)) {
          return app;
        }
      }
    }
    return null;
  }

}
