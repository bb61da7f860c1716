package com.samsung.smcl.photos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.smcl.spbcommon.PhotoTileActions;
import com.samsung.smcl.spbcommon.groupbar.GroupBarStateCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * Overview activity
 * 
 */
public class ActivityOverview extends Activity implements GroupBarStateCallback, MenuCallback {

    private ViewOverview mView;
    
    private PhotoPageState mSelectedPage;
    
    private int mCurrentViewId;
    
    private PhotoManager mPhotoMgr;

    private PhotoSets mPhotoSets;
    
    private static final int VIEW_INVALID = -1;
    private static final int VIEW_YEAR = 0;
    private static final int VIEW_MONTH = 1;
    
    static final int ACTIVITY_REQUEST_CODE = 1;
    
    /**
     * This function handles activity initialization
     * 
     * @param savedInstanceState This is passed on to the superclass
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requests a 32-bit RGBA surface for the window before any content is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        // The context is handed to the shared state before getInstance is first used here. The
        // callback added next is removed again in onDestroy.
        AllPhotosState.setContext(getApplicationContext());
        AllPhotosState.getInstance().addCallback(this);
        
        // The returned cache is not kept. This call reaches the cache with a real context, and
        // onDestroy later reaches it with getCache(null).
        PhotoManager.getCache(getApplicationContext());
        mPhotoMgr = PhotoManager.getInstance(getContentResolver());
        mPhotoSets = mPhotoMgr.getPhotoSetsByTime();
        
        mView = (ViewOverview) getLayoutInflater().inflate(R.layout.photos_entry, null);
        // Must not start as VIEW_MONTH, because showYearView reads the previous id to pick the
        // month-to-year transition.
        mCurrentViewId = VIEW_INVALID;

        setContentView(mView);
     
        //determine how to display the page
        handleIntent(getIntent());
        MenuLayer menuLayer = (MenuLayer)findViewById(R.id.menu_layer_id);
        menuLayer.addCallback(this);
    }
    
    /**
    * This function shows the menu for the selected photos on the menu key
    * and closes an open menu on other keys
    * @param keyCode This is the key that has been pressed
    * @param event This contains all of the event details 
    * @return boolean This returns flag status
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        MenuLayer menuLayer = (MenuLayer)findViewById(R.id.menu_layer_id);
        // The menu key always consumes the event. The menu is offered only for the selected page's
        // current selection, and nothing is shown when that selection is empty.
        if (keyCode == KeyEvent.KEYCODE_MENU ) {
            flag = true;
            PhotoPageState currentPage = AllPhotosState.getInstance().getSelectedPage();
            Set<Long> selectedIDs = currentPage.getSelectionBucket();
            
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            Iterator<Long> iter = selectedIDs.iterator();
            while(iter.hasNext()) {
                long mediaID = iter.next();
                PhotoSets.PhotoEntryByTime photoEntry = mPhotoSets.getEntryByMediaId(mediaID);
                Uri uri = mPhotoMgr.getMedia().getUri(photoEntry.mIndex);
                uriList.add(uri);
            }
            
            if (uriList.size() != 0) {
                // Every selected URI is offered under the single type image/jpeg.
                final List<MenuItemData> menuItemArray = menuLayer.populateMenu("image/jpeg", uriList);
                menuLayer.showMenu(menuItemArray);
            }
        }  else if (menuLayer.isMenuOpen()) {
            flag = true;
            menuLayer.hideMenu();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    

    /**
     * This function handles activity re-initialization (with a new event)
     * 
     * @param intent This is the new activity intent
     */
    @Override 
    protected void onNewIntent(Intent intent) {
        //determine how to display the page
        handleIntent(intent);
    }
    
    /**
     * This function handles activity restart (when coming back into focus)
     */
    @Override 
    protected void onRestart() {
        super.onRestart();
        
        // Runs each time the activity returns from stopped, since the media store can change while
        // it is not visible.
        mPhotoSets.validate();
    }

    /**
     * This function handles configuration changes
     * 
     * @param newConfig This contains information on the new config
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        PhotoPageState page = AllPhotosState.getInstance().getSelectedPage();
        // The layout is inflated again so that resources for the new configuration apply. The
        // adapters fix thumbnails per row when they are built. mCurrentViewId is left unchanged.
        mView = (ViewOverview) getLayoutInflater().inflate(R.layout.photos_entry, null);
        setContentView(mView);
        MenuLayer menuLayer = (MenuLayer)findViewById(R.id.menu_layer_id);
        menuLayer.addCallback(this);
        // Any id other than VIEW_YEAR, including VIEW_INVALID, reopens the month view at position
        // 0. The month scroll position is not carried over.
        if (mCurrentViewId == VIEW_YEAR) {
            mView.goToYear(page);        
        } else {
            mView.goToMonthFromYear(page, 0);
        }
    }

    /**
     * This function handles clearing the selected page, unregistering the callback
     * and clearing the cache
     */
    @Override
    protected void onDestroy() {
        if (mSelectedPage != null) {
            mSelectedPage = null;
        }
        
        // Unregistered here because onCreate registered it. The shared cache is cleared only here,
        // and super.onDestroy runs last.
        AllPhotosState.getInstance().removeCallback(this);
                
        //This is final cleanup of the cache
        PhotoManager.getCache(null).clearCache();

        super.onDestroy();
    }
 
    /**
     * This function handles various actions on the back button.
     * If we came from month view, we will go to the year view.  
     * If we came from the year view, we will close the activity.
     */
    @Override
    public void onBackPressed() {
        // With VIEW_INVALID, back does nothing and the activity stays open.
        switch(mCurrentViewId) {
            case VIEW_MONTH:
                // A null intent makes showYearView fall back to the selected page.
                showYearView(null);
                break;
            case VIEW_YEAR:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * This function determines which page should be shown
     * 
     * @param intent The events intent details
     * 
     * @return PhotoPageState This is the page found by group id or the selected page
     */
    protected PhotoPageState determinePage(Intent intent) {
        AllPhotosState appState = AllPhotosState.getInstance();
        PhotoPageState retPage = null;
        // A missing, negative or unknown groupID falls back to the selected page. The default of
        // -1 counts as missing.
        if (intent.hasExtra("groupID")) {
            long groupId = intent.getLongExtra("groupID", -1);
            if (groupId >= 0) {
                retPage = appState.findPageById(groupId);
                if (retPage != null) {
                    return retPage;
                }
            }
        }
        
        
        retPage = appState.getSelectedPage();
        return retPage;
    }

    /**
     * Handle intent and set correct view to display
     * @param intent The intent the activity was started with
     */
    protected void handleIntent(Intent intent) {
        int defaultViewValue = VIEW_YEAR;
        // A Kite group tile names its group under the tile's key
        if (intent.hasExtra(PhotoTileActions.GROUP_ID)) {
            intent.putExtra("groupID", intent.getLongExtra(PhotoTileActions.GROUP_ID, -1));
        }
        
        // Only "month" (in any letter case) picks the month view. Any other value, or no extra,
        // gives the year view.
        if (intent.hasExtra("view")) {
            String view = intent.getStringExtra("view");
            if (view != null && view.equalsIgnoreCase("month")) {
                defaultViewValue = VIEW_MONTH;
            }
        }
        
        if (defaultViewValue == VIEW_MONTH) {
            showMonthView(intent);
        } else {
            showYearView(intent);
        }
    }

    protected void showMonthView(Intent intent) {
        // Set before navigating, so that a later back press returns to the year view.
        mCurrentViewId = VIEW_MONTH;
        PhotoPageState page = null;

        if (intent != null && intent.hasExtra("groupID")) {
            page = AllPhotosState.getInstance().findPageById(
                    intent.getLongExtra("groupID", -1));
        }
        
        if (page == null) {
            page = AllPhotosState.getInstance().getSelectedPage();
        }

        // "timestamp" is read as an int with -1 as the default. Without it, "position" is used,
        // defaulting to 0.
        if (intent.hasExtra("timestamp")) {
            // send timestamp
            mView.goToMonthAtTime(page, intent.getIntExtra("timestamp", -1));
        } else {
            mView.goToMonthFromYear(page, intent.getIntExtra("position", 0));
        }
    }

    protected void showYearView(Intent intent) {
        //determine how to display the page
        PhotoPageState page = null;

        if (intent != null && intent.hasExtra("groupID")) {
            page = AllPhotosState.getInstance().findPageById(
                    intent.getLongExtra("groupID", -1));
        }
        
        if (page == null) {
            page = AllPhotosState.getInstance().getSelectedPage();
        }

        // The previous id is checked before both branches overwrite it. Only a month-to-year
        // switch uses goToYearFromMonth.
        if (mCurrentViewId == VIEW_MONTH) {
            mCurrentViewId = VIEW_YEAR;
            mView.goToYearFromMonth(page);
        } else {
            mCurrentViewId = VIEW_YEAR;
            mView.goToYear(page);
        }
    }

    /**
     * This function handles when a group box is removed.  Right now we are only concerned
     * with the selected page changing.
     * 
     * @param child This is the page being removed from the repository.
     */
    public void groupBoxRemoved(GroupBoxModel child, int position) {
        // Delegates with removedByUserInteration set to false.
        groupBoxRemoved(child, position, false);
    }

    public void groupBoxRemoved(GroupBoxModel child, int position, boolean removedByUserInteration) {
        // Assumes every reported model is a PhotoPageState, otherwise a ClassCastException is
        // thrown. The match below is by reference.
        PhotoPageState page = (PhotoPageState)child;
        
        if (mSelectedPage == page) {
            mSelectedPage = null;
        }
    }

    public void groupBoxSelected(GroupBoxModel child, int pageIndex) {
        PhotoPageState page = (PhotoPageState)child;

        mSelectedPage = page;
        
        // pageIndex is passed on unchanged to the view.
        mView.changePage(page, pageIndex);
    }
    
    public void groupBoxMoved(GroupBoxModel child, int position) {
        
    }

    public void groupBoxAdded(GroupBoxModel child, int position, boolean createdByUserInteraction) {
        
    }     
    
    public void groupImageListChanged(GroupBoxModel child) {
        
    }

    public void groupBoxAdded(GroupBoxModel child, int position) {
    }
    
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ACTIVITY_REQUEST_CODE is the code AdapterMonthList uses to start ActivityDay. A missing
        // "index" yields -1.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE) {
            final int position = data.getIntExtra("index", -1);
            
            // Only the month view repositions to the returned photo. In the year view the result
            // is ignored.
            if (mCurrentViewId == VIEW_MONTH) {
                PhotoPageState page;
                page = AllPhotosState.getInstance().getSelectedPage();
                mView.goToMonthFromDay(page, position);
            }
        }
    }

    public void menuClosed() {
        PhotoPageState currentPage = AllPhotosState.getInstance().getSelectedPage();
        // Closing the menu always ends the selection on the selected page, so the selection never
        // outlives a menu.
        currentPage.clearSelectionBucket();
        mView.photoSelectionChanged(currentPage);
    }
    
    public void menuOpened() {
    }
}
