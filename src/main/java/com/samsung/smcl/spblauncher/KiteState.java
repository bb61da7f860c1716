package com.samsung.smcl.spblauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.samsung.smcl.allapps.AllAppsState;
import com.samsung.smcl.allapps.AppPageState;
import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//-----------------------------------------------------------------------
/**
 * This class is a singleton which is used to hold all of the state relative
 * to the launcher. The state contains, at a high level, a list of tiles. The
 * state knows where each of these tiles is located at any given time. It also
 * knows the visual attributes of the tiles, as generally represented in the 
 * layout object. As the state changes, it serializes the changes to a database.
 * The state also monitors for all application and widget changes, notifying
 * the UI when needed.
 * 
 */
public class KiteState {
	/**
	 * Holds restored tiles whose app or widget was not found. It is filled both during loading and
	 * by the delayed re-checks.
	 */
	private ArrayList<TileInfo> removeList = new ArrayList<TileInfo>();
	
	private static KiteState mInstance = null; 
   
	private final CallbackList<KiteStateCallback> mCallbacks = new CallbackList<KiteStateCallback>();
   
	private final Context mCtx;
	private final StateRepository mRepo;
	private final List<TileInfo> mTiles = new ArrayList<TileInfo>();
	private final KiteLayout mLayout;
  
	//-----------------------------------------------------------------------
	/**
	 * This static method should be called once, early in the startup process,  
	 * to set the state object's context.
	 * 
	 * @param ctx   The context for the state to use. This should be the 
	 *              application context, not an activity context.
	 */
	public static void setContext(final Context ctx) {
		// Each call builds a new state. It reloads the repository and registers the enumerator
		// callbacks again. getInstance returns null until the first call.
		mInstance = new KiteState(ctx);  
	}
	
	/**
	 * Only the first page whose title matches, ignoring case, becomes a tile. The tile takes the
	 * page's own title and color. If no page matches, nothing is added. Going through addTile
	 * applies the duplicate check and the clone.
	 */
	private void addGroupShortcut(Context ctx, String name, int groupid) {
		  
		GroupInfo ginfoEvent = new GroupInfo(ctx);
  	
		AllAppsState mAllAppsState = AllAppsState.getInstance(); 
		List<AppPageState> list = mAllAppsState.getPages();
		if (list.size() != 0) { 
			Iterator<AppPageState> i = list.iterator();
			while (i.hasNext()) {
				AppPageState state = i.next();
				String gTitle = state.getTitle();
				 
				// Find the group matching the name
				if (gTitle.equalsIgnoreCase(name)) {
					
					ginfoEvent.setGroupId(groupid);
					ginfoEvent.setLabel(state.getTitle());
					ginfoEvent.setColor(state.getColor());
					
		    		addTile(ginfoEvent);
		    		
			    	break;
				}
			}
		}		
	}
	
	//-----------------------------------------------------------------------
	/**
	 * This static method returns the instance of the state object.
	 * 
	 * @return   The instance of the state object - may be null if context
	 *           is not yet set. 
	 */
	public static KiteState getInstance() {
		return mInstance;
	}
   
	//-----------------------------------------------------------------------
	/**
	 * This method gets the context associated with this state object.
	 * 
	 * @return  The context of the state object.
	 */
	public Context getContext() {
		return mCtx;
	}

	//-----------------------------------------------------------------------
	/**
	 * This method adds a callback to the state object's notify list. These 
	 * refer to notifications targeted at the UI. When the state object detects
	 * changes in tile state or application/widget state, it will post
	 * notifications to the callbacks.
	 * 
	 * @param cb   The callback to add to the list.
	 */
	public void addCallback(final KiteStateCallback cb) {
		mCallbacks.add(cb);
	}
   
	//-----------------------------------------------------------------------
	/**
	 * This method removes a callback from the state object's notify list. 
	 * 
	 * @param cb  The callback to remove from the list.
	 */
	public void removeCallback(final KiteStateCallback cb) {
		mCallbacks.remove(cb);
	}
	
	//-----------------------------------------------------------------------   
	/**
	 * This method adds a new tile to the current state object. The tile is
	 * added to the layout, persisted in a repository, and inserted into the
	 * local state list. 
	 * 
	 * @param info  Tile info for the tile to add. This is the base class, but
	 *              will be instantiated at runtime as a subclass of TileInfo.
	 */
	public void addTile(final TileInfo info) {

		// Test for uniqueness.
		final Iterator<TileInfo> iter = mTiles.iterator();
		while (iter.hasNext()) {
			final TileInfo ti = iter.next();
			// A duplicate of any existing tile is dropped without a callback.
			if (info.isDuplicateOf(ti)) {
				// Skip it.
				return;
			}
		}
	  
		TileInfo localInfo = null;
		try {
			// The clone is what gets stored and placed, so the caller's object is never kept. If
			// cloning is unsupported, the tile is not added.
			localInfo = info.clone(); 
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return;
		}
      
		if (info.getKind().compareTo("photo") == 0) {
			addPhotoTile(localInfo, true, true);
		} else {
			addTile(localInfo, true, true);
		}
	}
   
	//-----------------------------------------------------------------------   
	/**
	 * This method adds a new shortcut tile to the current state object. The tile is
	 * added to the layout, persisted in a repository, and inserted into the
	 * local state list. 
	 * 
	 * @param info Shortcut tile info for the tile to add. 
	 */
	public void addShortcutTile(final ShortcutInfo info) {

		// Test for uniqueness.
		final Iterator<TileInfo> iter = mTiles.iterator();
		while (iter.hasNext()) {
			final TileInfo ti = iter.next();
			if (info.isDuplicateOf(ti)) {
				// Skip it.
				return;
			}
		}
	  
		ShortcutInfo localInfo = null;
		try {
			localInfo = info.clone(); 
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return;
		}
	  
		addShortcutTile(localInfo, true, true);
	}
   
	//-----------------------------------------------------------------------   
	/**
	 * This method removes a tile from the current state object. The tile is
	 * removed from the layout, the repository, and from the state's local
	 * list of tiles.
	 * 
	 * @param info   Tile info for the tile to remove. This tile must exist in 
	 *               the list of tiles.
	 */
	public void removeTile(final TileInfo info) {
		// cleanupRemovedTile runs even when info was not in mTiles, so the layout, repository and
		// callbacks see a removal either way.
		mTiles.remove(info);
		cleanupRemovedTile(info, true);
	}
   
	//-----------------------------------------------------------------------   
	/**
	 * This method gets the list of tiles for the launcher.
	 * 
	 * @return  A list of tiles.
	 */
	public List<TileInfo> getTiles() {
		// This is the live list. Changes made through it bypass the layout, repository and
		// callbacks.
		return mTiles;
	}
   
	//-----------------------------------------------------------------------   
	/**
	 * This method gets the layout for the tiles.
	 * 
	 * @return  The layout object for the tiles.
	 */
	public KiteLayout getLayout() {
		return mLayout;
	}
   
	//-----------------------------------------------------------------------
	/**
	 * This method shuts down the state object. It unregisters the callbacks
	 * for the enumerators and closes its repository.
	 */
	public void shutdown() {
		AppEnumerator.getInstance().removeCallback(mAppCb);
		WidgetEnumerator.getInstance().removeCallback(mWidgetCb);
		mRepo.close();
	}

	//-----------------------------------------------------------------------
	/**
	 * This constructor is private. It should be created via the 
	 * setContext API to setup the context.
	 * 
	 * @param ctx  The context for the state object
	 */
	private KiteState(final Context ctx) {
		mCtx = ctx;
		mLayout = new KiteLayout(mCtx);
      
		mRepo = new KiteRepository(mCtx);

		if (mRepo.dataExists() == true) {
        
			Handler handle = new Handler();
      	
			boolean needDelay = false;
      	
			// Load from persistence up front
			// Load data into all the classes 
			StateRepository.RecordIterator iter = mRepo.getIterator("tiles");
			Iterator<ContentValues> valuesIter = iter.iterator();
			while (valuesIter.hasNext() == true) {
				final ContentValues values = valuesIter.next();
				final TileInfo info = loadTile(values);
				if (info != null) {
					// Only tiles restored without a bitmap are checked against the enumerators;
					// tiles with a bitmap are added as they are.
					if (info.getBitmap() == null) {
						if (info.getKind().compareTo("app") == 0) {
							if (-1 == AppEnumerator.getInstance().findByComponent(((AppInfo)info).getComponent())) {
								// Can't find it, remove it later
								removeList.add(info);
								// Tiles put in removeList never enter mTiles. cleanTileList only
								// deletes them from the layout and repository and notifies
								// callbacks.
								continue;
							} else {
								needDelay = true;
								// Check the app again later and add it only if it is still present
								final TileInfo tile = info;
								// The no-argument Handler binds to the constructing thread's
								// Looper, so this constructor must run on a thread that has one.
								// The app is looked up again after 3 seconds and added only if the
								// enumerator still finds it.
								handle.postDelayed(new Runnable() {
									public void run() {
										if (-1 == AppEnumerator.getInstance().findByComponent(((AppInfo)tile).getComponent())) {
											// Can't find it, remove it later
											removeList.add(tile);
										} else {
											addTile(tile, false, false);
										}
									}
								}, 3000);
								
								continue;
							}       
						} else if (info.getKind().compareTo("widget") == 0) {
							// See if we can find the widget
							if (-1 == WidgetEnumerator.getInstance().findByComponent(((WidgetInfo)info).getComponent())) {
								// Can't find it, remove it later
								removeList.add(info);
								continue;
							}
						}
					}

					// Restored tiles keep their stored positions (place false) and raise no
					// tileAdded callbacks.
					addTile(info, false, false);
				}
			}
			iter.discard();
        
			iter = mRepo.getIterator("shortcut_tiles");
			valuesIter = iter.iterator();
			while (valuesIter.hasNext() == true) {
				final ContentValues values = valuesIter.next();
				final ShortcutInfo info = loadShortcutTile(values);
				if (info != null) {
					addShortcutTile(info, false, false);
				}
			}
			iter.discard();
			
			// For each pixie tile in the database, create a tile
			// and add it as a photo tile
			iter = mRepo.getIterator("pixie_tiles");
			valuesIter = iter.iterator();
			while (valuesIter.hasNext() == true) {
				final ContentValues values = valuesIter.next();
				final TileInfo info = loadTile(values);
				if (info != null) {
					// Saves for these tiles go back to pixie_tiles, whatever kind loadTile built
					// from the record.
					addPhotoTile(info, false, false);
				}
			}
			iter.discard();
	 
			if (needDelay == true) {
				// Runs 500 ms after the 3000 ms app re-checks on the same handler, so tiles those
				// re-checks put into removeList are cleaned as well. When no re-check is pending,
				// the list is cleaned at once.
				handle.postDelayed(new Runnable() {
					public void run() {
						cleanTileList(removeList);
					}
				}, 3500);
			} else {
				cleanTileList(removeList);
			}
      	
		} else {

			// Add the email tile
			boolean o = false;
			// The fallback component is tried only when this one is not installed. A found but
			// unexported activity still returns true, so no fallback is tried and no tile is
			// added.
			o = verifyAddIfPackageExists("com.android.email/.activity.Welcome", false);
			if (!o) {
				// Add Google version if vendor version not present
				o = verifyAddIfPackageExists("com.google.android.email/com.android.email.activity.Welcome", false);
			}
         
			// Add the camera tile
			o = verifyAddIfPackageExists("com.sec.android.app.camera/.Camera", false);
			// Same rule as for email: the fallback is tried only when this component is not
			// installed.
			if (!o) {
				// Add Google version if vendor version not present
				o = verifyAddIfPackageExists("com.google.android.camera/com.android.camera.Camera", false);
			}

			// Add the browser tile
			o = verifyAddIfPackageExists("com.android.browser/.BrowserActivity", false);
         	
			// These depend on AllAppsState already holding its pages. A group title that is not
			// found adds no tile.
			addGroupShortcut(ctx,"Connect", 1);
			addGroupShortcut(ctx,"Favorites",4);
			
         	// Add the settings tile 
			String setting = "com.android.settings/.Settings";
			// Only privileged installs get the settings tile
			if (((KiteApp)mCtx.getApplicationContext()).isPrivillaged() == true) {
				o = verifyAddIfPackageExists(setting, false);
			}
		}

		// Registered only after the initial tiles are loaded or seeded, on both paths. shutdown
		// removes them.
		AppEnumerator.getInstance().addCallback(mAppCb);
		WidgetEnumerator.getInstance().addCallback(mWidgetCb);
	}

	private void cleanTileList(ArrayList<TileInfo> list) {
		if (list.size() > 0) {
			for (TileInfo ti : list) {
				cleanupRemovedTile(ti, true);
			}
			// Cleared afterwards so that a tile is not cleaned twice.
			list.clear();
		}
	}

	public void addGuideShortcut() {
		PackageManager packageMgr = mCtx.getPackageManager();
  		
		ShortcutInfo qsgShortCut = new ShortcutInfo(mCtx);
		Intent qsgIntent = new Intent(Intent.ACTION_MAIN);
		qsgIntent.setComponent(ComponentName.unflattenFromString(KiteActions.GUIDE));
		qsgIntent.putExtra("samsung.smcl.kite.GUIDE_SKIP_INFO", true);
		
		List<ResolveInfo> resolvedInfoList = packageMgr.queryIntentActivities(qsgIntent, 0);
    	// Requires at least one activity to resolve the guide component and its icon to be a
    	// BitmapDrawable. Otherwise get(0) or the cast throws.
    	ResolveInfo resolvedInfo=resolvedInfoList.get(0);
    	
    	BitmapDrawable draw = (BitmapDrawable)resolvedInfo.loadIcon(packageMgr);
    	qsgShortCut.setBitmap(draw.getBitmap()); 
    	qsgShortCut.setLabel(resolvedInfo.loadLabel(packageMgr).toString());
    	// The launch intent, including its skip-info extra, is stored as a URI string.
    	qsgShortCut.setPackageURI(qsgIntent.toURI());
    	addShortcutTile(qsgShortCut);
    	
	}
	
	//-----------------------------------------------------------------------
	/**
	 * This method takes a flattened component name. It checks, via
	 * PackageManager, that the package (for widgets) or the activity (for apps)
	 * exists. If it does, it adds a new tile entry for this. Exported
	 * activities only are added as application tiles.
	 *
	 * @param packageName   The flattened component name
	 * @param widget        Boolean, true if a widget
	 * @return              False if the package or activity was not found
	 */        
	private boolean verifyAddIfPackageExists(final String packageName, final boolean widget) {
		boolean result = true;
	
		final PackageManager pm = mCtx.getPackageManager();
		try {
			final ComponentName component = ComponentName.unflattenFromString(packageName);
			if (widget == true) {
				// Strip out the class, because getPackageInfo can't accept a fully qualified class name
				final String vendorName  = packageName.substring(0, packageName.lastIndexOf("/"));
				pm.getPackageInfo(vendorName, PackageManager.GET_PROVIDERS);
				final WidgetInfo info = new WidgetInfo(mCtx);
				info.setComponent(component);
				addTile(info);
			} else {
				// Get the info of the Activity
				final ActivityInfo ai = pm.getActivityInfo(component, PackageManager.GET_ACTIVITIES);
				if (ai != null) {
					// Ensure hidden activities cannot be added
					if (ai.exported == true) {
						final AppInfo appInfo = new AppInfo(mCtx);
						appInfo.setComponent(component);
						addTile(appInfo);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {                  
			// The package or activity is not installed
			result = false;
		}

		return result;
	}

	//-----------------------------------------------------------------------
	/**
	 * This method adds a non-shortcut (simple) tile to the state and layout.
	 * 
	 * @param info    The tile to add
	 * @param place   Boolean, true if add to empty space in layout
	 * @param notify  Boolean, true if a callback to UI should be made
	 */
	private void addTile(final TileInfo info, final boolean place, final boolean notify) {
		// The repository set here decides which table later saves go to, and the constructor reads
		// that same table back on the next start.
		info.setRepository(mTileRepo);
		// Layout first, then the list, then callbacks, so a tileAdded listener finds the tile in
		// both.
		mLayout.addTile(info, place);
		mTiles.add(info);
      
		if (notify == true) {
			for (KiteStateCallback cb: mCallbacks.getList()) {
				cb.tileAdded(info);
			}
		}
	}
   
	//-----------------------------------------------------------------------
	/**
	 * This method adds a shortcut tile to the state and layout
	 * 
	 * @param info    The shortcut tile to add
	 * @param place   Boolean, true if add to empty space in layout
	 * @param notify  Boolean, true if a callback to UI should be made
	 */
	private void addShortcutTile(final ShortcutInfo info, final boolean place, final boolean notify) {
		info.setRepository(mShortcutRepo);
		mLayout.addTile(info, place);
		mTiles.add(info);

		if (notify == true) { 
			for (KiteStateCallback cb: mCallbacks.getList()) {
				cb.tileAdded(info);
			}
		}
	}
   
	//-----------------------------------------------------------------------
	/**
	 * This method adds a photo tile to the state and layout
	 * 
	 * @param info    The photo tile to add
	 * @param place   Boolean, true if add to empty space in layout
	 * @param notify  Boolean, true if a callback to UI should be made
	 */
	private void addPhotoTile(final TileInfo info, final boolean place, final boolean notify) {
		info.setRepository(mPhotoRepo);
		mLayout.addTile(info, place);
		mTiles.add(info);
      
		if (notify == true) {
			for (KiteStateCallback cb: mCallbacks.getList()) {
				cb.tileAdded(info);
			}
		}
	}
   
		   
	//-----------------------------------------------------------------------
	/**
	 * This object is used to receive callbacks from the App Enumerator when
	 * applications change. When they change, relevant information is percolated
	 * up to the UI via tile change notifications. Removal list includes the
	 * callback to the UI.
	 */
	private final AppEnumerator.Callback mAppCb = new AppEnumerator.Callback() {
		public void appsAdded(final Set<ComponentName> compNames) { }
	         
		// When apps are removed, we remove them from the layout, the state list,
		// the repository, and notify any callbacks of the removal.
		public void appsRemoved(final Set<ComponentName> compNames) {
			// Removal goes through the iterator so that mTiles can change while it is being
			// walked.
			final Iterator<TileInfo> itInfo = mTiles.iterator();
			while (itInfo.hasNext() == true) {
				final TileInfo info = itInfo.next();
				if (info instanceof AppInfo) {
					final AppInfo app = (AppInfo)info;
					if (compNames.contains(app.getComponent()) == true) {
						// Remove the tile
						itInfo.remove();
						cleanupRemovedTile(info, true);
					}
				}
			}
		}
	         
		// When the apps update, we need tell any callbacks that their info
		// has changed and needs to be refreshed (description, bitmap, etc).
		public void appsUpdated(final Set<ComponentName> compNames) {
			for (TileInfo info: mTiles) {
				if (info instanceof AppInfo) {
					final AppInfo app = (AppInfo)info;
					if (compNames.contains(app.getComponent()) == true) {
						// Update the app info with new data.
						app.setLabel(null);
						app.setBitmap(null);
                     
						// Notify
						for (KiteStateCallback cb: mCallbacks.getList()) {
							cb.tileUpdated(info);
						}
					}
				}
			}
		}
	};

	//-----------------------------------------------------------------------
	/**
	 * This object is used to receive widget callbacks from the 
	 * widget enumerator and 
	 * filter out those changes that are relevant to the tile records. On
	 * widgets updating, the UI is notified so it can
	 * trigger an update of the widget host view.
	 */
	private final WidgetEnumerator.Callback mWidgetCb = new WidgetEnumerator.Callback() {  
		public void widgetsAdded(final Set<ComponentName> compNames) { }
	         
		// When widgets are removed, we remove them from the layout, the state list,
		// the repository, and notify any callbacks of the removal.
		public void widgetsRemoved(final Set<ComponentName> compNames) {
			final Iterator<TileInfo> itInfo = mTiles.iterator();
			while (itInfo.hasNext() == true) {
				final TileInfo info = itInfo.next();
				if (info instanceof WidgetInfo) {
					final WidgetInfo widget = (WidgetInfo)info;
					if (compNames.contains(widget.getComponent()) == true) {
						// Remove the tile
						itInfo.remove();
						cleanupRemovedTile(info, true);
					}
				}
			}
		}
	         
		// When widgets update, we send a message to the UI to update
		// the widget host view.
		public void widgetsUpdated(final Set<ComponentName> compNames) {
			for (TileInfo info: mTiles) {
				if (info instanceof WidgetInfo) {
					final WidgetInfo widget = (WidgetInfo)info;
					if (compNames.contains(widget.getComponent()) == true) {
						// Notify
						for (KiteStateCallback cb: mCallbacks.getList()) {
							cb.tileUpdated(info);
						}
					}
				}
			}
		}
	};
   
	//-----------------------------------------------------------------------
	/**
	 * This method removes a tile from the layout and repository.
	 * 
	 * @param info    The tile to remove
	 * @param notify  Boolean, true if a callback to UI should be made
	 */
	private void cleanupRemovedTile(final TileInfo info, final boolean notify) {
		mLayout.removeTile(info);
      
		// Delete from the repository
		if (info.getKind().compareTo("shortcut") == 0) {
			mRepo.deleteObject("shortcut_tiles", info);
		} else if (info.getKind().compareTo("photo") == 0) {
			PhotoInfo pInfo = (PhotoInfo) info;
			pInfo.recycleBitmap();
			mRepo.deleteObject("pixie_tiles", info); 
		} else {
			mRepo.deleteObject("tiles", info);	
		}	

		if (notify == true) {
			for (KiteStateCallback cb: mCallbacks.getList()) {
				cb.tileRemoved(info);
			}
		}
	}

	/*
	 * Creates an AppInfo, GroupInfo, WidgetInfo or PhotoInfo according to the
	 * kind column of a stored record and loads it from the record's values.
	 * Returns null for any other kind.
	 */
	private TileInfo loadTile(final ContentValues dbValues) {
		TileInfo info = null;

		// Every stored record needs a kind, because a null kind throws on compareTo. Unknown kinds
		// return null and the constructor skips them.
		final String kind = dbValues.getAsString("kind");

		if (kind.compareTo("app") == 0) {
			info = new AppInfo(mCtx);
		} else if (kind.compareTo("group") == 0) {
			info = new GroupInfo(mCtx);
		} else if (kind.compareTo("widget") == 0) {
			info = new WidgetInfo(mCtx);
		} else if (kind.compareTo("photo") == 0) {
			info = new PhotoInfo(mCtx);
		}
		
      
		if (info != null) {
			info.load(dbValues);
		}

		return info;
	}

	/*
	 * Creates a ShortcutInfo from a stored shortcut record and loads it from
	 * the record's values. Returns null if the record is not a shortcut.
	 */
	private ShortcutInfo loadShortcutTile(final ContentValues values) {
		ShortcutInfo info = null;

		final String kind = values.getAsString("kind");

		if (kind.compareTo("shortcut") == 0) {
			info = new ShortcutInfo(mCtx);
		}

		if (info != null) {
			info.load(values);
		}

		return info;
	}

	/**
	 * Each repository saves to one table. These names must match the tables the constructor reads
	 * and cleanupRemovedTile deletes from.
	 */
	private final ObjectRepository mTileRepo = new ObjectRepository() {
		public void save(final PersistentObject obj) { mRepo.saveObject("tiles", obj); }
	};
   
	private final ObjectRepository mShortcutRepo = new ObjectRepository() {
		public void save(final PersistentObject obj) { mRepo.saveObject("shortcut_tiles", obj); }
	};
	
	private final ObjectRepository mPhotoRepo = new ObjectRepository() {
		public void save(final PersistentObject obj) { mRepo.saveObject("pixie_tiles", obj); }
	};

}
//-----------------------------------------------------------------------
