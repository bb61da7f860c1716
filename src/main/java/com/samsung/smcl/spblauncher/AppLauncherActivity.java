/*
 * Hosts the all-apps screen. It inflates the layout and wires one DragController to the group bar,
 * each group box, the content area, the waste bin and the kite overlay. It also acts as the
 * GroupBarApp that ScrollableViewGroup calls back into for settings and colors. A group id in the
 * intent extras selects the matching page, both on create and on each new intent. Each resume
 * cancels drags, refreshes icons, recenters the wallpaper and scans running tasks to relaunch the
 * home anchor if it is absent and to decide whether Back may move the task away; each pause
 * records the group-icon setting that the next resume compares against.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.smcl.allapps.AllAppsKiteOverlayView;
import com.samsung.smcl.allapps.AllAppsState;
import com.samsung.smcl.allapps.AllAppsView;
import com.samsung.smcl.allapps.AppPageState;
import com.samsung.smcl.allapps.ContentAreaView;
import com.samsung.smcl.allapps.GroupBoxDefaultColorGenerator;
import com.samsung.smcl.allapps.TitleView;
import com.samsung.smcl.allapps.WasteBinView;
import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.groupbar.GroupBarApp;
import com.samsung.smcl.spbcommon.groupbar.GroupBarModel;
import com.samsung.smcl.spbcommon.groupbar.widget.GroupBarView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableViewGroup;
import com.samsung.smcl.spblauncher.settings.PureBreezeSettingsActivity;

import java.util.Iterator;
import java.util.List;

public class AppLauncherActivity extends Activity implements GroupBarApp{
	/**
	 * Cast from getApplicationContext, so the application class must be KiteApp or the cast throws
	 * ClassCastException.
	 */
	private KiteApp 				mAppContext;
	
	private GroupBarView			mGroupBarView;
	private ContentAreaView			mContentAreaView;
	private WasteBinView			mWasteBinView;
	private AllAppsKiteOverlayView	mKiteOverlayView;
	
	/**
	 * Created in onCreate before setupViews, because setupViews hands this same instance to every
	 * drag source and drop target.
	 */
	private DragController			mDragController;
	
	/**
	 * These names are matched with contains() against the string form of each running task's base
	 * ComponentName in onResume.
	 */
	static final String ALLAPPS_ACTIVITY_NAME = "com.samsung.smcl.spblauncher.AppLauncherActivity";
	static final String HOMEANCHOR_ACTIVITY_NAME = "com.samsung.smcl.spblauncher.HomeAnchorActivity";
	static final String KITE_ACTIVITY_NAME = "com.samsung.smcl.spblauncher.KiteActivity";
	
	static final String LOG_TAG = "KiteAllAppsHomeActivity";
	/**
	 * Read by onBackPressed; it starts true and is recomputed from the task list on every
	 * onResume.
	 */
	private boolean mMoveToBackAllowed = true;
	private boolean mIsBackFromBrowser = false;
	
	/**
	 * Captured in onPause and compared in onResume. Because it starts false, a first resume with
	 * group icons enabled also triggers a redraw.
	 */
	private boolean	m_settings_last_group_icons_enabled = false;
	
	@Override
	public GroupBarModel getGroupBarModel()
	{
		return AllAppsState.getInstance();
	}
	
	/**
	 * The activity is stored in a static field as soon as it is constructed, so
	 * ScrollableViewGroup instances inflated later by setContentView can already reach it; a newer
	 * activity instance replaces an older one.
	 */
	public AppLauncherActivity()
	{
		ScrollableViewGroup.groupBarApp = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		mAppContext = (KiteApp)getApplicationContext();
		// Runs before setContentView, so the shared AllAppsState already has the requested page
		// selected when the views are built.
		selectPageFromExtra(getIntent());
		
		setContentView(R.layout.all_apps);
		
		// The status bar is hidden only on API level 14 and above; onResume repeats the same call.
		if(Build.VERSION.SDK_INT >= 14)
		{
			View all_apps_view = findViewById(R.id.all_apps_view);
			all_apps_view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
		
		mDragController = new DragController(this);
		
		// Setup views
		setupViews();
		
		mAppContext.setAppActivity(this);
		mAppContext.debugCheckMemoryUsage("AppLauncherActivity.onCreate()");
		
		// DEBUG_TRACE_CENTERING is a constant false, so the window always starts with the
		// wallpaper shown; onResume then applies the user's wallpaper setting through
		// centerLiveWallpaper.
		if (! DEBUG_TRACE_CENTERING)
		{
			WindowManager.LayoutParams wlp = getWindow().getAttributes();
			wlp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
			getWindow().setAttributes(wlp);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The change is forwarded to the group bar before the superclass runs; if no group bar
		// view is found, forwarding is skipped.
		GroupBarView gbv = (GroupBarView)findViewById(R.id.group_bar_view);
		if (gbv != null)
		{
			gbv.notifyConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(Build.VERSION.SDK_INT >= 14)
		{
			View all_apps_view = findViewById(R.id.all_apps_view);
			all_apps_view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
		
		if (! DEBUG_TRACE_CENTERING)
		{
			centerLiveWallpaper();
		}
		
		// Cancel any pending drag
		mDragController.cancelDrag();
		
		AllAppsView allAppsView = (AllAppsView) findViewById(R.id.all_apps_view);
		allAppsView.cleanup();
		
		ContentAreaView contentAreaView = (ContentAreaView)findViewById(R.id.content_area_view);	
		if(m_settings_last_group_icons_enabled != mAppContext.isGroupIconsEnabled()) {
			// Redraw GroupIcons according to GroupIcon setting
			GroupBarView groupBarView = (GroupBarView) allAppsView.findViewById(R.id.group_bar_view);
			groupBarView.redrawGroupBoxIcons(true/*Redraw Icons as well as their colors*/);
		}
		if(null != contentAreaView)
		{
			contentAreaView.initializeIconViews();
		}
	
		// The list holds up to 100 tasks, newest first. The loop stops onResume at the first task
		// whose base activity is the home anchor, and allows Back only if a newer task had some
		// other base activity. Example: [AllApps, Browser, HomeAnchor] sets isChildOfAllApps at
		// Browser, then allows Back at HomeAnchor.
		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = 
		((android.app.ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
		boolean isHomeAnchorDead = true;
		boolean isChildOfAllApps = false;
		
		for(ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList)
		{
			if(runningTaskInfo.baseActivity.toString().contains(HOMEANCHOR_ACTIVITY_NAME)==true)
			{
				if(isChildOfAllApps)
				     mMoveToBackAllowed = true;
				else
				     mMoveToBackAllowed = false;
				return;
			}
			
			/* Check whether another activity runs above the home anchor. */ 
			if(runningTaskInfo.baseActivity.toString().contains(ALLAPPS_ACTIVITY_NAME)==false
			&& runningTaskInfo.baseActivity.toString().contains(KITE_ACTIVITY_NAME)==false)
			{
				isChildOfAllApps = true;
			}			
		}
		
		// Reached only when no task has the home anchor as its base activity, so the anchor is
		// started in a new task.
		if(isHomeAnchorDead){					
			launchHomeAnchor();
			Log.e(LOG_TAG,"home anchor is dead. re-launched home anchor");
			isHomeAnchorDead = false;
		}
		
		if(null != runningTaskInfoList)
		{
			// Index 0 is the most recent task. With fewer than two tasks the home anchor is
			// launched unless it was already launched above.
			int numTasks = runningTaskInfoList.size();
			
			// This block compares the tasks at list positions 0 to 2 with the three names.
			// Example: [AllApps, Kite, HomeAnchor] matches the second branch, so Back is disabled;
			// [AllApps, Browser, HomeAnchor] reaches the final else, so Back is allowed.
			do
			{
				if(numTasks < 2 && isHomeAnchorDead)
				{
					launchHomeAnchor();
					Log.e(LOG_TAG,"home anchor is dead. re-launched home anchor");
				}
				else if(numTasks == 2)
				{
					if(runningTaskInfoList.get(1).baseActivity.toString().contains(HOMEANCHOR_ACTIVITY_NAME))
					{
						mMoveToBackAllowed = false;
					}
					else
					{
						mMoveToBackAllowed = true;						
					}	
				}
				else if(numTasks > 2)
				{
					if(runningTaskInfoList.get(2).baseActivity.toString().contains(HOMEANCHOR_ACTIVITY_NAME)
					&& runningTaskInfoList.get(1).baseActivity.toString().contains(ALLAPPS_ACTIVITY_NAME))
					{
						mMoveToBackAllowed = false;
					}
					else if(runningTaskInfoList.get(2).baseActivity.toString().contains(HOMEANCHOR_ACTIVITY_NAME)
					&& 		runningTaskInfoList.get(1).baseActivity.toString().contains(KITE_ACTIVITY_NAME)
					&&		runningTaskInfoList.get(0).baseActivity.toString().contains(ALLAPPS_ACTIVITY_NAME))
					{
						mMoveToBackAllowed = false;
					}
					else if(runningTaskInfoList.get(1).baseActivity.toString().contains(HOMEANCHOR_ACTIVITY_NAME)
					&& 		runningTaskInfoList.get(2).baseActivity.toString().contains(KITE_ACTIVITY_NAME)
					&&		runningTaskInfoList.get(0).baseActivity.toString().contains(ALLAPPS_ACTIVITY_NAME))
					{
						mMoveToBackAllowed = false;
					}
					else
					{
						mMoveToBackAllowed = true;						
					}	
				}	
			}while(false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Any drag still in progress is cancelled on leaving the screen; onResume cancels again on
		// return.
		mDragController.cancelDrag();
		
		// If TitleView is in editing mode, it needs to be reset
		TitleView tv = (TitleView)findViewById(R.id.title_view);
		if ((null != tv) && (tv.isInEditingMode())) {
			tv.stopEditing();
		}
		// This snapshot lets onResume detect a group-icon setting that was changed while the
		// activity was paused.
		m_settings_last_group_icons_enabled = mAppContext.isGroupIconsEnabled();
	}

	public void onBackPressed() {
		// If TitleView is in editing mode, it needs to be reset
		TitleView tv = (TitleView)findViewById(R.id.title_view);
		if ((null != tv) && (tv.isInEditingMode())) {
			tv.stopEditing();
		}
		
		// Back never finishes this activity or calls the superclass: it either moves the whole
		// task behind others or does nothing.
		if(mMoveToBackAllowed)
		{
			moveTaskToBack(true);
		}
	}
	
	/**
	 * Needs mDragController to exist and the layout to be inflated, so that getAllGroupBoxViews
	 * returns the group boxes. Each group box is registered both as a drag listener and as a drop
	 * target.
	 */
	private void setupViews() {
		// Get the AllAppsView - handles moving of components through drag drop
		AllAppsView allAppsView = (AllAppsView) findViewById(R.id.all_apps_view);
		allAppsView.setDragController(mDragController);
		
		// WasteBinView - Accepts drag drop events to remove the kite component
		mWasteBinView = (WasteBinView) allAppsView.findViewById(R.id.waste_bin_view);
		mWasteBinView.setDragContoller(mDragController);
		
		// AllAppsKiteOverlayView - accepts drag drop events to launch the kite components		
		mKiteOverlayView = (AllAppsKiteOverlayView) allAppsView.findViewById(R.id.all_apps_kite_overlay_view);
		mKiteOverlayView.setDragContoller(mDragController);
		mDragController.addDragListener(mKiteOverlayView);
			
		// ContentAreaView - accepts drag drop events on the group box icon views
		mContentAreaView = (ContentAreaView) allAppsView.findViewById(R.id.content_area_view);
		mContentAreaView.setDragController(mDragController);
		mContentAreaView.setWasteBinView(mWasteBinView);
        mContentAreaView.setWillNotDraw(false);
        mContentAreaView.setFocusable(false);
		
		// GroupBar View			
		mGroupBarView = (GroupBarView) allAppsView.findViewById(R.id.group_bar_view);
		mGroupBarView.setDragController(mDragController);
		mDragController.addDragListener(mGroupBarView);
		
		// Make all group box as drag listener as need to listen to drag events
		Iterator<ScrollableView> it = mGroupBarView.getAllGroupBoxViews().iterator();
		while (it.hasNext()) {
			ScrollableView groupBoxView = it.next();
			mDragController.addDragListener(groupBoxView);
		}
        
		// Add all the drop targets
        mDragController.setMoveTarget(mContentAreaView);
        it = mGroupBarView.getAllGroupBoxViews().iterator();
        while(it.hasNext())
        {
        	mDragController.addDropTarget(it.next());
        }
        mDragController.addDropTarget(mWasteBinView);
        mDragController.addDropTarget(mKiteOverlayView);
	}

	public boolean onSearchRequested() {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Starts a global search with no initial query, tied to this component; returning true
		// reports the request as handled.
		searchManager.startSearch(null, false, getComponentName(), null, true);
		return true;
	}
	
	protected void onNewIntent(Intent intent) {
		// Only the page selection is updated; setIntent is not called, so getIntent still returns
		// the intent the activity was created with.
		selectPageFromExtra(intent);
	}
	
	private void selectPageFromExtra(Intent intent) {
		// A missing or negative id leaves the page unchanged. Group animation is turned off around
		// selectPage and set to true afterwards, whether or not a page matched.
		long groupId = intent.getLongExtra("samsung.smcl.kite.GROUP_ID", -1L);
		if (groupId >= 0) {
			// Force group animation off
			((KiteApp)getApplicationContext()).setGroupAnimEnabled(false);
			AllAppsState allAppsState = AllAppsState.getInstance();
			List<AppPageState> pages = allAppsState.getPages();
			for (AppPageState pageState : pages) {
				if (pageState.getRepositoryId() == groupId) {
					allAppsState.selectPage(pageState);
					break;
				}
			}
			((KiteApp)getApplicationContext()).setGroupAnimEnabled(true);
		}
	}

	private final boolean ENABLE_KITE_SETTING_MENU = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu with the application context
		KiteApp myApp = (KiteApp)this.getApplicationContext();
		// The inflater is built on the application context rather than on this activity.
		MenuInflater mi = new MenuInflater(myApp);
		if(ENABLE_KITE_SETTING_MENU) {
			
			// The lite menu has its own settings item id, which onOptionsItemSelected handles in
			// the same case as the full one.
			if (KiteApp.isLiteVersion()) {
				mi.inflate(R.menu.kite_settings_menu_lite, menu);
			} else {
				mi.inflate(R.menu.kite_settings_menu, menu);
			}

			// Style the options menu items
			setOptionsMenuBackground();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item starts an activity, and then the superclass result is returned in all
		// cases; the guide and group-tuning screens open with zoom transitions.
		switch (item.getItemId()) {
		case R.id.kite_download_menu_item:
		{
			Uri uriMarket = Uri.parse("market://search?q=pname:com.samsung.smcl.spblauncher");
			Intent localIntentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
			startActivity(localIntentMarket);	
		}
		break;
		case R.id.kite_info_menu_item:
		{
			Intent intentGuide = new Intent(Intent.ACTION_MAIN, null);
			intentGuide.setComponent(ComponentName.unflattenFromString(KiteActions.GUIDE));
			intentGuide.putExtra("samsung.smcl.kite.GUIDE_FIRST_EXEC", false);
			startActivity(intentGuide);
			
			overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in );
		}
			break;
		case R.id.kite_group_menu_item:
		{
			Intent intentGuide = new Intent(Intent.ACTION_MAIN, null);
			intentGuide.setComponent(ComponentName.unflattenFromString(KiteActions.GROUP_TUNING));
			startActivity(intentGuide);
			
			overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in );
		}
			break;
		case R.id.kite_settings_menu_item:
		case R.id.kite_settings_menu_item_lite:
		{
			final Intent intent = new Intent(this, PureBreezeSettingsActivity.class);
			startActivity(intent);
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setOptionsMenuBackground() {
		
		// The factory acts only on the platform icon menu item view: it creates that view
		// normally, then posts a black background and white text to the Handler so they apply
		// after inflation. Returning null hands every other view to default inflation.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						final View view = getLayoutInflater().createView(name, null, attrs);
						
						new Handler().post(new Runnable() {
							public void run() {
								view.setBackgroundColor(Color.BLACK);
								((TextView) view).setTextColor(Color.WHITE);
							}
						});
						return view;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;
			}
		});
	}
	
	private void launchHomeAnchor() {		
		Intent intent = new Intent();
		// Addresses the home anchor by its flattened package/class name, and NEW_TASK starts it in
		// its own task.
		intent.setComponent(ComponentName.unflattenFromString(KiteApp.PACKAGE_NAME+"/"+HOMEANCHOR_ACTIVITY_NAME));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private static final boolean DEBUG_TRACE_CENTERING = false;
	
	/**
	 * Created during construction on the activity's thread; it schedules the wallpaper centering
	 * runs.
	 */
	private Handler mH = new Handler();

	public void centerLiveWallpaper() {
		applyWallpaperSettingToWindow();	// Apply wallpaper setting to window.
		
		// Repeat centering a few times while the layout settles
		for (int i = 0; i < 5; i++) {
			// Posts five runs, at 0, 100, 200, 300 and 400 ms. Each run does nothing to the
			// wallpaper until the view has a window token.
			mH.postDelayed(new Runnable() {
				public void run() {
					centerLiveWallpaperImpl();
				}
			}, 100 * i);
		}
	}

	private void centerLiveWallpaperImpl() {
		View allAppsView = findViewById(R.id.all_apps_view);
		if (null == allAppsView)
			return;
		
		float dimension = 0;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The larger screen side is used for both suggested dimensions, so 480x800 gives an
		// 800x800 wallpaper.
		dimension = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);

		WallpaperManager wm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
		IBinder windowToken = allAppsView.getWindowToken();
		if (windowToken != null) {
			// An offset of 0.5 with a step of 0.5 places the wallpaper at its horizontal middle.
			wm.setWallpaperOffsetSteps(0.5f, 0);
			wm.setWallpaperOffsets(windowToken, 0.5f, 0);
			wm.suggestDesiredDimensions((int)dimension, (int)dimension);
		}

	}

	public void onWallpaperSettingChanged() {
		// Only the window flag is updated and the view redrawn; unlike centerLiveWallpaper, the
		// wallpaper is not recentered.
		applyWallpaperSettingToWindow();
		View allAppsView = findViewById(R.id.all_apps_view);
		if (null != allAppsView){
			allAppsView.invalidate(); // Force re-drawing
		}
	}

	private void applyWallpaperSettingToWindow() {
		// Apply wallpaper setting to window.
		KiteApp myApp = (KiteApp)this.getApplicationContext();
	    // FLAG_SHOW_WALLPAPER is set or cleared from the group-wallpaper setting, and
	    // setAttributes writes the params back so the window applies them.
	    WindowManager.LayoutParams wlp = getWindow().getAttributes();
		if (myApp.isGroupWallpaperEnabled()) {
		    wlp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
		} else {
		    wlp.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
		}
		getWindow().setAttributes(wlp);
	}
	
	@Override
	public boolean isGroupIconsEnabled(Context context) {
		// The setting is read from the application object of the given context, not from this
		// activity.
		KiteApp myApp = (KiteApp)context.getApplicationContext();
		return myApp.isGroupIconsEnabled();
	}

	@Override
	public boolean isGroupAnimEnabled(Context context) {
		KiteApp myApp = (KiteApp)context.getApplicationContext();
		return myApp.isGroupAnimEnabled();
	}

	@Override
	public int getNextGroupBoxColor() {
		return GroupBoxDefaultColorGenerator.getLeastUsedColorNextToAllApps();
	}
}
