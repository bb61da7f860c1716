/*
 * A menu entry with a title, an optional icon, an optional action, and an optional child list that
 * turns it into a submenu.
 */
package com.samsung.smcl.photos;

import android.graphics.drawable.Drawable;

import java.util.List;

public class MenuItemData{

  private final String mTitle;
  private final Drawable mIcon;
  private final Runnable mAction;
  /**
   * Unlike the other fields, this one is mutable; in MenuLayer a null or empty list marks a leaf.
   */
  private List<MenuItemData> mSubMenu;
  
  public List<MenuItemData> getSubMenu() {
    return mSubMenu;
  }

  public void setSubMenu(List<MenuItemData> sub) {
    this.mSubMenu = sub;
  }

  public Drawable getIcon() {
    return mIcon;
  }

  public String getTitle() {
    return mTitle;
  }

  public Runnable getExecutionTask() {
    return mAction;
  }
    
  public MenuItemData(String title, Drawable icon, Runnable action) {
    this.mTitle = title;
    this.mIcon = icon;
    this.mAction = action;
  }
  
  /**
   * execute the action related to this item
   * 
   * @return true if executed action otherwise false
   */
  boolean execute()
  {
    boolean retval = false;
    // A null action makes execute a no-op that returns false.
    if(mAction != null){
      mAction.run();
      retval = true;
    }
    return retval;
  }
  
}
