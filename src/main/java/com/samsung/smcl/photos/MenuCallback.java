/*
 * Listener that MenuLayer notifies whenever its menu opens or closes.
 */
package com.samsung.smcl.photos;

public interface MenuCallback {
  
  void menuOpened();
  void menuClosed();

}
