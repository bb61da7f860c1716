/*
 * Hosts the month list of photos with its title bar and back button, and maps between list rows
 * and months or photos. setupContent gives the list an adapter over either every photo ordered by
 * time or one group's photos, then scrolls to a month or photo index. The row arithmetic treats
 * each month as one title row plus ceil(count / perRow) photo rows, with 7 photos per row in
 * landscape and 4 in portrait. photoDataChanged and photoRemoved reach the adapter through
 * getMonthListAdapter.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.WrapperListAdapter;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.Utility;
import com.samsung.smcl.widget.ColorPicker;

public class ViewMonthContent extends RelativeLayout {

    /**
     * Created in SetUpTitleManager; HasBecomeVisible dereferences it, so setupContent must run
     * before it.
     */
    TitleManager mTitleManager;
    Context mContext;
    
    public ViewMonthContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ViewMonthContent(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ImageButton backButton = (ImageButton)findViewById(R.id.month_content_back_button);
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Opens the overview in year mode; FLAG_ACTIVITY_SINGLE_TOP reuses an existing
                // instance when it is already at the top of the task.
                Intent intent = new Intent(mContext, ActivityOverview.class);
                intent.putExtra("view", "year");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                mContext.startActivity(intent);

            }
        });

    }

    public void setListViewPosition(int position) {
        Resources r = getResources();
        int paddingTop = r.getDimensionPixelOffset(R.dimen.all_photo_card_list_item_height_minus_padding) * 2;
        ViewMonthList list = (ViewMonthList)findViewById(R.id.month_list);
        
        // Puts row position at the top edge of the list with no pixel offset.
        list.setSelectionFromTop(position, 0);
    }    

    
    /**
     * Converts a position in the month list into a list row by summing the rows of every earlier
     * month.
     */
    public void setListViewPositionFromMonthIndex(PhotoSets photoSet, int position) {
        int numPicturesPerRow = 7;
        
        
        if (Utility.isPortraitOrientation(mContext))
        {
            numPicturesPerRow = 4;
        } 
        int[] indexList = photoSet.getGroupList();
        
        // Clamps to the last month; with no months this gives -1, the loop never runs and the row
        // is 0.
        if (position >= indexList.length) {
            position = indexList.length-1;
        }
        // Starts with one row per earlier month plus one; e.g. portrait, position 2, earlier
        // months of 5 and 8 photos: 3 + 2 + 2 = 7.
        int rowIndex = position+1; 
        
        for (int i=0; i < position; i++) {
            PhotoSets.PhotoSetByTime pgbt = photoSet.getGroup(indexList[i]);
            int count = pgbt.getCount();
            rowIndex += (count/numPicturesPerRow);
            int remainderCount = count%numPicturesPerRow;
            if (remainderCount > 0) {
                rowIndex++;
            }
        }
        
        setListViewPosition(rowIndex);
               
    }
    
    
    /**
     * Converts a photo index counted across all months into a list row, subtracting each earlier
     * month's count as it is passed.
     */
    public void setListViewPositionFromPhotoIndex(PhotoSets photoSet, int photoIndex) {
        int numPicturesPerRow = 7;
        
        
        if (Utility.isPortraitOrientation(mContext))
        {
            numPicturesPerRow = 4;
        } 
        int[] indexList = photoSet.getGroupList();
        
        int rowIndex = 0;
        boolean bContinue = true;
        
        for (int i=0; i < indexList.length && bContinue; i++) {
            PhotoSets.PhotoSetByTime pgbt = photoSet.getGroup(indexList[i]);
            int count = pgbt.getCount();
            
            // Photo lies past this month: add all its photo rows plus its title row and move the
            // index into the next month.
            if (photoIndex >= count) {
                int delta = count/numPicturesPerRow;
                rowIndex += delta;
                int remainderCount = count%numPicturesPerRow;
                if (remainderCount > 0) {
                    delta = 1;
                } else {
                    delta = 0;
                }
                rowIndex += delta;
                rowIndex++;
                photoIndex -= count;
            } else {
                // Photo lies in this month: add the rows up to and including its row plus one;
                // e.g. portrait, months of 5 and 8, index 6 gives 3 after the first month, then
                // index 1 adds 1 + 1 for 5.
                rowIndex += ((photoIndex+1)/numPicturesPerRow);
                int remainderCount = ((photoIndex+1)%numPicturesPerRow);
                if (remainderCount > 0) {
                    rowIndex++;
                }
                rowIndex++;
                bContinue = false;
            }
         }
        
        // Turns the row count into a zero-based row (5 becomes 4); it stays 0 only when no month
        // was visited.
        if (rowIndex != 0) {
            rowIndex--;
        }
        
        setListViewPosition(rowIndex);
               
    }

    
    /**
     * Returns the position in the group list of the month shown at the first visible row. It walks
     * the months, accumulating title and photo rows until the total reaches that row plus one;
     * e.g. portrait, months of 5 and 8, first visible row 3: totals 3 then 6, so 1. It returns 0
     * when no total reaches it.
     */
    public int getCurrentMonth(PhotoSets photoSet) {
        int numPicturesPerRow = 7;
        
        if (Utility.isPortraitOrientation(mContext))
        {
            numPicturesPerRow = 4;
        } 
        
        ViewMonthList vml = (ViewMonthList)findViewById(R.id.month_list);
        
        int viewIndex = vml.getFirstVisiblePosition() + 1;
        
        int[] indexList = photoSet.getGroupList();
        boolean bContinue = true;
        int groupIndex = 0;
        int rowIndex = 0;
        
        for (int i=0; i < indexList.length && bContinue; i++) {
            PhotoSets.PhotoSetByTime pgbt = photoSet.getGroup(indexList[i]);
            int count = pgbt.getCount();
            rowIndex += (count/numPicturesPerRow);
            int remainderCount = count%numPicturesPerRow;
            if (remainderCount > 0) {
                rowIndex++;
            }
            rowIndex++;
            if (rowIndex >= viewIndex) {
                groupIndex = i;
                bContinue = false;
            }
        }
        
        return groupIndex;
        
    }    
    
    /**
     * Non-group pages use the manager's shared time-ordered PhotoSets, while group pages build a
     * fresh PhotoSets over the group's photos. A negative indexPosition leaves the scroll position
     * alone; otherwise byMonthIndex chooses a month or a photo index.
     */
    public void setupContent(PhotoPageState page, DragController dragger, ViewWasteBin wasteBin, PhotoSetCallback callBack, int indexPosition, boolean byMonthIndex) {
        ViewTitle v = (ViewTitle) findViewById(R.id.view_title);
        v.setColorPicker((ColorPicker) findViewById(R.id.colorPicker));
        v.setModel(page);
        PhotoSets photoSets = null;
        ViewMonthList vml = (ViewMonthList)findViewById(R.id.month_list);
        // The title manager is bound to the list before the adapter is set.
        SetUpTitleManager (vml);

        if (!page.isGroup()) {
            PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
            photoSets = mgr.getPhotoSetsByTime();
            photoSets.addCallback(callBack);
            vml.setAdapter(new AdapterMonthList(mContext, photoSets, mgr.getMedia(), dragger, wasteBin, true));
        
        } else { 
            PhotoCollection c = new PhotoGroupGallery(page.getPhotos());
            photoSets = new PhotoSets(c);
            photoSets.addCallback(callBack);
            vml.setAdapter(new AdapterMonthList(mContext, photoSets, c, dragger, wasteBin, false));
        }
        if (byMonthIndex && (indexPosition >= 0)) {
            setListViewPositionFromMonthIndex(photoSets, indexPosition);
        } else if (!byMonthIndex && (indexPosition >= 0)) {
            setListViewPositionFromPhotoIndex(photoSets, indexPosition);
        }

    }
    
    public void SetUpTitleManager (ViewMonthList vml)
    {
        View titleBarView = findViewById(R.id.year_title_bar_layout);
        View floatingTitleBarView = findViewById(R.id.month_floating_title_view);
        // Ids are passed to TitleManager in left, center, right order.
        int [] titleIds = {R.id.month_title_left,R.id.month_title_center,
                           R.id.month_title_right};

        mTitleManager = new TitleManager (vml, titleBarView, floatingTitleBarView);
        mTitleManager.SetTitleIds (titleIds);
    }
    
    public void HasBecomeVisible ()
    {
        mTitleManager.HasBecomeVisible ();
    }

    /**
     * Unwraps a WrapperListAdapter, as ListView uses when headers or footers are present. The
     * wrapped adapter must be an AdapterMonthList or the cast throws, and the method returns null
     * when no adapter is set.
     */
    protected AdapterMonthList getMonthListAdapter() {
        ViewMonthList vml = (ViewMonthList)findViewById(R.id.month_list);
        ListAdapter adp = vml.getAdapter();
        
        if (adp instanceof WrapperListAdapter) {
            adp = (AdapterMonthList) ((WrapperListAdapter)adp).getWrappedAdapter();
        }
        else if (adp instanceof AdapterMonthList) {
            adp = (AdapterMonthList) adp;
        } else {
            adp = null;
        }
        return (AdapterMonthList) adp;
    }
    public void photoDataChanged() {
        AdapterMonthList adapter = getMonthListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }    
    }
    
    /**
     * Revalidates the adapter's photo sets instead of notifying the adapter directly.
     */
    public void photoRemoved() {
        AdapterMonthList adapter = getMonthListAdapter();
        if (adapter != null) {
            adapter.getPhotoSets().validate(true);
        }
    }
    
}
