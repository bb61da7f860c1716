/*
 * Keeps the ordered list of photo pages behind the group bar: one All Photos page plus group
 * pages. Each page's list index is mirrored into the "sequence" field of its "groups" record, and
 * the selection is mirrored into "is_selected". Calls that change order or selection write those
 * fields inside a repository transaction first and then notify the registered
 * GroupBarStateCallbacks. setContext must run before getInstance returns anything but null; the
 * constructor either loads the stored pages or builds a fresh All Photos page. A group page whose
 * last photo is removed deletes itself through mPageCb.
 */
package com.samsung.smcl.photos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;

import com.samsung.smcl.spbcommon.groupbar.GroupBarModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBarStateCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableView;
import com.samsung.smcl.spblauncher.ObjectRepository;
import com.samsung.smcl.spblauncher.PersistentObject;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.StateRepository;
import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Singleton model of the photo group bar. It holds the pages (the "All Photos" page and the
 * group pages), persists them in the repository and notifies the registered callbacks of every
 * change.
 */
public class AllPhotosState implements GroupBarModel {

    /**
     * Created once by setContext and null until then.
     */
    private static AllPhotosState mInstance = null;
    private final Context mCtx;

    /**
     * Listeners notified when group boxes are added, removed, moved or selected.
     */
    private final CallbackList<GroupBarStateCallback> mCallbacks = new CallbackList<GroupBarStateCallback>();
    /**
     * A page's index here is its position in the bar and its stored sequence; photoRemoved and
     * removePhoto lock on this list.
     */
    private final List<PhotoPageState> mPages = new ArrayList<PhotoPageState>();
    private PhotoPageState mAllPhotosPage;
    private PhotoPageState mSelectedPage;
    private final StateRepository mRepo;
    /**
     * Given to every page in addPage, so a page's own saves land in the "groups" table.
     */
    private final ObjectRepository mGroupRepo = new ObjectRepository() {

        public void save(PersistentObject obj) {
            mRepo.saveObject("groups", obj);
        }
    };
    /**
     * Registered on group pages only (newGroupPage, loadPage); of its methods only photoRemoved
     * acts, deleting a page left with no photos.
     */
    private final PhotoPageStateCallback mPageCb = new PhotoPageStateCallback() {

        @Override
        public void photoRemoved(PhotoPageState page) {
            synchronized (mPages) {
                if (page.getPhotos().isEmpty()) {
                    deletePage(page);
                }
            }
        }

        @Override
        public void colorChanged(PhotoPageState page, int newColor) {
        }

        @Override
        public void photoAdded(PhotoPageState page, PhotoInfo info) {
        }

        @Override
        public void photoUpdated(PhotoPageState page, PhotoInfo newInfo) {
        }

        @Override
        public void titleChanged(PhotoPageState page) {
        }
    };
    private final DataSetObserver mDso = new PhotoDataObserver() {

        @Override
        public void onChanged() {
        }
    };
    /**
     * Only ever increases, so a title number is not reused even after its page is deleted.
     */
    private static int mSeedEmptyPageNameGenerator = 0;

    private static final String NEW_PAGE_TITLE = "Group";
    /**
     * Zero, so the constructor's loop creates no group pages and All Photos takes sequence 0.
     */
    private static final int INITIAL_EMPTY_PAGE_COUNT = 0;

    @Override
    public GroupBoxModel notifyOnDrop(ScrollableView parent, GroupBoxItemModel modelTobedropped) {
        // Returns the parent's own model and changes no state.
        return parent.getModel();
    }

    static public void setContext(Context ctx) {
        // Later calls keep the first instance and ignore their context.
        if (mInstance == null) {
            mInstance = new AllPhotosState(ctx);
        }
    }

    static public AllPhotosState getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mCtx;
    }

    /**
     * @param cb the callback that will be registered to this component to update groups
     */
    public void registerCallback(GroupBarStateCallback cb) {
        // Same as addCallback.
        addCallback(cb);
    }

    public void addCallback(GroupBarStateCallback cb) {
        mCallbacks.add(cb);
    }

    public void removeCallback(GroupBarStateCallback cb) {
        mCallbacks.remove(cb);
    }

    /**
     * Validates every page. A page may remove itself while being validated, in which case the
     * iteration starts over.
     */
    public void validatePages() {
        for (Iterator<PhotoPageState> it = mPages.iterator(); it.hasNext();) {
            int preDeletionSize = mPages.size();

            PhotoPageState page = it.next();
            page.validate();

            // If validate deleted the page, the list shrank; a fresh iterator avoids a
            // ConcurrentModificationException but starts over, so earlier pages are validated
            // again.
            if (mPages.size() != preDeletionSize) {
                it = mPages.iterator(); // reset the list
            }
        }
    }

    /**
     * Creates a group page at the given position and renumbers the pages that follow it.
     * 
     * @param newSeq the position of the new group
     * @return the created group page
     */
    public PhotoGroupPageState createGroupPage(int newSeq) {
        // The color is chosen before insertion, from the pages around the current selection.
        final PhotoGroupPageState group = newGroupPage();
        // callCb is false so the callbacks fire once below, after the sequences are stored.
        addPage(group, newSeq, false); // callback outside loading
        {
            mRepo.beginTransaction();
            int seq = newSeq;
            // Renumbers from the new page to the end: with [All, G1, G2] and newSeq 1, the new
            // page gets 1, G1 gets 2 and G2 gets 3.
            for (ListIterator<PhotoPageState> itPage = mPages.listIterator(seq); itPage
                    .hasNext();) {
                PhotoPageState movedPage = itPage.next();
                setSequenceField(movedPage, seq);
                ++seq;
            }
            mRepo.endTransaction();
        }

        // Listeners are told only after the transaction has ended.
        for (GroupBarStateCallback cb : mCallbacks.getList()) {
            cb.groupBoxAdded(group, newSeq);
        }
        return group;
    }

    /**
     * Delete a page based on its object.
     * 
     * @param page the page that will be deleted
     */
    public void deletePage(PhotoPageState page) {
        // Only group pages are removed; for the All Photos page the call does nothing.
        if (page.isGroup()) {
            // Index taken before removal; it is the position the listeners are told about.
            int seq = indexOf(page);
            mPages.remove(page);

            boolean isSelectionChanged = false;
            {
                mRepo.beginTransaction();
                page.removeAllPhotos();
                mRepo.deleteObject("groups", page);
                // Pages after the removed one move down by one position.
                for (ListIterator<PhotoPageState> itPage = mPages.listIterator(seq); itPage
                        .hasNext();) {
                    PhotoPageState movedPage = itPage.next();
                    // previousIndex is the index of the page just returned, which after the
                    // removal is its new position.
                    setSequenceField(movedPage, itPage.previousIndex());
                }
                if (page == mSelectedPage) {
                    // If the group that is deleted is selected, then All Photos must be selected.
                    setSelectedField(mAllPhotosPage, 1);
                    mSelectedPage = mAllPhotosPage;
                    isSelectionChanged = true;
                }
                mRepo.endTransaction();
            }

            for (Iterator<GroupBarStateCallback> cb = mCallbacks.getList().iterator(); cb.hasNext();) {
                GroupBarStateCallback item = cb.next();
                item.groupBoxRemoved(page, seq);
            }

            // when needed, select all photos
            if (isSelectionChanged) {
                // Computed after the removal, so it is the All Photos page's index in the
                // shortened list.
                int selSeq = indexOf(mSelectedPage);
                for (Iterator<GroupBarStateCallback> cb = mCallbacks.getList().iterator(); cb
                        .hasNext();) {
                    GroupBarStateCallback item = cb.next();
                    item.groupBoxSelected(mSelectedPage, selSeq);
                }
            }
            // The broadcast goes out last, after both the removal and selection callbacks.
            sendDeleteIntent(page);
        }
    }

    public int size() {
        return mPages.size();
    }

    public GroupBoxModel getGroupBoxModel(int index) {
        // A new wrapper is built on every call.
        return new ViewGroupBar.GroupBoxInfoWrapper(mPages.get(index));
    }

    /**
     * Returns the live list, not a copy, so changes by a caller alter the bar's order.
     */
    public List<PhotoPageState> getPages() {
        return mPages;
    }

    public PhotoPageState getDefaultPage() {
        return mAllPhotosPage;
    }

    /**
     * @return the currently selected page, as the group boxes hold their pages
     */
    public GroupBoxModel getSelectedGroupBoxModel() {
        // The page itself is returned as the model.
        return getSelectedPage();
    }

    public PhotoPageState getSelectedPage() {
        return mSelectedPage;
    }

    /**
     * Find a page object by its repository Id.
     * 
     * @param repoId we want to search the page object
     * @return the PhotoPageState object of the repository.
     */
    public PhotoPageState findPageById(long repoId) {
        // Linear scan; null when no page has that id.
        for (PhotoPageState state : mPages) {
            if (state.getRepositoryId() == repoId) {
                return state;
            }

        }
        return null;
    }

    public void selectGroupBox(GroupBoxModel childInfo) {
        // childInfo is the page a group box holds (ViewGroupBox.setModel unwraps its wrapper).
        selectPage((PhotoPageState)childInfo);
    }

    public void selectPage(PhotoPageState page) {

        {
            // Clearing the old flag before setting the new one means reselecting the current page
            // still leaves its flag at 1.
            mRepo.beginTransaction();
            setSelectedField(mSelectedPage, 0);
            setSelectedField(page, 1);
            mRepo.endTransaction();
        }

        // Set after the writes so the callbacks see the new selection and its index.
        mSelectedPage = page;

        for (GroupBarStateCallback cb : mCallbacks.getList()) {
            cb.groupBoxSelected(mSelectedPage, indexOf(mSelectedPage));
        }
    }

    public PhotoPageState getNextPage() {
        // Clamped to the last page, so at the end the selected page itself is returned; if the
        // selection is absent indexOf gives size, and the clamp also yields the last page.
        int index = indexOf(mSelectedPage) + 1;
        index = Math.min(index, mPages.size() - 1);

        return mPages.get(index);
    }

    public PhotoPageState getPrevPage() {
        // Clamped at 0, so on the first page that page is returned.
        int index = indexOf(mSelectedPage) - 1;
        index = Math.max(index, 0);

        return mPages.get(index);
    }

    public void selectNextPage() {
        // Same clamping as getNextPage, so selecting past the end reselects the last page and
        // still notifies.
        int index = indexOf(mSelectedPage) + 1;
        index = Math.min(index, mPages.size() - 1);

        selectPage(mPages.get(index));
    }

    public void selectPrevPage() {
        // Same clamping as getPrevPage, so on the first page that page is reselected.
        int index = indexOf(mSelectedPage) - 1;
        index = Math.max(index, 0);

        selectPage(mPages.get(index));
    }

    /**
     * Move a page to a new position.
     * 
     * @param model the page that will be moved
     * @param newSeq the index where the page must be put into
     */
    public void moveGroupBox(GroupBoxModel model, int newSeq) {
        // As in selectGroupBox, model must itself be a PhotoPageState.
        movePage((PhotoPageState)model, newSeq);
    }

    public void movePage(PhotoPageState page, int newSeq) {
        // Out-of-range targets are clamped: with four pages, newSeq 9 becomes 3 and -2 becomes 0.
        if (newSeq < 0) {
            newSeq = 0;
        } else if (newSeq >= mPages.size()) {
            newSeq = mPages.size() - 1;
        }

        // Uses the list's indexOf, which gives -1 for an absent page, so such a page is ignored.
        int oldSeq = mPages.indexOf(page);
        if (oldSeq < 0 || oldSeq == newSeq) {
            return;
        }

        mPages.remove(oldSeq);
        mPages.add(newSeq, page);

        // Only pages between the old and new positions change index; with [A, B, C, D] and D moved
        // to 1 the list becomes [A, D, B, C], and indices 1 to 3 are rewritten as D=1, B=2, C=3.
        int firstMoved, lastMoved;
        if (newSeq < oldSeq) {
            firstMoved = newSeq;
            lastMoved = oldSeq;
        } else {
            firstMoved = oldSeq;
            lastMoved = newSeq;
        }

        {
            mRepo.beginTransaction();
            ListIterator<PhotoPageState> itPage = mPages.listIterator(firstMoved);
            for (int seq = firstMoved; seq <= lastMoved; ++seq) {
                PhotoPageState movedPage = itPage.next();
                setSequenceField(movedPage, seq);
            }
            mRepo.endTransaction();
        }

        // After storing, every page in the shifted range is reported with its new index, not only
        // the page that was dragged.
        ListIterator<PhotoPageState> itCbPage = mPages.listIterator(firstMoved);
        for (int seq = firstMoved; seq <= lastMoved; ++seq) {
            PhotoPageState movedPage = itCbPage.next();
            for (GroupBarStateCallback cb : mCallbacks.getList()) {
                cb.groupBoxMoved(movedPage, seq);
            }
        }
    }

    public void shutdown() {
        mRepo.close();
    }

    /**
     * Reads mInstance, so it needs the singleton to exist.
     */
    private static String generateNewPageTitle() {
        String newTitle = null;
        // Counts up until no page has the title: with "Group-1" taken and the counter at 0,
        // "Group-1" is rejected and "Group-2" returned.
        for (boolean found = false; !found;) {
            mSeedEmptyPageNameGenerator++;
            newTitle = NEW_PAGE_TITLE + "-" + mSeedEmptyPageNameGenerator;
            found = true;
            for (PhotoPageState page : mInstance.mPages) {
                if (newTitle.equals(page.getTitle())) {
                    found = false;
                    break;
                }
            }
        }
        return newTitle;
    }

    private AllPhotosState(Context ctx) {
        mCtx = ctx;
        mRepo = new PhotosRepository(mCtx);
        // Falls back to a fresh state when nothing is stored or the load finds no All Photos page.
        if (!mRepo.dataExists() || !loadAll()) {
            int allSeq = INITIAL_EMPTY_PAGE_COUNT;
            for (int iPage = 0; iPage < INITIAL_EMPTY_PAGE_COUNT; ++iPage) {
                PhotoGroupPageState group = newGroupPage();
                // Indices below allSeq are kept and later ones shift up by one, leaving allSeq
                // free for All Photos.
                int i = iPage < allSeq ? iPage : iPage + 1;
                addPage(group, i, false);
                setSequenceField(group, i);
            }

            mAllPhotosPage = new AllPhotosPageState(mCtx, mRepo);
            mAllPhotosPage.setTitle("All Photos");
            mAllPhotosPage.setColor(Color.WHITE);
            addPage(mAllPhotosPage, allSeq, false);
            ContentValues values = new ContentValues();
            values.put("is_all_photos", 1);
            values.put("is_selected", 1);
            values.put("sequence", allSeq);
            // All three flags are written so that a later loadAll recognises this page as All
            // Photos and as the selection.
            mRepo.updateObject("groups", mAllPhotosPage, values);
            mSelectedPage = mAllPhotosPage;
        }
    }

    /**
     * Creates a new group page with a unique title and a default color.
     * 
     * @return the group page generated
     */
    private PhotoGroupPageState newGroupPage() {
        final PhotoGroupPageState group = new PhotoGroupPageState(mCtx, mRepo);

        group.setTitle(generateNewPageTitle());
        // The color comes from walking outwards from the selected page and discarding the colors
        // of the nearest pages.
        group.setColor(DefaultGroupColorGenerator.getLeastUsedColorNextToAllApps());

        // Lets the page delete itself once its last photo is removed.
        group.addCallback(mPageCb);

        return group;
    }

    /**
     * Adds a page to the list of pages.
     * 
     * @param page to be added.
     * @param seq the index where it should be placed.
     * @param callCb whether the callbacks are notified.
     */
    private void addPage(PhotoPageState page, int seq, boolean callCb) {
        page.setRepository(mGroupRepo);

        // A position at or past the end appends instead of throwing.
        if (seq < mPages.size()) {
            mPages.add(seq, page);
        } else {
            mPages.add(page);
        }

        // Callers in this class all pass false and notify by themselves.
        if (callCb) {
            for (GroupBarStateCallback cb : mCallbacks.getList()) {
                cb.groupBoxAdded(page, seq);
            }
        }
    }

    public int indexOf(GroupBoxModel model) {
        return indexOf((PhotoPageState)model);
    }

    public int indexOf(PhotoPageState page) {
        int idx = mPages.indexOf(page);
        // An absent page maps to size, not -1; the next/prev clamps turn that into the last page.
        return (idx < 0) ? mPages.size() : idx;
    }

    public void removePhoto(Set<Long> images) {
        // Locks the same list that photoRemoved locks, which also runs on this thread when a page
        // empties.
        synchronized (mPages) {
            for (Iterator<PhotoPageState> it = mPages.iterator(); it.hasNext();) {
                int preDeletionSize = mPages.size();

                PhotoPageState page = it.next();
                page.notifyPhotoRemoved(images);

                // A page that became empty deleted itself, so iteration restarts and earlier pages
                // are notified again.
                if (mPages.size() != preDeletionSize) {
                    it = mPages.iterator(); // reset the list
                }
            }
        }
    }

    private PhotoPageState loadPage(ContentValues values) {
        final PhotoPageState page;
        // A positive flag makes the All Photos page; if several rows carry it, the last one read
        // becomes mAllPhotosPage.
        final int isAllApps = values.getAsInteger("is_all_photos");
        if (isAllApps > 0) {
            page = new AllPhotosPageState(mCtx, mRepo);
            mAllPhotosPage = page;
        } else {
            page = new PhotoGroupPageState(mCtx, mRepo);
            page.addCallback(mPageCb);
        }
        page.load(values);
        return page;
    }

    private boolean loadAll() {
        Map<Long, PhotoPageState> idMap = new HashMap<Long, PhotoPageState>();
        // The TreeMap returns pages in ascending stored sequence, so the pages are rebuilt in
        // their stored order.
        Map<Integer, PhotoPageState> seqMap = new TreeMap<Integer, PhotoPageState>();

        StateRepository.RecordIterator iter = mRepo.getIterator("groups");
        {

            for (Iterator<ContentValues> it = iter.iterator(); it.hasNext();) {
                ContentValues values = it.next();
                PhotoPageState page = loadPage(values);

                int seq = values.getAsInteger("sequence");

                idMap.put(page.getRepositoryId(), page);
                seqMap.put(seq, page);

                int isSel = values.getAsInteger("is_selected");
                if (isSel > 0) {
                    // If several rows are flagged, the last one read wins.
                    mSelectedPage = page;
                }
            }

            iter.discard();
        }
        iter = mRepo.getIterator("images");
        {
            for (Iterator<ContentValues> it = iter.iterator(); it.hasNext();) {
                ContentValues values = it.next();
                long gid = values.getAsLong("group_id");
                // Photos whose group_id matches no loaded page are skipped.
                PhotoPageState page = idMap.get(gid);
                if (page != null) {
                    page.loadPhoto(values);
                }
            }
        }

        // remove empty pages
        int seq = 0;
        // Pages without photos lose their stored record; the rest are renumbered without gaps, so
        // stored sequences 0, 3 and 7 with the middle page empty become 0 and 1.
        for (Iterator<PhotoPageState> it = seqMap.values().iterator(); it.hasNext();) {
            PhotoPageState page = it.next();
            if (page.getPhotos().size() == 0) {
                mRepo.beginTransaction();
                page.removeAllPhotos();
                mRepo.deleteObject("groups", page);
                mRepo.endTransaction();
            } else {
                addPage(page, seq, false);
                setSequenceField(page, seq);
                ++seq;
            }
        }
        iter.discard();

        // With no row flagged selected, All Photos becomes the selection.
        if (mAllPhotosPage != null && mSelectedPage == null) {
            setSelectedField(mAllPhotosPage, 1);
            mSelectedPage = mAllPhotosPage;
        }

        // False sends the constructor to the fresh-state path.
        return (mAllPhotosPage != null) && (mSelectedPage != null);
    }

    /**
     * A one-column update of the page's "groups" record; callers wrap it in a transaction when it
     * is paired with other writes.
     */
    private void setSelectedField(PhotoPageState page, int val) {
        ContentValues values = new ContentValues();
        values.put("is_selected", val);
        mRepo.updateObject("groups", page, values);
    }

    private void setSequenceField(PhotoPageState page, int val) {
        ContentValues values = new ContentValues();
        values.put("sequence", val);
        mRepo.updateObject("groups", page, values);
    }

    private void sendDeleteIntent(PhotoPageState page) {
        long groupId = page.getRepositoryId();
        // The broadcast is only sent for a non-negative repository id and carries the group type
        // and that id.
        if (groupId >= 0) {
            Intent intent = new Intent();
            intent.setAction("com.samsung.smcl.spbcommon.DELETE_PHOTO");
            intent.putExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE", "group");
            intent.putExtra("com.samsung.smcl.spbcommon.GROUP_ID", groupId);
            mCtx.sendBroadcast(intent);
        }
    }

    @Override
    public void resetCallback() {

    }
}
