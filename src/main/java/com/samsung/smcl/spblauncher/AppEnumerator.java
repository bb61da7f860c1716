/*
 * Keeps a live list of launcher activities from the package manager, with labels and icon bitmaps
 * loaded on first request, behind one shared instance that setContext creates. Index-based getters
 * read mApps and a parallel cache list that keeps one slot per app in the same order. A broadcast
 * receiver follows package installs, replacements and removals, and media scan completion.
 * Removals are applied at once; adds and updates query the package manager on a single background
 * thread and apply the result through a Handler on the thread that built the instance. After each
 * change, registered callbacks get the affected component names.
 */
package com.samsung.smcl.spblauncher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppEnumerator
    implements Enumerator
{
    /**
     * Each call receives the component names affected by one change, in a sorted set that is never
     * empty when delivered.
     */
    public static interface Callback
    {
        public void appsAdded(Set<ComponentName> comps);
        public void appsUpdated(Set<ComponentName> comps);
        public void appsRemoved(Set<ComponentName> comps);
    }

    /**
     * Replaces the shared instance. The old one stops listening for broadcasts and its executor is
     * shut down, so tasks already queued still run but no new work is accepted. getInstance
     * returns null until this has been called once.
     */
    public static void setContext(Context ctx)
    {
        if (mInstance != null) {
            try {
                mInstance.mContext.unregisterReceiver(mInstance.mReceiver);
            } catch (IllegalArgumentException e) {
                // Already unregistered together with its context.
            }
            mInstance.mExec.shutdown();
        }
        mInstance = new AppEnumerator(ctx);
    }

    public static AppEnumerator getInstance()
    {
        return mInstance;
    }

    public int getCount()
    {
        return mApps.size();
    }

    /**
     * Indices follow mApps. The cache slot starts null and is created on first use; the label is
     * then kept until a package update resets the slot.
     */
    public String getLabel(int idx)
    {
        CacheEntry entry = mCache.get(idx);
        if (entry == null) {
            entry = new CacheEntry();
            mCache.set(idx, entry);
        }
        if (entry.mLabel == null) {
            entry.mLabel = mApps.get(idx).loadLabel(mPackMgr).toString();
        }
        return entry.mLabel;
    }

    /**
     * mBitmapLoaded, not a null check, marks the icon as done, so a missing icon yields null
     * once and is not reloaded.
     */
    public Bitmap getBitmap(int idx)
    {
        CacheEntry entry = mCache.get(idx);
        if (entry == null) {
            entry = new CacheEntry();
            mCache.set(idx, entry);
        }
        if (!entry.mBitmapLoaded) {
            Drawable icon = mApps.get(idx).loadIcon(mPackMgr);
            if (icon instanceof BitmapDrawable) {
                entry.mBitmap = ((BitmapDrawable)icon).getBitmap();
                // Only icons larger than the icon size on either side are scaled, and always to a
                // square: with a 96-pixel size, a 192x192 icon becomes 96x96 and a 200x100 icon
                // also becomes 96x96, while a 48x48 icon is kept as is.
                if ((entry.mBitmap != null) &&
                        ((entry.mBitmap.getWidth() > mBitmapSize) ||
                         (entry.mBitmap.getHeight() > mBitmapSize))) {
                    entry.mBitmap = Bitmap.createScaledBitmap(entry.mBitmap, mBitmapSize, mBitmapSize, true);
                }
            } else if (icon != null) {
                // Other icons (adaptive icons among them) are drawn into a bitmap of the icon size.
                entry.mBitmap = Bitmap.createBitmap(mBitmapSize, mBitmapSize, Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, mBitmapSize, mBitmapSize);
                icon.draw(new Canvas(entry.mBitmap));
            }
            entry.mBitmapLoaded = true;
        }
        return entry.mBitmap;
    }

    /**
     * Only the action "start" yields an intent: a launcher MAIN intent aimed at that activity,
     * started in a new task. Any other action returns null.
     */
    public Intent getIntent(int idx, String action)
    {
        ActivityInfo info = mApps.get(idx).activityInfo;
        Intent intent = null;
        if ("start".equals(action)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(buildComponentName(info));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    public ComponentName getComponent(int idx)
    {
        ActivityInfo info = mApps.get(idx).activityInfo;
        return buildComponentName(info);
    }

    /**
     * The component-to-index map is built on the first lookup, and an empty map means it has not
     * been built, so it is rebuilt after a removal clears it. For example, with apps at indices 0
     * to 2, a lookup of the third app's component returns 2, and an unknown component returns -1.
     */
    public int findByComponent(ComponentName compName)
    {
        if (mCompMap.size() == 0) {
            for (int iApp=0; iApp<mApps.size(); ++iApp) {
                ActivityInfo info = mApps.get(iApp).activityInfo;
                mCompMap.put(buildComponentName(info), iApp);
            }
        }
        Integer idx = mCompMap.get(compName);
        return ((idx == null) ? -1 : idx);
    }

    public void addCallback(Callback cb)
    {
        mCallbacks.add(cb);
    }

    public void removeCallback(Callback cb)
    {
        mCallbacks.remove(cb);
    }

    /**
     * Queries launcher activities once and fills the cache with one null slot per app. The Handler
     * is tied to the calling thread's looper, which later receives the results of background
     * queries.
     */
    private AppEnumerator(Context ctx)
    {
        mPackMgr = ctx.getPackageManager();
        mContext = ctx;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mApps = queryApps(null);
        // Target icon edge in pixels. getBitmap uses it both to cap the size of bitmap icons and
        // to render other icons.
        mBitmapSize = ctx.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        mCache.ensureCapacity(mApps.size());
        for (int iApp=0; iApp<mApps.size(); ++iApp) {
            mCache.add(null);
        }
        mHandler = new Handler();
        mExec = Executors.newSingleThreadExecutor();   
 
        // Register for package added/removed and media scanner finished broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Both data schemes go into the one filter, so package broadcasts with package: data and
        // media scanner broadcasts with file: data each match it.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
					// After a media scan, each launcher activity whose package is not yet listed
					// (compared ignoring case) queues its package for adding. queuedPkgs keeps a
					// package with several activities from being queued more than once per scan.
					if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
						List<ResolveInfo> mTempApps = queryApps(null);
						Set<String> queuedPkgs = new HashSet<String>();
						boolean flag = true;
						for (ResolveInfo app : mTempApps) {
							ActivityInfo info = app.activityInfo;
        					String pkgName = info.applicationInfo.packageName;
							flag = true;
							for (ResolveInfo oriApp : mApps) {
								ActivityInfo oriInfo = oriApp.activityInfo;
								if (pkgName.equalsIgnoreCase(oriInfo.applicationInfo.packageName)) {
									flag = false;
									break;
								} 
							}
							if (flag && queuedPkgs.add(pkgName)) {
								addPackage(pkgName);
							}
						}
					} else {
	                    // The package name is the scheme-specific part of the package: data URI.
	                    String packageName = intent.getData().getSchemeSpecificPart();
	                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
	                    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
	                        // An add flagged as replacing updates an installed package, which
	                        // updatePackage handles as a diff rather than a plain append.
	                        if (replacing) {
	                            updatePackage(packageName);
	                        } else {
	                            addPackage(packageName);
	                        }
	                    } else {
	                        // Removals flagged as replacing are ignored. The replacing add that
	                        // comes with an update is what refreshes the package.
	                        if (!replacing) {
	                            removePackage(packageName);
	                            // When this one package is uninstalled, every photo tile is also
	                            // taken out of the shared tile state.
	                            if (packageName.equals("com.samsung.smcl.spbphotos")) {
	                                KiteState state = KiteState.getInstance();
	                                List<TileInfo> tiles = state.getTiles();
	                                // Tiles are gathered first and removed afterwards, so no
	                                // removal happens while the list from getTiles is being
	                                // iterated.
	                                List<TileInfo> tilesToDelete = new ArrayList<TileInfo>();
	                                for (TileInfo tile : tiles) {
	                                    if (tile instanceof PhotoInfo) {
	                                        tilesToDelete.add(tile);
	                                    }
	                                }
	                                for (int n=0; n<tilesToDelete.size(); ++n) {
	                                    TileInfo tile = tilesToDelete.get(n);
	                                    state.removeTile(tile);
	                                }
	                            }
	                        }
	                    }
					}
	            }
            };
        ctx.registerReceiver(mReceiver, filter);
    }

    private ComponentName buildComponentName(ActivityInfo info)
    {
        return new ComponentName(info.applicationInfo.packageName, info.name);
    }

    /**
     * Returns launcher activities for one package, or for all packages when packageName is null.
     */
    public List<ResolveInfo> queryApps(String packageName)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName != null) {
            mainIntent.setPackage(packageName);
        }
        List<ResolveInfo> apps = mPackMgr.queryIntentActivities(mainIntent, 0);
        return apps;
    }

    /**
     * Appends the app and an empty cache slot together, which keeps the two lists aligned. The map
     * gets the new index only when it is already built; an empty map is left to be built on the
     * next lookup.
     */
    private void addApp(ResolveInfo app, Set<ComponentName> comps)
    {
        mApps.add(app);
        mCache.add(null);
        ComponentName comp = buildComponentName(app.activityInfo);
        if (mCompMap.size() > 0) {
            mCompMap.put(comp, mApps.size() - 1);
        }
        comps.add(comp);
    }

    /**
     * Work goes to the single background thread, so adds and updates are processed in the order
     * they arrive.
     */
    private void addPackage(final String packageName)
    {
        mExec.execute(new Runnable() {
                @Override
                public void run()
                {
                    addPackageBg(packageName);
                }
            });
    }

    private void addPackageBg(final String packageName)
    {
        // Runs on the executor thread and only performs the query. The list changes are posted
        // back to the Handler's thread.
        final List<ResolveInfo> newApps = queryApps(packageName);
        mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    addPackageFg(packageName, newApps);
                }
            });
    }

    /**
     * Appends every returned activity without checking for ones already listed. If any were added,
     * they are reported in one appsAdded call.
     */
    private void addPackageFg(String packageName, List<ResolveInfo> newApps)
    {
        mCache.ensureCapacity(mApps.size() + newApps.size());
        Set<ComponentName> addedComps = new TreeSet<ComponentName>();
        for (ResolveInfo app : newApps) {
            addApp(app, addedComps);
        }
        if (!addedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.appsAdded(addedComps);
            }
        }
    }

    /**
     * Walks the app list and the cache list in step and drops every entry of the package from
     * both. The component map is cleared because indices after a removed entry shift down; the
     * next findByComponent rebuilds it.
     */
    private void removePackage(String packageName)
    {
        Set<ComponentName> removedComps = new TreeSet<ComponentName>();
        Iterator<ResolveInfo> itApp = mApps.iterator();
        Iterator<CacheEntry> itCache = mCache.iterator();
        while (itApp.hasNext()) {
            ResolveInfo app = itApp.next();
            // The cache iterator must advance together with the app iterator, so that each remove
            // hits the matching slot.
            itCache.next();
            ActivityInfo info = app.activityInfo;
            if (info.applicationInfo.packageName.equals(packageName)) {
                itApp.remove();
                itCache.remove();
                ComponentName comp = buildComponentName(info);
                if (mCompMap.size() > 0) {
                    mCompMap.clear();
                }
                removedComps.add(comp);
            }
        }
        if (!removedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.appsRemoved(removedComps);
            }
        }
    }

    private void updatePackage(final String packageName)
    {
        mExec.execute(new Runnable() {
                @Override
                public void run()
                {
                    updatePackageBg(packageName);
                }
            });
    }

    private void updatePackageBg(final String packageName)
    {
        final List<ResolveInfo> newApps = queryApps(packageName);
        mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    updatePackageFg(packageName, newApps);
                }
            });
    }

    /**
     * Diffs the package's listed activities against a fresh query, matching them by activity class
     * name. With old activities A and B and new ones A and C: A is updated in place, B is removed
     * and C is appended. Callbacks then fire in the order removed, added, updated.
     */
    private void updatePackageFg(String packageName, List<ResolveInfo> newApps)
    {
        // Ordered by activity name alone, so contains and remove below match old and new entries
        // for the same class even though they are different ResolveInfo objects.
        SortedSet<ResolveInfo> newAppsSet = new TreeSet<ResolveInfo>(new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo app1, ResolveInfo app2) {
                    return app1.activityInfo.name.compareTo(app2.activityInfo.name);
                }
            });
        newAppsSet.addAll(newApps);
        Set<ComponentName> removedComps = new TreeSet<ComponentName>();
        Set<ComponentName> updatedComps = new TreeSet<ComponentName>();
        Iterator<ResolveInfo> itApp = mApps.iterator();
        Iterator<CacheEntry> itCache = mCache.iterator();
        while (itApp.hasNext()) {
            ResolveInfo app = itApp.next();
            CacheEntry entry = itCache.next();
            ActivityInfo info = app.activityInfo;
            if (info.applicationInfo.packageName.equals(packageName)) {
                ComponentName comp = buildComponentName(info);
                if (newAppsSet.contains(app)) {
                    // Application was updated.
                    ResolveInfo newResolveInfo = null;
                    for (ResolveInfo resolveInfo : newApps) {
                        if (resolveInfo.activityInfo.name.compareTo(app.activityInfo.name) == 0) {
                            newResolveInfo = resolveInfo;
                            break;
                        }
                    }
                    // Taking matched entries out of the set leaves only the new activities for the
                    // add step below.
                    newAppsSet.remove(app);
                    if (entry != null) {
                        // Clearing the cached label and icon makes the next getter reload them
                        // from the new ResolveInfo.
                        entry.reset();
                    }
                    // Replacement keeps the entry at the same index, so the component map is not
                    // affected by this step.
                    mApps.set(mApps.indexOf(app), newResolveInfo);
                    updatedComps.add(comp);
                } else {
                    // Application was removed.
                    itApp.remove();
                    itCache.remove();
                    if (mCompMap.size() > 0) {
                        mCompMap.clear();
                    }
                    removedComps.add(comp);
                }
            }
        }
        Set<ComponentName> addedComps = new TreeSet<ComponentName>();
        for (ResolveInfo app : newAppsSet) {
            addApp(app, addedComps);
        }
        if (!removedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.appsRemoved(removedComps);
            }
        }
        if (!addedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.appsAdded(addedComps);
            }
        }
        if (!updatedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.appsUpdated(updatedComps);
            }
        }
    }

    /**
     * Per-app cache slot. mBitmapLoaded separates an icon not yet loaded from one that was loaded
     * and came back null.
     */
    private static class CacheEntry
    {
        public String mLabel;
        public boolean mBitmapLoaded;
        public Bitmap mBitmap;

        public void reset()
        {
            mLabel = null;
            mBitmapLoaded = false;
            mBitmap = null;
        }
    }

    private static AppEnumerator mInstance = null;
    /**
     * One entry for each element of mApps, in the same order. A null entry means nothing has been
     * loaded yet.
     */
    private final ArrayList<CacheEntry> mCache = new ArrayList<CacheEntry>();
    private final PackageManager mPackMgr;
    private final List<ResolveInfo> mApps;
    /**
     * Built on first lookup; empty means it has not been built.
     */
    private final Map<ComponentName, Integer> mCompMap = new HashMap<ComponentName, Integer>();
    private final int mBitmapSize;
    private final Handler mHandler;
    private final ExecutorService mExec;
    private final Context mContext;
    private final BroadcastReceiver mReceiver;
    private final CallbackList<Callback> mCallbacks = new CallbackList<Callback>();
}
