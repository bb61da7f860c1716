/*
 * Serves as the root drag layer of the photo overview and owns the single DragController shared by
 * its drop targets. onFinishInflate wires the waste bin, Kite overlay, group bar and its boxes to
 * that controller and hands it to the animator. Each navigation method clears callbacks on the
 * manager's time-ordered PhotoSets, points the background at the new page, starts an animator
 * transition, then makes this view the callback of the new page. Remove and selection events from
 * the current page go to the animator, and fillCache preloads thumbnails before entering a month.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragLayer;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableView;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.R;

import java.util.ArrayList;

public class ViewOverview extends DragLayer implements PhotoPageStateCallback {

    private ViewWasteBin mWasteBinView;
    private ViewKiteOverlay mKiteOverlayView;
    private DragController mDragController;
    private Context mContext;
    private ViewOverviewAnimator mViewAnimator;
    private PhotoPageState mCurrentPage;
    private ViewGroupBar mViewGroupBar;
    /**
     * -1 until the first changePage, and used to compute the signed page step passed to the
     * animator.
     */
    private int mCurrentPageIndex;
    
    public ViewOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Created in the constructor so it exists before onFinishInflate hands it to the child
        // views.
        mDragController = new DragController(mContext);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setDragController(mDragController);

        mWasteBinView = (ViewWasteBin)findViewById(R.id.allPhotosWasteBin);
        mWasteBinView.setDragContoller(mDragController);
        
        mKiteOverlayView = (ViewKiteOverlay)findViewById(R.id.kiteOverlay);
        mKiteOverlayView.setDragContoller(mDragController);
        // The Kite overlay and group bar both listen to drags and take drops; the waste bin is
        // only added as a drop target.
        mDragController.addDragListener(mKiteOverlayView);
        
        mViewGroupBar = (ViewGroupBar)findViewById(R.id.group_bar_view);
        mViewGroupBar.setDragController(mDragController);
        mDragController.addDragListener(mViewGroupBar);
        // Only the group boxes that exist when inflation finishes are registered here.
        for (ScrollableView groupBoxView : mViewGroupBar.getAllGroupBoxViews()) {
            mDragController.addDropTarget(groupBoxView);
        }
        
        mDragController.addDropTarget(mWasteBinView);
        mDragController.addDropTarget(mKiteOverlayView);
        
        mViewAnimator = (ViewOverviewAnimator)findViewById(R.id.animator);
        ViewAllPhotosBackground bg = (ViewAllPhotosBackground)findViewById(R.id.full_photo_background_all_photo_box_view);
        
        mViewAnimator.initialize(mDragController, mWasteBinView, bg);

        mCurrentPage = null;
        mCurrentPageIndex = -1;
    }
    
    public void changePage(PhotoPageState selectedPage, int selectedPageIndex) {

        PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
        PhotoSets sets = mgr.getPhotoSetsByTime();
        // Clears every callback on the time-ordered PhotoSets, such as the one
        // ViewMonthContent.setupContent adds, before the page switches.
        sets.removeAllCallbacks();


        ViewAllPhotosBackground bg = (ViewAllPhotosBackground)findViewById(R.id.full_photo_background_all_photo_box_view);
        bg.setModel(selectedPage);
        // The animator gets the previous page (null the first time) and a signed step; moving from
        // index 1 to 3 gives 2, and the first call from -1 to 0 gives 1.
        mViewAnimator.changePage(mCurrentPage, selectedPage, selectedPageIndex - mCurrentPageIndex);
        setCurrentPage(selectedPage);
        mCurrentPageIndex = selectedPageIndex;
    }

    public void goToYear(PhotoPageState page) {

        PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
        PhotoSets sets = mgr.getPhotoSetsByTime();
        sets.removeAllCallbacks();

        ViewAllPhotosBackground bg = (ViewAllPhotosBackground)findViewById(R.id.full_photo_background_all_photo_box_view);
        bg.setModel(page);
        mViewAnimator.goToYear(page);
        setCurrentPage(page);
        
    }
    
    public void goToYearFromMonth(PhotoPageState page) { 
        
        PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
        PhotoSets sets = mgr.getPhotoSetsByTime();
        sets.removeAllCallbacks();

        ViewAllPhotosBackground bg = (ViewAllPhotosBackground)findViewById(R.id.full_photo_background_all_photo_box_view);
        bg.setModel(page);
        mViewAnimator.goToYearFromMonth(page);
        setCurrentPage(page);

    }
    
    public void goToMonthFromYear(PhotoPageState page, int position) {         
     
        PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
        PhotoSets sets = mgr.getPhotoSetsByTime();
        sets.removeAllCallbacks();
        
        ViewAllPhotosBackground bg = (ViewAllPhotosBackground)findViewById(R.id.full_photo_background_all_photo_box_view);
        bg.setModel(page);
        
        // Thumbnails are cached before the transition starts; position may be -1 when no month was
        // found.
        fillCache(position);
        
        mViewAnimator.goToMonthFromYear(page, position);
        setCurrentPage(page);

    }
    
    public void goToMonthFromDay (PhotoPageState page, int position) {
        
        PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
        PhotoSets sets = mgr.getPhotoSetsByTime();
        sets.removeAllCallbacks();

        ViewAllPhotosBackground bg = (ViewAllPhotosBackground)findViewById(R.id.full_photo_background_all_photo_box_view);
        bg.setModel(page);
        mViewAnimator.goToMonthFromDay(page, position);
        setCurrentPage(page);

    }

    /**
     * Looks for a month whose key equals timestamp, searching from the end so the last match wins.
     * It leaves position at -1 for a negative timestamp or no match.
     */
    public void goToMonthAtTime(PhotoPageState page, int timestamp) {        
        int position = -1;
        if (timestamp >= 0) {
            PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
            PhotoSets sets = mgr.getPhotoSetsByTime();
    
            int[] keyList = sets.getGroupList();
            
            for (int i = keyList.length - 1; i >= 0; --i) {
                if (keyList[i] == timestamp) {
                    position = i;
                    break;
                }
            }
        }
        goToMonthFromYear(page, position);
    }
    
    /**
     * page must not be null; the callback moves from the old page to the new one, so only the
     * current page reports to this view.
     */
    protected void setCurrentPage(PhotoPageState page) {
        if (mCurrentPage != null) {
            mCurrentPage.removeCallback(this);
        }
        mCurrentPage = page;
        mCurrentPage.addCallback(this);
    }

    
    
    // Preloads micro thumbnails around the given month, first forward, then backward.
    private void fillCache(int position) {
        
        // At most 32 thumbnails, further capped by sets.getCount().
        int CACHE_COUNT = 32;
        int photoCount = 0;
        int upPosition;
        int downPosition;
        
        PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
        PhotoSets sets = mgr.getPhotoSetsByTime();
        int totalCount = sets.getCount();
        
        if (CACHE_COUNT >= totalCount) {
            CACHE_COUNT = totalCount;
        }
        
        MediaCollection gallery = mgr.getMedia();

        int[] indexList = sets.getGroupList();
        
        ThumbCache cache = PhotoManager.getCache(mContext);
        
        // The forward pass starts at position (0 when it is -1) and the backward pass at position
        // - 1, which is skipped when it is negative.
        downPosition = position-1;
        upPosition = Math.max(position, 0);
        
        PhotoSets.PhotoSetByTime s;

        // Takes months in list order from position onward; e.g. with a 32 cap and months of 20 and
        // 20, it takes 20 then 12 and the backward pass never runs.
        while (photoCount < CACHE_COUNT && upPosition < indexList.length) {
            s = sets.getGroup(indexList[upPosition]);
            for (PhotoSets.PhotoEntryByTime e : s.getGroup()) {
                Bitmap bm = gallery.getMicroThumbnail(e.mIndex);
                photoCount++;
                // The thumbnail is fetched by media index but cached under the entry id.
                cache.addToCache(e.mId, bm);
                // Ends only this month's loop; the while condition then stops the walk.
                if (photoCount >= CACHE_COUNT) {
                    break;
                }
                
            }
            upPosition++;
        }


        while (photoCount < CACHE_COUNT && downPosition >= 0) {
            s = sets.getGroup(indexList[downPosition]);
            ArrayList<PhotoSets.PhotoEntryByTime> list = s.getGroup();
            // Each earlier month is read from its last photo back, so photos nearest position are
            // cached first.
            for (int j=list.size()-1; j>=0; j--) {
                PhotoSets.PhotoEntryByTime e = list.get(j);
                Bitmap bm = gallery.getMicroThumbnail(e.mIndex);
                photoCount++;
                cache.addToCache(e.mId, bm);
                if (photoCount >= CACHE_COUNT) {
                    break;
                }
                
            }
            
            downPosition--;
            
        }
        
    }

    @Override
    public void photoAdded(PhotoPageState page, PhotoInfo photo) {
        
    }

    @Override
    public void photoRemoved(PhotoPageState page) {
        // Events from pages other than the current one are ignored.
        if (page == mCurrentPage) {
            mViewAnimator.photoRemoved(page);
        }
    }

    public void photoSelectionChanged(PhotoPageState page) {
        if (page == mCurrentPage) {
            mViewAnimator.photoSelectionChanged(page);
        }
    }

    @Override
    public void photoUpdated(PhotoPageState page, PhotoInfo photo) {
        
    }

    @Override
    public void titleChanged(PhotoPageState page) {
        
    }

    @Override
    public void colorChanged(PhotoPageState page, int color) {
        
    }
}
