package com.samsung.smcl.allapps;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.AppLauncherActivity;
import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.ObjectRepository;
import com.samsung.smcl.spblauncher.PersistentObject;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.StateRepository;
import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base class that provides the UI state for a page of apps in the All Apps editor.
 */
public abstract class AppPageState extends PersistentObject implements GroupBoxModel {

    private final Context mCtx;
    private final AppPageLayout mLayout;                        // Used to organize the page.
    private final StateRepository mRepo;                        // Used to store app changes.
    private final CallbackList<AppPageStateCallback> mCallbacks // Used to notify UI of changes.
        = new CallbackList<AppPageStateCallback>();

    private String mTitle;                                      // The name of this group
    private final List<AppInfo> mApps = new ArrayList<AppInfo>(); // All of the apps on this page.
    private int mColor = GroupBoxDefaultColorGenerator.generateNextColor(); // Tile color

    // Hosts a repository that saves the apps of this page into the shortcuts table.
    private final ObjectRepository mAppRepo = new ObjectRepository() {
        @Override public void save(PersistentObject obj) {
            mRepo.saveObject("shortcuts", obj);
        }
    };

    public AppPageState(Context ctx, AppPageLayout layout, StateRepository repo) {
        mCtx = ctx;
        mLayout = layout;
        mRepo = repo;
    }

    public Context getContext() {
        return mCtx;
    }

    public void addCallback(AppPageStateCallback cb) {
        mCallbacks.add(cb);
    }

    public void removeCallback(AppPageStateCallback cb) {
        mCallbacks.remove(cb);
    }

    @Override
    public void setName(String title) {
        setTitle(title);
    }

    public void setTitle(String title){
        mTitle = title;
        saveNeeded();
        for (AppPageStateCallback cb : mCallbacks.getList()) {
            cb.titleChanged(this);
        }
        sendModifyIntent();
    }

    @Override
    public String getName() {
        return mTitle;
    }

    public String getTitle(){
        return mTitle;
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        saveNeeded();
        for (AppPageStateCallback cb : mCallbacks.getList()) {
            cb.colorChanged(this, color);
        }
        sendModifyIntent();
    }

    @Override
    public int getColor() {
        return mColor;
    }
    
    @Override
    public boolean equals(Object obj) {
        // We don't support equality.
        return this == obj;
    }
    
    @Override
    public abstract boolean isEditable();
    
    @Override
    public Bitmap getGroupBoxIconBitmapByIndex(int i) {
        // The tiles are 1-indexed, but we'll 0-index internally.
        i--;
        // Search for app at the position index.
        AppInfo entry = mLayout.findEntryByPosition(i);
        // Returns null when no app sits at that position.
        return entry == null ? null : entry.getBitmap();
    }


    @Override
    public void onClick(Context context) {
        // Go to page.
        if(getApps().size() > 0)
        {
            AllAppsView allAppsView = (AllAppsView) ((AppLauncherActivity) context).findViewById(R.id.all_apps_view);
            if(!allAppsView.isGroupInTransition()){
                AllAppsState.getInstance().selectPage(this);
            }
        }
    }    



    @Override
    public void addItem(GroupBoxItemModel item) {
        addApp((AppInfo) item);
    }

    /**
     * Gets the size of the page in cells.
     *
     * @return size in cells.
     */
    public int getCellsCount() {
        // Count the cells of the layout.
        return mLayout.getCellCount();
    }

    /**
     * Reports layout cells, not the number of entries in the app list.
     */
    @Override
    public int size() {
        return getCellsCount();
    }

    /**
     * Gets the number of items on the page, which is its size in cells.
     *
     * @return number of items
     */
    public int getItemCount() {
        return getCellsCount();
    }

    public List<AppInfo> getApps() {
        // This is the live internal list. Changing it directly skips the layout, the database and
        // the callbacks.
        return mApps;
    }

    public AppPageLayout getLayout() {
        return mLayout;
    }


    @Override
    public void save(ContentValues values) {
        super.save(values);
        values.put("title", mTitle);
        values.put("color", Integer.valueOf(mColor));
    }

    @Override
    public void load(ContentValues values) {
        super.load(values);
        mTitle = values.getAsString("title");
        // A newly built page takes the next generated color; a stored page replaces it here.
        mColor = values.getAsInteger("color");
    }

    /**
     * Loads an app that was stored in the database and then adds it
     * to this page.
     *
     * @param values the values to load.
     */
    public void loadApp(ContentValues values) {
        AppInfo app = new AppInfo(mCtx);
        app.load(values);
        if (app.preloadLabelAndBitmap()) {
            // Apps already stored are not written again, and no callbacks fire during loading.
            addApp(app, false, false);
        } else {
            // Remove the shortcut from the db.
            cleanupRemovedApp(app, false);
        }
    }

    /**
     * Remove all of the apps and tiles from the page.
     */
    public void removeAllApps() {
        // Read-only pages keep their apps. No callbacks fire here, so listeners must refresh
        // themselves.
        if (isEditable()) {
            // Clear the tiles.
            mLayout.removeAllTiles();
            // Remove all apps.
            for (AppInfo app : mApps) {
                mRepo.deleteObject("shortcuts", app);
            }
            mApps.clear();
        }
    }

    /**
     * Called when components are added to the system.
     *
     * This is an override hook; by default it does nothing.
     */
    public void notifyComponentsAdded(Set<ComponentName> compNames) {
    }

    /**
     * Called when components are shutdown or are removed.
     *
     * Removes the apps that reference the components from this page.
     */
    public void notifyComponentsRemoved(Set<ComponentName> compNames) {
        // The iterator's remove avoids a ConcurrentModificationException while the list is being
        // walked.
        Iterator<AppInfo> itApp = mApps.iterator();
        while (itApp.hasNext()) {
            AppInfo app = itApp.next();
            if (compNames.contains(app.getComponent())) {
                itApp.remove();
                cleanupRemovedApp(app, true);
            }
        }
    }

    /**
     * Called when components have been updated.
     *
     * Resets the cached label and bitmap of the affected apps
     * and notifies the callbacks.
     */
    public void notifyComponentsUpdated(Set<ComponentName> compNames) {
        for (AppInfo app : mApps) {
            if (compNames.contains(app.getComponent())) {
                // Refresh the label/bitmap cache
                // since this one has changed.
                app.setLabel(null);
                app.setBitmap(null);
                for (AppPageStateCallback cb : mCallbacks.getList()) {
                    cb.appUpdated(this, app);
                }
            }
        }
    }

    /**
     * Add the app to this page.
     *
     * @param app - Item to add.
     * @param isNew - Whether we should save the app to the database.
     * @param callCb - Whether we should call the callbacks.
     */
    protected void addApp(AppInfo app, boolean isNew, boolean callCb) {
        // Only editable pages link the app to this page's repository and store it under this
        // group's id. Read-only pages still get a tile and a list entry.
        if(isEditable()){
            app.setRepository(mAppRepo);
            if (isNew) {
                // Only new apps are written. Apps read back from the database are already stored.
                mRepo.updateObject("shortcuts", app, new Callable<ContentValues>() {
                    @Override public ContentValues call() throws Exception {
                        ContentValues parentValues = new ContentValues();
                        parentValues.put("group_id", Long.valueOf(getRepositoryId()));
                        return parentValues;
                    }
                });
            }
        }
        
        // No duplicate check is made here; appExists is separate.
        mLayout.addTile(app, isNew);
        mApps.add(app);

        // Notify the callbacks.
        if (callCb) {
            for (AppPageStateCallback cb : mCallbacks.getList()) {
                cb.appAdded(this, app);
            }
        }
    }

    /**
     * Remove the app from this page.
     *
     * @param app - Item to remove.
     * @param callCb - Whether we should call the callbacks.
     */
    protected void removeApp(AppInfo app, boolean callCb) {
        // Cleanup runs only if the app was on this page, so removing an absent app does nothing.
        if (mApps.remove(app)) {
            cleanupRemovedApp(app, callCb);
        }
    }

    /**
     * Indicates whether the specified duplicate app already exists in this group.
     *
     * @param app the duplicate app to check.
     * @return true if the duplicate app exists in this group; false otherwise.
     */
    protected boolean appExists(AppInfo app) {
        for (AppInfo otherApp : mApps) {
            if(app.isDuplicateOf(otherApp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs after-removal actions for the specified app.
     *
     * @param app the app that was removed.
     * @param callCb whether to call callbacks after cleanup.
     */
    private void cleanupRemovedApp(AppInfo app, boolean callCb) {
        // The tile is always removed, but the shortcut row is only deleted for editable pages,
        // matching addApp.
        mLayout.removeTile(app);
        if (isEditable()) {
            mRepo.deleteObject("shortcuts", app);
        }

        if (callCb) {
            for (AppPageStateCallback cb : mCallbacks.getList()) {
                cb.appRemoved(this, app);
            }
        }
    }

    /**
     * Sends an intent to the rest of the application indicating
     * the change state of this app group.
     */
    private void sendModifyIntent() {
        // Title and color are saved before this broadcast, so listeners receive the new values.
        long groupId = getRepositoryId();

        // Only send if it's been saved before.
        if (groupId >= 0) {
            Intent i = new Intent();
            i.setAction(KiteActions.MODIFY_GROUP);
            i.putExtra("samsung.smcl.kite.GROUP_ID", groupId);
            i.putExtra("samsung.smcl.kite.GROUP_LABEL", mTitle);
            i.putExtra("samsung.smcl.kite.GROUP_COLOR", mColor);
            mCtx.sendBroadcast(i);
        }
    }

	public abstract void addApp(AppInfo item);

    /**
     * Remove the app from this page.
     * @param item
     */
    public abstract void removeApp(AppInfo item);
}
