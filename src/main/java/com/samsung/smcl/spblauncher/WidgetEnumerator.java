/*
 * Lists installed app widget providers, optionally narrowed to those whose minimum size maps to
 * one of the registered cell spans, and keeps the list current as packages change. A receiver for
 * package added and removed broadcasts drives the updates. Removals are applied at once. Additions
 * and replacements query AppWidgetManager on a single background thread, which may sleep for many
 * seconds, then post the result through a Handler that applies it and notifies registered
 * callbacks. The index-based getters read the filtered list while filters are enabled and the full
 * list otherwise, so indices shift whenever a list is rebuilt.
 */
package com.samsung.smcl.spblauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WidgetEnumerator implements Enumerator {

    /**
     * Receives sets of provider components for one package change; a replaced package can trigger
     * all three calls in one update, in the order removed, added, updated.
     */
    public interface Callback {
        public void widgetsAdded(Set<ComponentName> comps);

        public void widgetsRemoved(Set<ComponentName> comps);

        public void widgetsUpdated(Set<ComponentName> comps);
    }

    /**
     * Each call builds a fresh instance, which reads the provider list and registers its own
     * package receiver; getInstance returns null before the first call.
     */
    public static void setContext(Context ctx) {
        mInstance = new WidgetEnumerator(ctx);
    }

    public static WidgetEnumerator getInstance() {
        return mInstance;
    }

    /**
     * A new filter takes effect at the next enableFilters(true), or at the next package change
     * while filtering is on; adding one does not rebuild the filtered list.
     */
    public void addFilter(int xSpan, int ySpan) {
        mFilters.add(new Filter(xSpan, ySpan));
    }

    public void clearFilters() {
        mFilters.clear();
    }

    /**
     * Disabling drops the filtered list, and that null value is what switches the getters back to
     * the full list.
     */
    public void enableFilters(boolean enable) {
        if (enable) {
            updateFiltered();
        } else {
            mFilteredProviders = null;
        }
    }

    @Override
    public int getCount() {
        return getFilteredCount();
    }

    @Override
    public String getLabel(int idx) {
        return getFilteredInfo(idx).label;
    }

    /**
     * Only icons that resolve to a BitmapDrawable yield a bitmap; any other icon gives null. An
     * oversize icon is scaled to a square of the system icon size, so a 96 by 64 icon with a 72 px
     * size becomes 72 by 72.
     */
    @Override
    public Bitmap getBitmap(int idx) {
        Bitmap bmp = null;
        AppWidgetProviderInfo info = getFilteredInfo(idx);
        Drawable icon = mPackMgr.getDrawable(info.provider.getPackageName(), info.icon, null);
        if (icon instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) icon).getBitmap();
            if (bmp != null && (bmp.getWidth() > mBitmapSize || bmp.getHeight() > mBitmapSize)) {
                bmp = Bitmap.createScaledBitmap(bmp, mBitmapSize, mBitmapSize, true);
            }
        }
        return bmp;
    }

    @Override
    public Intent getIntent(int idx, String action) {
        return null;
    }

    public AppWidgetProviderInfo getProviderInfo(int idx) {
        return getFilteredInfo(idx);
    }

    public int getXSpan(int idx) {
        AppWidgetProviderInfo info = getFilteredInfo(idx);
        return convertDimToCell(info.minWidth);
    }

    public int getYSpan(int idx) {
        AppWidgetProviderInfo info = getFilteredInfo(idx);
        return convertDimToCell(info.minHeight);
    }

    /**
     * Linear scan of the current list, filtered or not; the returned index holds only until that
     * list is next rebuilt, and -1 means the component was not found.
     */
    public int findByComponent(ComponentName compName) {
        int nProv = getFilteredCount();
        for (int iProv = 0; iProv < nProv; ++iProv) {
            AppWidgetProviderInfo info = getFilteredInfo(iProv);
            if (info.provider.compareTo(compName) == 0) {
                return iProv;
            }
        }
        return -1;
    }

    public void addCallback(Callback cb) {
        mCallbacks.add(cb);
    }

    public void removeCallback(Callback cb) {
        mCallbacks.remove(cb);
    }

    private static class Filter {
        private int mXSpan;
        private int mYSpan;

        public Filter(int xSpan, int ySpan) {
            mXSpan = xSpan;
            mYSpan = ySpan;
        }

        public int getXSpan() {
            return mXSpan;
        }

        public int getYSpan() {
            return mYSpan;
        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's looper, so the foreground steps
     * of add and update run on that thread.
     */
    private WidgetEnumerator(Context ctx) {
        mContext = ctx;
        mPackMgr = ctx.getPackageManager();
        mWidgetMgr = AppWidgetManager.getInstance(ctx);
        // Snapshot of all providers; later changes reach it only through the receiver below.
        mProviders = mWidgetMgr.getInstalledProviders();
        mBitmapSize = ctx.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        filter.addDataScheme("package");

        mHandler = new Handler();
        mExec = Executors.newSingleThreadExecutor();

        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String packageName = intent.getData().getSchemeSpecificPart();
                // During an upgrade the system sends REMOVED and then ADDED, both with
                // EXTRA_REPLACING set; REMOVED is ignored in that case, so the upgrade is handled
                // once, as an update.
                final boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    if (replace) {
                        updatePackage(packageName);
                    } else {
                        addPackage(packageName);
                    }
                } else {
                    if (!replace) {
                        // Removal runs synchronously on the receiver's thread, unlike add and
                        // update.
                        removePackage(packageName);
                    }
                }
            }
        }, filter);
    }

    private void updateFiltered() {
        // The existing list is reused when there is one; each provider is added at most once, at
        // the first matching filter, and provider order is kept.
        if (mFilteredProviders == null) {
            mFilteredProviders = new ArrayList<AppWidgetProviderInfo>();
        } else {
            mFilteredProviders.clear();
        }
        for (AppWidgetProviderInfo info : mProviders) {
            int xSpan = convertDimToCell(info.minWidth);
            int ySpan = convertDimToCell(info.minHeight);
            Log.i("Kite", "name: " + info.label + ", " + xSpan + "x" + ySpan);
            for (Filter filter : mFilters) {
                if (filter.getXSpan() == xSpan && filter.getYSpan() == ySpan) {
                    mFilteredProviders.add(info);
                    break;
                }
            }
        }
    }

    private int getFilteredCount() {
        return mFilteredProviders == null ? mProviders.size() : mFilteredProviders.size();
    }

    private AppWidgetProviderInfo getFilteredInfo(int idx) {
        return mFilteredProviders == null ? mProviders.get(idx) : mFilteredProviders.get(idx);
    }

    /**
     * The span is floor(dim / smallerSize) + 1 on the smaller cell side: with 80 px cells, a 150
     * px minimum gives (150 + 80) / 80 = 2, and 160 gives 3.
     */
    private int convertDimToCell(int dim) {
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float actualWidthf = resources.getDimensionPixelSize(R.dimen.workspace_cell_width);
        float actualHeightf = resources.getDimensionPixelSize(R.dimen.workspace_cell_height);
        int actualWidth = (int) actualWidthf;
        int actualHeight = (int) actualHeightf;
        int smallerSize = Math.min(actualWidth, actualHeight);
        int span = (dim + smallerSize) / smallerSize;
        // Below API 11 the dimension is read as a packed complex value in dp and converted to
        // pixels by the display density; for example, 100 dp at density 1.5 is 150 px, which gives
        // a span of 2 with 80 px cells.
        if (Build.VERSION.SDK_INT < 11) {
            float dpDim = TypedValue.complexToFloat(dim);
            int pxDim = (int) (metrics.density * dpDim);
            span = (pxDim + smallerSize) / smallerSize;
        }
        return span;
    }

    /**
     * Blocks the calling thread for up to about a minute. It returns the complete installed list,
     * not just this package's entries, or null when the package declares no widget update receiver
     * or never appears.
     */
    private List<AppWidgetProviderInfo> queryWidgets(String packageName) {
        Intent queryIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null);
        queryIntent.setPackage(packageName);
        if (!mPackMgr.queryBroadcastReceivers(queryIntent, 0).isEmpty()) {
            // Poll once a second, up to 60 times, until AppWidgetManager
            // lists a provider of the package.
            for (int iCheck = 0; iCheck < 60; iCheck++) {
                List<AppWidgetProviderInfo> installedProviders = mWidgetMgr.getInstalledProviders();
                for (AppWidgetProviderInfo info : installedProviders) {
                    if (info.provider.getPackageName().equals(packageName)) {
                        return installedProviders;
                    }
                }

                SystemClock.sleep(1000);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the full provider list after up to 30 s of sleep and has no null return of its own,
     * so updatePackageBg posts an update after each replacement.
     */
    private List<AppWidgetProviderInfo> queryUpdatedWidgets(String packageName) {
        Intent queryIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null);
        queryIntent.setPackage(packageName);
        if (!mPackMgr.queryBroadcastReceivers(queryIntent, 0).isEmpty()) {
            // Wait 30 seconds before reading the updated provider list.
            SystemClock.sleep(30 * 1000);
            List<AppWidgetProviderInfo> installedProviders = mWidgetMgr.getInstalledProviders();
            // The list is taken as is after the wait, without verification.
            return installedProviders;
        }
        // The package may have dropped all of its providers, so the list is still read and
        // compared, after the same wait while it still lists some of them.
        for (AppWidgetProviderInfo info : mWidgetMgr.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(packageName)) {
                SystemClock.sleep(30 * 1000);
                break;
            }
        }
        return mWidgetMgr.getInstalledProviders();
    }

    /**
     * The query runs on the single executor thread, so add and update requests are processed one
     * at a time, in arrival order.
     */
    private void addPackage(final String packageName) {
        mExec.execute(new Runnable() {
            @Override
            public void run() {
                addPackageBg(packageName);
            }
        });
    }

    private void addPackageBg(final String packageName) {
        final List<AppWidgetProviderInfo> newProvs = queryWidgets(packageName);
        if (newProvs != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addPackageFg(packageName, newProvs);
                }
            });
        }
    }

    private void addPackageFg(String packageName, List<AppWidgetProviderInfo> newProvs) {
        // The new list is applied only if it grew. With 10 known providers, a 12-entry result is
        // taken and this package's entries in it are reported as added; a result of 10 or fewer
        // changes nothing and fires no callback.
        if (newProvs.size() > mProviders.size()) {
            Set<ComponentName> addedComps = new TreeSet<ComponentName>();
            for (AppWidgetProviderInfo info : newProvs) {
                if (info.provider.getPackageName().equals(packageName)) {
                    addedComps.add(info.provider);
                }
            }
            // The whole list is replaced, which also picks up changes from other packages.
            mProviders = newProvs;
            if (mFilteredProviders != null) {
                updateFiltered();
            }
            for (Callback cb : mCallbacks.getList()) {
                cb.widgetsAdded(addedComps);
            }
        }
    }

    private void removePackage(final String packageName) {
        Set<ComponentName> removedComps = new TreeSet<ComponentName>();
        // Removes entries in place through the iterator, editing the same list that the getters
        // and updateFiltered read.
        for (Iterator<AppWidgetProviderInfo> itInfo = mProviders.iterator();
                itInfo.hasNext(); ) {
            AppWidgetProviderInfo info = itInfo.next();
            if (info.provider.getPackageName().equals(packageName)) {
                itInfo.remove();
                removedComps.add(info.provider);
            }
        }
        // Callbacks fire only when the package had at least one provider.
        if (!removedComps.isEmpty()) {
            if (mFilteredProviders != null) {
                updateFiltered();
            }
            for (Callback cb : mCallbacks.getList()) {
                cb.widgetsRemoved(removedComps);
            }
        }
    }

    private void updatePackage(final String packageName) {
        mExec.execute(new Runnable() {
            @Override
            public void run() {
                updatePackageBg(packageName);
            }
        });
    }

    private void updatePackageBg(final String packageName) {
        final List<AppWidgetProviderInfo> newProvs = queryUpdatedWidgets(packageName);
        if (newProvs != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePackageFg(packageName, newProvs);
                }
            });
        }
    }

    /**
     * Diffs the package's entries between the old and new lists: with old {A, B} and new {B, C}, A
     * is reported removed, C added and B updated.
     */
    private void updatePackageFg(String packageName, List<AppWidgetProviderInfo> newProvs) {
        // Starts as every component the package has in the new list; the loop below moves those
        // already known into updatedComps.
        Set<ComponentName> addedComps = new TreeSet<ComponentName>();
        if (newProvs != null) {
            for (AppWidgetProviderInfo info : newProvs) {
                if (info.provider.getPackageName().equals(packageName)) {
                    addedComps.add(info.provider);
                }
            }
        }

        Set<ComponentName> removedComps = new TreeSet<ComponentName>();
        Set<ComponentName> updatedComps = new TreeSet<ComponentName>();
        for (AppWidgetProviderInfo info : mProviders) {
            if (info.provider.getPackageName().equals(packageName)) {
                if (addedComps.contains(info.provider)) {
                    addedComps.remove(info.provider);
                    updatedComps.add(info.provider);
                } else {
                    removedComps.add(info.provider);
                }
            }
        }

        // The list is replaced before the callbacks run, so listeners that query by index already
        // see the new list.
        mProviders = newProvs;
        if (mFilteredProviders != null) {
            updateFiltered();
        }

        // Removals are reported before additions and updates.
        if (!removedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.widgetsRemoved(removedComps);
            }
        }

        if (!addedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.widgetsAdded(addedComps);
            }
        }

        if (!updatedComps.isEmpty()) {
            for (Callback cb : mCallbacks.getList()) {
                cb.widgetsUpdated(updatedComps);
            }
        }

    }

    private final PackageManager mPackMgr;
    private final AppWidgetManager mWidgetMgr;
    /**
     * Span pairs checked in order by updateFiltered; a duplicate pair changes nothing, since
     * matching stops at the first hit.
     */
    private final List<Filter> mFilters = new ArrayList<Filter>();
    private final CallbackList<Callback> mCallbacks = new CallbackList<Callback>();
    /**
     * System app icon size in pixels, used as the size cap in getBitmap.
     */
    private final int mBitmapSize;
    private final Handler mHandler;
    private final ExecutorService mExec;
    private Context mContext;
    /**
     * Full provider list; replaced on the handler thread by add and update, and edited in place by
     * removal.
     */
    private List<AppWidgetProviderInfo> mProviders;
    /**
     * Null while filtering is off; otherwise the subset of mProviders that matches mFilters.
     */
    private List<AppWidgetProviderInfo> mFilteredProviders;
    private static WidgetEnumerator mInstance = null;
}
