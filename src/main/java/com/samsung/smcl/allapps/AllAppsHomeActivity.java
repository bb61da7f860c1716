/*
 * Launcher activity whose Back key press is consumed and ignored, so Back never leaves it; all
 * other keys go to the superclass.
 */
package com.samsung.smcl.allapps;

import android.view.KeyEvent;

import com.samsung.smcl.spblauncher.AppLauncherActivity;

public class AllAppsHomeActivity extends AppLauncherActivity {

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true;
      }
      return super.onKeyDown(keyCode, event);
  }
}
