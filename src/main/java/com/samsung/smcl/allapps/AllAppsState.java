/*
 * Keeps the launcher's ordered list of app pages (one All Apps page plus editable groups). It
 * stores each page's order and selection flag in the "groups" store of a StateRepository and
 * reports changes to registered GroupBarStateCallback listeners. setContext builds the single
 * instance: on first run the constructor seeds default groups from installed activities, otherwise
 * loadAll rebuilds pages from stored groups and shortcuts. Create, delete, move and select
 * operations change mPages first, rewrite the sequence or is_selected columns of affected pages
 * inside a repository transaction, and only then call the listeners. Package change events from
 * AppEnumerator are passed on to each page, and a group whose last app is removed deletes itself.
 */
package com.samsung.smcl.allapps;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.samsung.smcl.spbcommon.groupbar.GroupBarModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBarStateCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spbcommon.groupbar.widget.GroupBarView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableViewGroup;
import com.samsung.smcl.spblauncher.AppEnumerator;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.ObjectRepository;
import com.samsung.smcl.spblauncher.PersistentObject;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.StateRepository;
import com.samsung.smcl.utility.CallbackList;
import com.samsung.smcl.utility.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The GroupBarModel methods adapt group bar requests to the page operations below by casting each
 * GroupBoxModel to AppPageState.
 */
public class AllAppsState implements GroupBarModel
{
    /**
     * Null until setContext runs; getInstance returns it as is.
     */
    private static AllAppsState mInstance                  = null;

    /**
     * Static counter behind generated page titles; it only increases, so within one process a
     * deleted group's title number is not reused.
     */
    private static int          mSeedEmptyPageNameGenerator;

    private static final String NEW_PAGE_TITLE             = "Group";

    /**
     * Number of blank groups created on first run; at zero the constructor's loop adds none.
     */
    private static final int    INITIAL_EMPTY_PAGE_COUNT   = 0;

    /**
     * Each call builds a new instance, which opens the repository, loads or seeds pages and
     * registers with AppEnumerator; it must run before getInstance is used.
     */
    public static void setContext(Context ctx)
    {
        mInstance = new AllAppsState(ctx);
    }

    /**
     * Builds an AppInfo for one known activity, or returns null when the package has no queried
     * activities, none has the given class name, PackageManager does not know the component, or
     * the activity is not exported. pkgName narrows the query, className picks the matching
     * ResolveInfo, and cmpName is the flattened component that is stored on the result.
     */
    private AppInfo createDefaultApp(String pkgName, String className,
            String cmpName)
    {
        AppInfo appInfo = null;
        Drawable icon = null;
        CharSequence label = "App";

        appInfo = new AppInfo(mCtx);
        PackageManager pm = mCtx.getPackageManager();

        List<ResolveInfo> appsList;
        appsList = AppEnumerator.getInstance().queryApps(pkgName);
        // No activities for the package, so there is nothing to add.
        if (null == appsList || 0 == appsList.size())
        {
            appInfo = null;
        }
        else
        {
            for (ResolveInfo rinfo : appsList)
            {
                // Only the first entry whose activity class matches supplies the icon and label.
                if (rinfo.activityInfo.name.equals(className))
                {
                    icon = rinfo.loadIcon(pm);
                    label = rinfo.loadLabel(pm);
                    break;
                }
            }

            // A null icon here means no entry matched the class name.
            if (null == icon)
            {
                appInfo = null;
            }
            else
            {
                try
                {
                    // unflattenFromString treats a leading dot after the slash as shorthand for
                    // the package, so a value like pkg/.Main resolves to class pkg.Main.
                    ComponentName compName = ComponentName
                            .unflattenFromString(cmpName);
                    ActivityInfo ai = pm.getActivityInfo(compName,
                            PackageManager.GET_ACTIVITIES);
                    // Activities that are not exported cannot be started by another app, so they
                    // are not offered.
                    if (ai == null || !ai.exported)
                    {
                        appInfo = null;
                    }
                    else
                    {
                        appInfo.setComponent(compName);
                        appInfo.setLabel(label.toString());
                        // A BitmapDrawable gives its own bitmap; other icons (adaptive icons
                        // among them) are drawn into a bitmap of the app icon size, as
                        // AppEnumerator does.
                        if (icon instanceof BitmapDrawable)
                        {
                            appInfo.setBitmap(((BitmapDrawable) icon)
                                    .getBitmap());
                        }
                        else
                        {
                            int size = mCtx.getResources().getDimensionPixelSize(
                                    android.R.dimen.app_icon_size);
                            Bitmap bitmap = Bitmap.createBitmap(size, size,
                                    Bitmap.Config.ARGB_8888);
                            icon.setBounds(0, 0, size, size);
                            icon.draw(new Canvas(bitmap));
                            appInfo.setBitmap(bitmap);
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // A component unknown to PackageManager is handled the same as a missing app.
                    appInfo = null;
                }
            }
        }

        return appInfo;
    }

    /**
     * Returns null before the first setContext call.
     */
    public static AllAppsState getInstance()
    {
        return mInstance;
    }

    public Context getContext()
    {
        return mCtx;
    }

    @Override
    public void registerCallback(GroupBarStateCallback callback)
    {
        // Same as addCallback; the listener then receives the added, removed, selected and moved
        // events sent below.
        addCallback(callback);
    }

    public void addCallback(GroupBarStateCallback cb)
    {
        mCallbacks.add(cb);
    }

    public void removeCallback(GroupBarStateCallback cb)
    {
        mCallbacks.remove(cb);
    }

    /**
     * Inserts a new group with a generated title at newSeq, renumbers it and every later page, and
     * only then tells listeners once. Example: pages [A,B,C] and newSeq 1 give [A,N,B,C], with
     * sequence 1, 2 and 3 written for N, B and C while A keeps 0.
     */
    public AppGroupPageState createGroupPage(int newSeq)
    {
        AppGroupPageState group = newGroupPage();

        // callCb is false so listeners hear of the group only after its sequence is stored below.
        addPage(group, newSeq, false);

        mRepo.beginTransaction();

        int seq = newSeq;
        // addPage writes no sequence, so the loop starts at the new page itself and continues to
        // the end.
        ListIterator<AppPageState> itPage = mPages.listIterator(seq);
        while (itPage.hasNext())
        {
            AppPageState movedPage = itPage.next();
            setSequenceField(movedPage, seq);
            seq++;
        }

        mRepo.endTransaction();

        for (GroupBarStateCallback cb : mCallbacks.getList())
        {
            cb.groupBoxAdded(group, newSeq);
        }

        return group;
    }

    /**
     * Removes an editable page from the list and the "groups" store, moves the selection to All
     * Apps if the deleted page held it, renumbers the pages that followed, then notifies listeners
     * and broadcasts the group id. Pages that are not editable are left alone.
     */
    public void deletePage(AppPageState page)
    {
        if (page.isEditable())
        {
            // Index taken before removal; it is both the position reported to listeners and the
            // first index to renumber.
            int seq = indexOf(page);

            mRepo.beginTransaction();

            mPages.remove(page);
            page.removeAllApps();

            mRepo.deleteObject("groups", page);

            boolean isSelectionChanged = false;
            if (page == mSelectedPage)
            {
                // Only the All Apps flag is set; the deleted page's own record was removed just
                // above.
                setSelectedField(mAllAppsPage, 1);
                mSelectedPage = mAllAppsPage;
                isSelectionChanged = true;
            }

            // Pages after the removed one slid down by one; e.g. removing index 1 of [A,B,C,D]
            // rewrites C to 1 and D to 2.
            int iseq = seq;
            ListIterator<AppPageState> itPage = mPages.listIterator(iseq);
            while (itPage.hasNext())
            {
                AppPageState movedPage = itPage.next();
                setSequenceField(movedPage, iseq);
                iseq++;
            }

            mRepo.endTransaction();

            // Listeners hear of the removal first, then of the new selection if it changed.
            for (GroupBarStateCallback cb : mCallbacks.getList())
            {
                cb.groupBoxRemoved(page, seq);
            }

            if (isSelectionChanged)
            {
                int selSeq = indexOf(mSelectedPage);
                for (GroupBarStateCallback cb : mCallbacks.getList())
                {
                    cb.groupBoxSelected(mSelectedPage, selSeq);
                }
            }

            sendDeleteIntent(page);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the sequence updates and
     * callbacks done here.
     */
    public List<AppPageState> getPages()
    {
        return mPages;
    }

    @Override
    public int size()
    {
        return mPages.size();
    }

    @Override
    public GroupBoxModel getGroupBoxModel(int index)
    {
        // index must lie in 0..size()-1; ArrayList.get throws otherwise.
        return mPages.get(index);
    }

    @Override
    public GroupBoxModel getSelectedGroupBoxModel()
    {
        return getSelectedPage();
    }

    /**
     * Falls back to the All Apps page when nothing is selected; the fallback is kept in memory
     * only, not written to the store.
     */
    public AppPageState getSelectedPage()
    {
        mRepo.beginTransaction();
        if (null == mSelectedPage)
        {
            mSelectedPage = mAllAppsPage;
        }
        mRepo.endTransaction();
        return mSelectedPage;
    }

    /**
     * Clears is_selected on the previous page, sets it on page, then tells listeners the new
     * selection and its index. A null page leaves All Apps as the selection in memory.
     */
    public void selectPage(AppPageState page)
    {
        mRepo.beginTransaction();
        setSelectedField(mSelectedPage, 0);
        setSelectedField(page, 1);
        mSelectedPage = page;
        if (null == mSelectedPage)
        {
            mSelectedPage = mAllAppsPage;
        }
        mRepo.endTransaction();

        for (GroupBarStateCallback cb : mCallbacks.getList())
        {
            cb.groupBoxSelected(mSelectedPage, indexOf(mSelectedPage));
        }
    }

    @Override
    public void selectGroupBox(GroupBoxModel childInfo)
    {
        selectPageById(((AppPageState) childInfo).getRepositoryId());
    }

    /**
     * Linear search by repository id; an unknown id selects nothing and fires no callback.
     */
    public void selectPageById(long repoId)
    {
        for (AppPageState page : mPages)
        {
            if (page.getRepositoryId() == repoId)
            {
                selectPage(page);
                break;
            }
        }
    }

    /**
     * At the last page this reselects the same page, and listeners are still called.
     */
    public void selectNextPage()
    {
        selectPage(getNextPage());
    }

    /**
     * At the first page this reselects the same page, and listeners are still called.
     */
    public void selectPrevPage()
    {
        selectPage(getPrevPage());
    }

    /**
     * Index after the selection, clamped to the last page. Example: with 4 pages and the selection
     * at 3, index 4 becomes 3. If the selection is not in the list, indexOf returns the size and
     * the clamp again gives the last page.
     */
    public AppPageState getNextPage()
    {
        int index = indexOf(mSelectedPage) + 1;

        mRepo.beginTransaction();
        index = Math.min(index, mPages.size() - 1);
        AppPageState ps = mPages.get(index);
        mRepo.endTransaction();

        return ps;
    }

    public AppPageState getPrevPage()
    {
        // Index before the selection, clamped at 0, so with the selection at 0 the first page is
        // returned.
        int index = Math.max(indexOf(mSelectedPage) - 1, 0);

        mRepo.beginTransaction();
        AppPageState ps = mPages.get(index);
        mRepo.endTransaction();

        return ps;
    }

    @Override
    public void moveGroupBox(GroupBoxModel model, int newIndex)
    {
        movePage((AppPageState) model, newIndex);
    }

    /**
     * Moves page to newSeq, clamped to 0..size-1, and rewrites the sequence of every page from the
     * old to the new index inclusive. Example: moving index 1 to 3 in [A,B,C,D] gives [A,C,D,B];
     * sequences 1, 2 and 3 go to C, D and B, and each of them gets a groupBoxMoved call. An
     * unknown page or an unchanged index changes nothing.
     */
    public void movePage(AppPageState page, int newSeq)
    {
        mRepo.beginTransaction();

        // Clamping first means an out-of-range index lands at an end instead of throwing.
        if (newSeq < 0)
        {
            newSeq = 0;
        }
        else if (newSeq >= mPages.size())
        {
            newSeq = mPages.size() - 1;
        }

        int oldSeq = mPages.indexOf(page);
        if ((oldSeq >= 0) && (oldSeq != newSeq))
        {
            // newSeq is a position in the list after the page is taken out, which is why the
            // clamped maximum size-1 still fits.
            mPages.remove(oldSeq);
            mPages.add(newSeq, page);

            int firstMoved, lastMoved;
            if (newSeq < oldSeq)
            {
                firstMoved = newSeq;
                lastMoved = oldSeq;
            }
            else
            {
                firstMoved = oldSeq;
                lastMoved = newSeq;
            }

            ListIterator<AppPageState> itPage = mPages.listIterator(firstMoved);
            int seq = firstMoved;
            while (seq <= lastMoved)
            {
                AppPageState movedPage = itPage.next();
                setSequenceField(movedPage, seq);
                seq++;
            }

            // Second pass so listeners run only after every sequence in the range is stored.
            itPage = mPages.listIterator(firstMoved);
            seq = firstMoved;
            while (seq <= lastMoved)
            {
                AppPageState movedPage = itPage.next();
                for (GroupBarStateCallback cb : mCallbacks.getList())
                {
                    cb.groupBoxMoved(movedPage, seq);
                }
                seq++;
            }

            mRepo.endTransaction();
        }
        else
        {
            // Page not found or position unchanged - nothing to do.
            mRepo.endTransaction();
        }
    }

    /**
     * Stops package events reaching this instance and closes the repository.
     */
    public void shutdown()
    {
        AppEnumerator.getInstance().removeCallback(mAppCb);
        mRepo.close();
    }

    // --------------------------- Private state -------------------------- //

    private final CallbackList<GroupBarStateCallback> mCallbacks = new CallbackList<GroupBarStateCallback>();

    private final Context    mCtx;

    /**
     * Display order of the pages; after each operation above completes, index i matches stored
     * sequence i, as far as those operations renumber.
     */
    private final ArrayList<AppPageState> mPages = new ArrayList<AppPageState>();

    /**
     * Backing store for groups and shortcuts; reads and changes of mPages in this class are
     * wrapped in its begin/endTransaction pair.
     */
    private final StateRepository mRepo;

    /**
     * addPage hands this to every page so that a page's own saves land in the "groups" table.
     */
    private final ObjectRepository mGroupRepo = new ObjectRepository()
    {
        @Override
        public void save(PersistentObject obj)
        {
            mRepo.saveObject("groups", obj);
        }
    };

    /**
     * The single non-editable page, set by the constructor on first run or by loadPage when a
     * record has is_all_apps set.
     */
    private AppPageState mAllAppsPage;

    /**
     * The selected page; a null value falls back to All Apps in getSelectedPage and loadAll.
     */
    private AppPageState mSelectedPage;

    /**
     * Advances the counter until the title is used by no current page. Example: with pages titled
     * Group 1 and Group 2 and the counter at 0, it tries Group 1 and Group 2, then returns Group 3
     * and leaves the counter at 3.
     */
    private String generateNewPageTitle()
    {
        boolean titleIsUnique = false;
        String newTitle = null;
        while (!titleIsUnique)
        {
            mSeedEmptyPageNameGenerator++;
            newTitle = NEW_PAGE_TITLE + " " + mSeedEmptyPageNameGenerator;
            titleIsUnique = true;

            mRepo.beginTransaction();
            for (AppPageState page : mInstance.mPages)
            {
                if (newTitle.equals(page.getTitle()))
                {
                    titleIsUnique = false;
                    break;
                }
            }
            mRepo.endTransaction();
        }
        return newTitle;
    }

    /**
     * Opens the repository and either reloads saved pages or seeds the first-run layout, then
     * subscribes to package changes.
     */
    private AllAppsState(Context ctx)
    {
        mCtx = ctx;
        mRepo = new AllAppsRepository(mCtx);

        if (mRepo.dataExists())
        {
            loadAll();
        }
        else
        {
            // Index reserved for the first pre-created group; with the count at zero allSeq is 0
            // and the loop adds nothing.
            int allSeq = INITIAL_EMPTY_PAGE_COUNT / 2;
            for (int iPage = 0; iPage < INITIAL_EMPTY_PAGE_COUNT; iPage++)
            {
                AppGroupPageState group = newGroupPage();
                // Blank groups skip index allSeq; e.g. a count of 4 gives allSeq 2 and indices 0,
                // 1, 3 and 4.
                int i = (iPage < allSeq) ? iPage : iPage + 1;
                addPage(group, i, false);
                setSequenceField(group, i);
            }


            // First-run order is Connect at 0, All Apps at 1, Surf at 2 and Favorites at 3, each
            // with its sequence written as it is added.
            AppGroupPageState group = preCreateGroup("Connect", allSeq);
            addAppsToConnectGroup(group);

            mAllAppsPage = new AllAppsPageState(mCtx, mRepo);
            mAllAppsPage.setTitle("All Apps");
            // addPage stores no flags, so the update below marks this record as All Apps, selected
            // and at sequence 1.
            addPage(mAllAppsPage, 1, false);

            ContentValues values = new ContentValues();
            values.put("is_all_apps", 1);
            values.put("is_selected", 1);
            values.put("sequence", 1);
            mRepo.updateObject("groups", mAllAppsPage, values);
            mSelectedPage = mAllAppsPage;

            AppGroupPageState sgroup = preCreateGroup("Surf", 2);
            addAppsToSurfGroup(sgroup);

            AppGroupPageState fgroup = preCreateGroup("Favorites", 3);
            addAppsToFavoritesGroup(fgroup);
        }

        AppEnumerator.getInstance().addCallback(mAppCb);
    }

    /**
     * Adds a group with the given title at seq and writes its flags and sequence; unlike
     * newGroupPage, the title is not generated.
     */
    private AppGroupPageState preCreateGroup(String title, int seq)
    {
        AppGroupPageState group = new AppGroupPageState(mCtx, mRepo);
        group.setTitle(title);
        group.addCallback(mPageCb);

        addPage(group, seq, false);

        // Write new group to repository
        ContentValues values = new ContentValues();
        values.put("is_all_apps", 0);
        values.put("is_selected", 0);
        values.put("sequence", seq);
        mRepo.updateObject("groups", group, values);

        return group;
    }

    /**
     * Each slot tries known component names in turn and adds the first that resolves; a slot with
     * no match adds nothing.
     */
    private void addAppsToConnectGroup(AppGroupPageState appState)
    {
        AppInfo app;

        // GMail
        app = createDefaultApp("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", "com.google.android.gm/.ConversationListActivityGmail");
        if (app != null) {
            appState.addApp(app);
        }

        // Email
        app = createDefaultApp("com.android.email", "com.android.email.activity.Welcome", "com.android.email/.activity.Welcome");
        // Second candidate package with the same activity class.
        if (null == app) {
            app = createDefaultApp("com.google.android.email", "com.android.email.activity.Welcome", "com.google.android.email/com.android.email.activity.Welcome");
        }

        if (app != null) {
            appState.addApp(app);
        }

        // Messaging
        app = createDefaultApp("com.sec.mms", "com.sec.mms.Mms", "com.sec.mms/.Mms");
        if (null == app) {
            app = createDefaultApp("com.android.mms", "com.android.mms.ui.ConversationComposer", "com.android.mms/.ui.ConversationComposer");
        }
        if (null == app) {
            app = createDefaultApp("com.android.mms", "com.android.mms.ui.ConversationList", "com.android.mms/.ui.ConversationList");
        }

        if (app != null) {
            appState.addApp(app);
        }

        // Talk
        app = createDefaultApp("com.google.android.talk", "com.google.android.talk.SigningInActivity", "com.google.android.talk/.SigningInActivity");
        if (app != null) {
            appState.addApp(app);
        }

        // Dialer
        app = createDefaultApp("com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "com.android.contacts/.activities.DialtactsActivity");
        if (null == app) {
            app = createDefaultApp("com.sec.android.app.dialertab", "com.sec.android.app.dialertab.DialerTabActivity", "com.sec.android.app.dialertab/.DialerTabActivity");
        }
        if (null == app) {
            app = createDefaultApp("com.android.contacts", "com.sec.android.app.contacts.DialerEntryActivity", "com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity");
        }
        if (null == app) {
            app = createDefaultApp("com.android.contacts", "com.android.contacts.DialtactsActivity", "com.android.contacts/.DialtactsActivity");
        }

        if (app != null) {
            appState.addApp(app);
        }
    }

    /**
     * Same pattern for the Surf group: up to four apps, each from its first resolvable candidate.
     */
    private void addAppsToSurfGroup(AppGroupPageState appState)
    {
        AppInfo app;

        // Youtube
        app = createDefaultApp("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", "com.google.android.youtube/.app.honeycomb.Shell$HomeActivity");
        if (null == app) {
            app = createDefaultApp("com.google.android.youtube", "com.google.android.youtube.app.froyo.phone.HomeActivity", "com.google.android.youtube/.app.froyo.phone.HomeActivity");
        }
        if (null == app) {
            app = createDefaultApp("com.google.android.youtube", "com.google.android.youtube.HomeActivity", "com.google.android.youtube/.HomeActivity");
        }

        if (app != null) {
            appState.addApp(app);
        }

        // Google
        app = createDefaultApp("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity", "com.google.android.googlequicksearchbox/.SearchActivity");
        if (app != null) {
            appState.addApp(app);
        }

        // Browser
        app = createDefaultApp("com.google.android.browser", "com.android.browser.BrowserActivity", "com.google.android.browser/com.android.browser.BrowserActivity");
        if (null == app) {
            app = createDefaultApp("com.android.browser", "com.android.browser.BrowserActivity", "com.android.browser/.BrowserActivity");
        }

        if (app != null) {
            appState.addApp(app);
        }

        // GooglePlay (Market)
        app = createDefaultApp("com.android.vending", "com.android.vending.AssetBrowserActivity", "com.android.vending/.AssetBrowserActivity");
        if (app != null) {
            appState.addApp(app);
        }
    }

    /**
     * Same pattern: up to three apps, each from its first resolvable candidate.
     */
    private void addAppsToMultimediaGroup(AppGroupPageState appState)
    {
        AppInfo app;

        // Camera
        app = createDefaultApp("com.sec.android.app.camera", "com.sec.android.app.camera.Camera", "com.sec.android.app.camera/.Camera");
        if (app != null) {
            appState.addApp(app);
        }

        // Gallery
        app = createDefaultApp("com.cooliris.media", "com.cooliris.media.Gallery", "com.cooliris.media/.Gallery");
        if (app != null) {
            appState.addApp(app);
        }

        // Youtube
        app = createDefaultApp("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", "com.google.android.youtube/.app.honeycomb.Shell$HomeActivity");
        if (null == app) {
            app = createDefaultApp("com.google.android.youtube", "com.google.android.youtube.app.froyo.phone.HomeActivity", "com.google.android.youtube/.app.froyo.phone.HomeActivity");
        }
        if (null == app) {
            app = createDefaultApp("com.google.android.youtube", "com.google.android.youtube.HomeActivity", "com.google.android.youtube/.HomeActivity");
        }

        if (app != null) {
            appState.addApp(app);
        }
    }

    /**
     * Up to five apps, each taken from the first candidate that resolves.
     */
    private void addAppsToFavoritesGroup(AppGroupPageState appState)
    {
        AppInfo app;

        // Camera
        app = createDefaultApp("com.sec.android.app.camera", "com.sec.android.app.camera.Camera", "com.sec.android.app.camera/.Camera");
        if (null == app) {
            app = createDefaultApp("com.google.android.camera", "com.android.camera.Camera", "com.google.android.camera/com.android.camera.Camera");
        }
        if (app != null) {
            appState.addApp(app);
        }

        app = createDefaultApp("com.sec.android.app.calculator", "com.sec.android.app.calculator.Calculator", "com.sec.android.app.calculator/.Calculator");
        if (null == app) {
            app = createDefaultApp("com.android.calculator2", "com.android.calculator2.Calculator", "com.android.calculator2/.Calculator");
        }
        if (app != null) {
            appState.addApp(app);
        }

        // Settings
        app = createDefaultApp("com.android.settings", "com.android.settings.Settings", "com.android.settings/.Settings");
        if (app != null) {
            appState.addApp(app);
        }

        // Dialer
        app = createDefaultApp("com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "com.android.contacts/.activities.DialtactsActivity");
        if (null == app) {
            app = createDefaultApp("com.sec.android.app.dialertab", "com.sec.android.app.dialertab.DialerTabActivity", "com.sec.android.app.dialertab/.DialerTabActivity");
        }
        if (null == app) {
            app = createDefaultApp("com.android.contacts", "com.sec.android.app.contacts.DialerEntryActivity", "com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity");
        }
        if (null == app) {
            app = createDefaultApp("com.android.contacts", "com.android.contacts.DialtactsActivity", "com.android.contacts/.DialtactsActivity");
        }

        if (app != null) {
            appState.addApp(app);
        }


        // GooglePlay
        app = createDefaultApp("com.android.vending", "com.android.vending.AssetBrowserActivity", "com.android.vending/.AssetBrowserActivity");
        if (app != null) {
            appState.addApp(app);
        }

    }

    /**
     * Creates an unplaced group with a generated title and the shared page callback; callers still
     * have to insert it with addPage.
     */
    private AppGroupPageState newGroupPage()
    {
        AppGroupPageState group = new AppGroupPageState(mCtx, mRepo);
        group.setTitle(generateNewPageTitle());
        group.addCallback(mPageCb);
        return group;
    }

    /**
     * Links page to mGroupRepo and inserts it at seq, or appends when seq is at or past the end;
     * e.g. seq 7 with 3 pages puts it at index 3. No sequence is stored here, and listeners are
     * called only when callCb is true.
     */
    private void addPage(AppPageState page, int seq, boolean callCb)
    {
        page.setRepository(mGroupRepo);

        mRepo.beginTransaction();
        if (seq < mPages.size())
        {
            mPages.add(seq, page);
        }
        else
        {
            mPages.add(page);
        }
        mRepo.endTransaction();

        if (callCb)
        {
            for (GroupBarStateCallback cb : mCallbacks.getList())
            {
                cb.groupBoxAdded(page, seq);
            }
        }
    }

    @Override
    public int indexOf(GroupBoxModel model)
    {
        return indexOf((AppPageState) model);
    }

    /**
     * Returns the position of page, or size() when it is absent, so callers get one past the last
     * index instead of -1.
     */
    public int indexOf(AppPageState page)
    {
        mRepo.beginTransaction();
        int idx = mPages.indexOf(page);
        int size = mPages.size();
        mRepo.endTransaction();
        if (idx < 0)
        {
            idx = size; // Not found: report the list size.
        }
        return idx;
    }

    /**
     * Rebuilds one page from a "groups" record. Only group pages get mPageCb, so the All Apps page
     * is not deleted when it empties.
     */
    private AppPageState loadPage(ContentValues values)
    {
        AppPageState page;
        int isAllApps = values.getAsInteger("is_all_apps");
        if (isAllApps > 0)
        {
            page = new AllAppsPageState(mCtx, mRepo);
            mAllAppsPage = page;
        }
        else
        {
            page = new AppGroupPageState(mCtx, mRepo);
            page.addCallback(mPageCb);
        }

        page.load(values);

        return page;
    }

    /**
     * Reads every group, orders pages by stored sequence, restores the selection, then attaches
     * each stored shortcut to its group by id.
     */
    private void loadAll()
    {
        Map<Long, AppPageState> idMap = new HashMap<Long, AppPageState>();
        // TreeMap iterates keys in ascending order, so gaps in stored sequences collapse: 0, 2 and
        // 5 become indices 0, 1 and 2. Two records with the same sequence keep only the later one
        // here.
        Map<Integer, AppPageState> seqMap = new TreeMap<Integer, AppPageState>();

        StateRepository.RecordIterator iter = mRepo.getIterator("groups");
        for (ContentValues values : iter)
        {
            AppPageState page = loadPage(values);
            int seq = values.getAsInteger("sequence");
            idMap.put(page.getRepositoryId(), page);
            seqMap.put(seq, page);

            int isSel = values.getAsInteger("is_selected");
            if (isSel > 0)
            {
                // If several records are flagged as selected, the last one read wins.
                mSelectedPage = page;
            }
        }
        iter.discard();

        // Guarantee that a selection exists
        mRepo.beginTransaction();
        if (null == mSelectedPage)
        {
            mSelectedPage = mAllAppsPage;
        }
        mRepo.endTransaction();

        int seq = 0;
        // Iterate over sequence-ordered results.
        for (AppPageState page : seqMap.values())
        {
            // The rebuilt order follows the stored sequence, but the stored values themselves are
            // not rewritten.
            addPage(page, seq, false);
            seq++;
        }

        iter = mRepo.getIterator("shortcuts");
        for (ContentValues values : iter)
        {
            // group_id matches the repository ids collected in idMap above.
            long groupId = values.getAsLong("group_id");
            AppPageState page = idMap.get(groupId);
            page.loadApp(values);
        }
        iter.discard();
    }

    /**
     * Writes the is_selected column of page's group record: 1 selected, 0 not.
     */
    private void setSelectedField(AppPageState page, int val)
    {
        ContentValues values = new ContentValues();
        values.put("is_selected", val);
        mRepo.updateObject("groups", page, values);
    }

    /**
     * Writes the sequence column of page's group record, its index in mPages.
     */
    private void setSequenceField(AppPageState page, int val)
    {
        ContentValues values = new ContentValues();
        values.put("sequence", val);
        mRepo.updateObject("groups", page, values);
    }

    /**
     * Broadcasts DELETE_GROUP with the group's repository id; no broadcast is sent for a negative
     * id.
     */
    private void sendDeleteIntent(AppPageState page)
    {
        long groupId = page.getRepositoryId();
        if (groupId >= 0)
        {
            Intent intent = new Intent();
            intent.setAction(KiteActions.DELETE_GROUP);
            intent.putExtra("samsung.smcl.kite.GROUP_ID", groupId);
            mCtx.sendBroadcast(intent);
        }
    }

    /**
     * Shared by all group pages; only appRemoved acts, deleting the group once its app list is
     * empty.
     */
    private final AppPageStateCallback mPageCb = new AppPageStateCallback()
    {
        @Override
        public void colorChanged(AppPageState sender, int newColor)
        {
        }

        @Override
        public void titleChanged(AppPageState sender)
        {
        }

        public void appAdded(AppPageState sender, AppInfo app)
        {
        }

        public void appRemoved(AppPageState sender, AppInfo app)
        {
            if (sender.getApps().isEmpty())
            {
                deletePage(sender);
            }
        }

        @Override
        public void appUpdated(AppPageState sender, AppInfo app)
        {
        }
    };

    /**
     * Each handler copies mPages inside a transaction and notifies the pages from the copy, so the
     * loop stays valid if a notification ends in deletePage, which removes from mPages.
     */
    private final AppEnumerator.Callback mAppCb = new AppEnumerator.Callback()
    {
        @Override
        public void appsAdded(Set<ComponentName> compNames)
        {
            mRepo.beginTransaction();
            ArrayList<AppPageState> copyOfmPages = new ArrayList<AppPageState>(
                    mPages);
            mRepo.endTransaction();

            for (AppPageState page : copyOfmPages)
            {
                page.notifyComponentsAdded(compNames);
            }
        }

        @Override
        public void appsRemoved(Set<ComponentName> compNames)
        {
            mRepo.beginTransaction();
            ArrayList<AppPageState> copyOfmPages = new ArrayList<AppPageState>(
                    mPages);
            mRepo.endTransaction();

            for (AppPageState page : copyOfmPages)
            {
                page.notifyComponentsRemoved(compNames);
            }
        }

        @Override
        public void appsUpdated(Set<ComponentName> compNames)
        {
            mRepo.beginTransaction();
            ArrayList<AppPageState> copyOfmPages = new ArrayList<AppPageState>(
                    mPages);
            mRepo.endTransaction();

            for (AppPageState page : copyOfmPages)
            {
                page.notifyComponentsUpdated(compNames);
            }
        }
    };

    @Override
    public void resetCallback()
    {
        // do nothing
    }

    /**
     * Returns the page an item dropped on view should join, or null when the drop is refused for
     * low memory, the lite page limit or the lite item limit. A drop on the plus box first creates
     * a new group beside the selected page and starts the new-box animation.
     */
    @Override
    public GroupBoxModel notifyOnDrop(final ScrollableView view, GroupBoxItemModel appInfo)
    {
        final Context context = view.getContext();
        KiteApp appContext = (KiteApp) context.getApplicationContext();
        final boolean lowOnMemory = appContext.isLowOnMemory();

        AppPageState mPageState = null;
        if (lowOnMemory)
        {
            Toast oomToast = Toast.makeText(appContext, R.string.out_of_memory_for_groups, Toast.LENGTH_LONG);
            oomToast.show();
        }
        else
        {
            // The drop sound plays only for a real item and only when sound effects are enabled.
            if (appInfo != null) {
                boolean enableSound = appContext.isSoundEffectEnabled();
                if (enableSound) {
                    SoundPlayer.getInstance().play(getContext(),  R.raw.send_to_kite);
                }
            }

            mPageState = (AppPageState) view.getModel();

            final GroupBarView parent = (GroupBarView) view.getParent();

            boolean createNewGroupBox = false;
            // A view with a model is an existing group box; only the empty plus box, while its
            // plus icon shows, creates a new group.
            if (parent.getNewGroupBoxCreationState() == ScrollableViewGroup.NewGroupBoxCreationState.STATE_PLUS_ICON_VISIBLE && view.getModel() == null)
            {
                createNewGroupBox = true;
            }
            if (createNewGroupBox)
            {
                AllAppsState allAppsState = AllAppsState.getInstance();
                final List<AppPageState> pages = allAppsState.getPages();

                // Lite builds allow at most 5 pages, All Apps included; a sixth is refused with a
                // dialog whose positive button opens a market search URI.
                if (KiteApp.isLiteVersion() && pages.size() >= 5)
                {
                    AlertDialog alertDialogLite = new AlertDialog.Builder(context).setTitle(
                                                                                      R.string.download_home_title)
                            .setCancelable(true)
                            .setIcon(R.drawable.icon_kite_free)
                            .setNegativeButton(context.getString(android.R.string.cancel),
                                               null)
                            .setPositiveButton(context.getString(R.string.download_button),
                                               new DialogInterface.OnClickListener()
                                               {
                                                   public void onClick(DialogInterface dialog, int which)
                                                   {
                                                       Uri uriMarket = Uri.parse("market://search?q=pname:com.samsung.smcl.spblauncher");
                                                       Intent marketIntent = new Intent(Intent.ACTION_VIEW, uriMarket);
                                                       context.startActivity(marketIntent);
                                                   }
                                               })
                            .setMessage(context.getString(R.string.add_group_limit))
                            .create();
                    alertDialogLite.show();
                    return null;
                }

                // This is the index of the selected page. The new group goes on whichever side of
                // it has fewer pages. Example: 4 pages with the selection at 1 have 1 page left
                // and 2 right, so the group is inserted at 1; with the selection at 2 it is 2
                // against 1, so it goes to 3.
                int idxAllApps = allAppsState.indexOf(allAppsState.getSelectedGroupBoxModel());
                boolean isLeftNotRight = idxAllApps < allAppsState.size() - idxAllApps - 1;
                if (!isLeftNotRight)
                {
                    idxAllApps++;
                }
                final int newSeq = idxAllApps;
                final boolean newGroupInsertLeft = isLeftNotRight;

                final int newColor = ScrollableViewGroup.groupBarApp.getNextGroupBoxColor();

                // Keeps the dropped-on view's icons in step with its page; each handler acts only
                // while view still shows the page that sent the event.
                final AppPageStateCallback mAppPageStateCallback = new AppPageStateCallback()
                {
                    @Override
                    public void appAdded(AppPageState sender, AppInfo app)
                    {
                        if (sender == view.getModel())
                        {
                            view.repaint();
                        }
                    }

                    @Override
                    public void appRemoved(AppPageState sender, AppInfo app)
                    {
                        if (sender == view.getModel())
                        {
                            view.updateGroupIcons();
                        }
                    }

                    @Override
                    public void appUpdated(AppPageState sender, AppInfo app)
                    {
                        if (sender == view.getModel())
                        {
                            view.updateGroupIcons();
                        }
                    }

                    @Override
                    public void titleChanged(AppPageState sender)
                    {
                        // do nothing
                    }

                    @Override
                    public void colorChanged(AppPageState sender, int newColor)
                    {
                        if (sender == view.getModel())
                        {
                            view.updateGroupIcons();
                        }
                    }
                };

                final AppPageLayout.Callback mAppPageLayoutCallback = new AppPageLayout.Callback() {
                    @Override
                    public void tilesMoved(List<AppInfo> movedItems)
                    {
                        // Only tiles in the first columns appear on the group icon
                        boolean needToRedrawGroupIcons = false;
                        for (AppInfo item : movedItems)
                        {
                            // x positions 0 to 2 are the columns that appear on the group icon.
                            if (item.getXPosition() < 3)
                            {
                                needToRedrawGroupIcons = true;
                                break;
                            }
                        }
                        if (needToRedrawGroupIcons)
                        {
                            view.updateGroupIcons();
                        }
                    }

                    @Override
                    public void cancelTilesMoved()
                    {
                        view.drawGroupIcons();
                        view.invalidate();
                    }
                };

                // The callbacks are built first so they are attached before any app reaches the
                // new page.
                mPageState = allAppsState.createGroupPage(newSeq);
                mPageState.setColor(newColor);
                mPageState.addCallback(mAppPageStateCallback);
                mPageState.getLayout().addCallback(mAppPageLayoutCallback);

                // The state is ICON_DROPPED_ANIMATING now and becomes NEW_GROUP_BOX_SLIDING once
                // the drop animation ends, when the parent also gets the insertion index and side.
                parent.setNewGroupBoxCreationState(ScrollableViewGroup.NewGroupBoxCreationState.STATE_ICON_DROPPED_ANIMATING);
                view.postDroppedIconAnimationDone(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        parent.setNewGroupBoxCreationState(ScrollableViewGroup.NewGroupBoxCreationState.STATE_NEW_GROUP_BOX_SLIDING);
                        parent.setNewGroupSeq(newSeq, newGroupInsertLeft);
                    }
                });
            }

            // Lite builds cap a page at 10 items; at the limit the drop is refused and null is
            // returned. This check also applies to a group created just above.
            if (KiteApp.isLiteVersion() && mPageState.getApps().size() >= 10) {
                AlertDialog alertDialogLite = new AlertDialog.Builder(context)
                        .setTitle(R.string.download_home_title)
                        .setCancelable(true)
                        .setIcon(R.drawable.icon_kite_free)
                        .setNegativeButton(context.getString(android.R.string.cancel), null)
                        .setPositiveButton(context.getString(R.string.download_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uriMarket = Uri.parse("market://search?q=pname:com.samsung.smcl.spblauncher");
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uriMarket);
                                context.startActivity(marketIntent);
                            }
                        })
                        .setMessage(context.getString(R.string.add_group_items_limit))
                        .create();
                alertDialogLite.show();
                mPageState = null;
            }
        }
        // Null for a refused drop; otherwise the target page or the newly created one.
        return mPageState;
    }
}
