/*
 * A RelativeLayout that shows a bottom-anchored, animated menu list built from MenuItemData trees
 * and tells registered MenuCallback listeners when it opens and closes. populateMenu builds the
 * items for a set of media Uris: share targets from MenuResolver, contact and wallpaper for a
 * single item, and slideshow. showMenu displays them. Tapping an item that has a submenu swaps the
 * adapter's data to that submenu, and tapping a leaf runs its action and hides the menu.
 */
package com.samsung.smcl.photos;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.CallbackList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MenuLayer extends RelativeLayout {
  
  private MenuAdapter mAdapter;
  private ListView mMenuList;
  /**
   * Toggle state read by showMenu and isMenuOpen.
   */
  private boolean mMenuOpened = false;
  private Animation mInAnimation;
  private Animation mOutAnimation;
  private String mShare;
  private String mContact;
  private String mWallpaper;
  private String mSlideshow;  
  private Context mContext;
  private CallbackList<MenuCallback> mCallbacks = new CallbackList<MenuCallback>();
  
  public MenuLayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    mContext = context;
    mMenuList = new MenuBaseList(mContext);
    mInAnimation =  AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
    mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
    
    final Resources res = getResources();
    mShare = res.getString(R.string.share);
    mContact = res.getString(R.string.contact);
    mWallpaper = res.getString(R.string.wallpaper);
    mSlideshow = res.getString(R.string.slide_show);
    
  }
  
  /**
   * Plays the slide-down animation, hides the layer and notifies callbacks. It does not check
   * whether the menu was open, so callbacks get menuClosed on every call.
   */
  public void hideMenu() {
    startAnimation(mOutAnimation);
    setVisibility(View.INVISIBLE);
    invalidate();
    Log.e("pixie", "hiding");
    mMenuOpened = false;
    menuClosed();
    
  }
  
  public void showMenu(final List<MenuItemData> menuItems) {
    
    
    // An empty list neither opens nor closes the menu.
    if(menuItems.size() == 0) return;
    
    // While the menu is open, this call closes it and the passed items are ignored.
    if(mMenuOpened)
    {
      hideMenu();
    }else{
    
      setVisibility(View.VISIBLE);
      startAnimation(mInAnimation);
      mMenuList.setBackgroundColor(0xe0000000);
      mMenuOpened = true;
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      mMenuList.setLayoutParams(params);
      mMenuList.setPadding(10, 0, 10, 0);
      setGravity(Gravity.BOTTOM);
      // Children are replaced on every open so the single list view is re-added with fresh layout
      // params.
      removeAllViews();
      addView(mMenuList);
      
      // A new adapter on each open resets any submenu level reached earlier.
      mAdapter = new MenuAdapter();
      mAdapter.setMenuData(menuItems);
      mMenuList.setAdapter(mAdapter);
      mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        
          MenuItemData item = (MenuItemData) arg0.getItemAtPosition(arg2);
          List<MenuItemData> menu = item.getSubMenu();
          // An item whose submenu is null or empty is a leaf. So a share item with no resolved
          // apps runs its empty action and just closes the menu.
          if(menu == null || menu.size() == 0)
          {
            item.execute();
            hideMenu();
          }
          else
          {
            // Drills down in place; the list shows the submenu with no path back to the parent
            // level.
            mAdapter.setMenuData(menu);
            mAdapter.notifyDataSetChanged();
          }
          
        }
      });
      
      menuOpened();
    }
    
  }
  
  /**
   * Returns an empty list whatever the arguments, which showMenu treats as nothing to show.
   */
  public List<MenuItemData> populateMenu(ArrayList<Uri> bucket, boolean additionalMenuItems)
  {
    List<MenuItemData> retval = new ArrayList<MenuItemData>();
    return retval;
  }
  
  /**
   * Adds share first, then contact and wallpaper only when the bucket holds exactly one Uri, then
   * slideshow last, so share is always the top row.
   */
  public List<MenuItemData> populateMenu(String mimeType, ArrayList<Uri> bucket)
  {
    List<MenuItemData> retval = new ArrayList<MenuItemData>();
    
    // The share action does nothing; its work lives in the submenu of apps that accept the share
    // intent.
    final MenuItemData share = new MenuItemData(mShare, null, new Runnable(){
      @Override
      public void run() {}
    });
    
    Intent i = IntentManager.getShareIntent(mimeType, bucket);
    MenuResolver res = new MenuResolver(i, mContext);
    List<MenuItemData> items = res.getMenuItems();
 
    share.setSubMenu(items);
    retval.add(share);
    
    if(bucket.size() == 1)
    {
    
      MenuItemData contact = new MenuItemData(mContact, null, new Runnable(){        
        @Override
        public void run() {
          // Uses the single Uri guaranteed by the size check above.
          Intent i = IntentManager.getSetContactIntent(bucket.get(0));
          mContext.startActivity(i);
        }
      });
      
      MenuItemData wallpaper = new MenuItemData(mWallpaper, null, new Runnable(){        
        @Override
        public void run() {
          
          // Decoding and setting the wallpaper happen off the calling thread. A failure is printed
          // and told on the UI thread.
          Thread t = new Thread() {

            @Override
            public void run() {
              try {
                InputStream in = mContext.getContentResolver().openInputStream(bucket.get(0));
                try {
                  Bitmap bmp = BitmapFactory.decodeStream(in);
                  // A stream that cannot be decoded yields null and is skipped without a message.
                  if( bmp != null ) {
                    WallpaperManager wm =  WallpaperManager.getInstance(mContext);
                    wm.setBitmap(bmp);
                  }
                } finally {
                  if (in != null) in.close();
                }
              } catch (IOException e) {
                e.printStackTrace();
                // post runs the toast on this view's UI thread, since the worker thread has no
                // Looper to show it.
                post(new Runnable() { public void run() {
                  Toast.makeText(mContext, "Unable to set wallpaper", Toast.LENGTH_SHORT).show(); } });
              }
              
            }
            
          };

          t.start();
        }
      });
      retval.add(contact);
      retval.add(wallpaper);
    }
    
    MenuItemData slideshow = new MenuItemData(mSlideshow, null, new Runnable(){        
      @Override
      public void run() {
        // Works only when the hosting context is an ActivityDay. Otherwise the cast throws, the
        // exception is swallowed, and the item does nothing.
        try {
          ActivityDay act = (ActivityDay) mContext;
          act.StartSlideShow();          
        } catch (Exception e) {
          
        }
      }
    });
    retval.add(slideshow);
    return retval;
  }
    
  public void addCallback(MenuCallback cb)
  {
    mCallbacks.add(cb);
  }
  
  public void removeCallback(MenuCallback cb)
  {
    mCallbacks.remove(cb);
  }
  
  public void removeAllCallbacks()
  {
    // Clears the list that getList returns, the same one the notify loops iterate.
    mCallbacks.getList().clear();
  }

  private void menuOpened() {
    for (MenuCallback cb : mCallbacks.getList()) {
      cb.menuOpened();
    }
  }
  
  private void menuClosed(){
    for (MenuCallback cb : mCallbacks.getList()) {
      cb.menuClosed();
    }
  }
  
  public boolean isMenuOpen()
  {
    return mMenuOpened;
  }
  
  /**
   * Adapter over the current menu level; showMenu and submenu taps replace its list.
   */
  class MenuAdapter extends BaseAdapter {

    private List<MenuItemData> mMenuItems;
    
    public void setMenuData(List<MenuItemData> menuItems)
    {
      mMenuItems = menuItems;
    }
    
    @Override
    public int getCount() {
      return mMenuItems != null ? mMenuItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return mMenuItems != null ? mMenuItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      // Ids are not used; every row reports 0.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      TextView v;
      
      // Both branches apply the same layout params and gravity; only a newly created view gets the
      // dark translucent background.
      if(convertView == null)
      {        
        v = new TextView(mContext);
        v.setBackgroundColor(0xe0000000);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
      }else{
        v = (TextView) convertView;        
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
      }
      
      if(mMenuItems != null)
      {
        MenuItemData item = mMenuItems.get(position);
        v.setText(item.getTitle());
        // setTextSize(float) takes scaled pixels, so the size follows the user's font scale.
        v.setTextSize(25);
      }
      
      
      return v;
    }
    
  }
  
}
