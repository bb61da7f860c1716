/*
 * Feeds a month-by-month photo list in which each list row is either a title row (month name, year
 * and photo count for one group) or a row of thumbnails, read from the PhotoSets row table for the
 * current orientation. getView builds or reuses a row view and its ViewHolder, fills either the
 * title text or the thumbnail views, and hands thumbnail rows to the ThumbCache for image loading.
 * Taps and long presses on thumbnails drive one SelectionState and the set of selected ids: a tap
 * toggles selection or opens ActivityDay, and a long press starts selection mode or a drag. As a
 * drag listener, onDragEnd clears the selection after a drop or after a stacked multi-item drag.
 */
package com.samsung.smcl.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.utility.Utility;

import java.util.Set;

public class AdapterMonthList extends BaseAdapter implements DragController.DragListener{

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Thumbnail slots per row, 4 in portrait and 7 in landscape; it also sizes each ViewHolder's
     * bmp array, so it has to be set before any holder is made.
     */
    private int mNumThumbnailsPerRow;
    private PhotoSets mPg;
    private MediaCollection mCollection;
    private ThumbCache mCache;
    
    private boolean mPortrait = true;
    private boolean mIsAllPhoto = false;
    /**
     * Ids of the selected photos, taken once in the constructor from the page selected at that
     * time; the click and long-press handlers, onDragEnd and notifyDataSetChanged all read or
     * change it.
     */
    private Set<Long> mSelectedThumbnails;
    
    /**
     * One state object for the whole adapter; MakeTitleViewHolder hands this same instance to
     * every thumbnail view.
     */
    private SelectionState mSelectionState = new SelectionState();
    
    // This stores picture thumbnail width / height
    private int mThumbnailWidth;
    private int mItemImageHeight;
    private int mItemTitleHeight;
    
    /**
     * A spare row view that getItem fills as a title; getView inflates a new one with every newly
     * inflated row, and it stays null until getView has run once.
     */
    private View mTitlePlaceholder = null;
    
    // for drag & drop
    protected DragController mDragController;
    protected ViewWasteBin mWasteBinView;

    /**
     * Three flags: whether selection mode is on, whether a stacked multi-item drag has begun, and
     * whether a drag is in progress.
     */
    public class SelectionState{
        public void setSelectionStateOn(boolean mSelectionStateOn) {
        	this.mSelectionStateOn = mSelectionStateOn;
        }

        public boolean isSelectionStateOn() {
            return mSelectionStateOn;
        }

        public void setMultiSelection(boolean mMultiSelection) {
            this.mMultiSelection = mMultiSelection;
        }

        public boolean isMultiSelection() {
            return mMultiSelection;
        }
        
        public void setDraggingState(boolean mDraggingState) {
            this.mIsDragging = mDraggingState;
        }

        public boolean isDragging() {
            return mIsDragging;
        }
        
        private boolean mSelectionStateOn = false;
        private boolean mMultiSelection = false;
        private boolean mIsDragging = false;
    }
    
    public AdapterMonthList(final Context context, final PhotoSets pg, 
            final MediaCollection collection,
            final DragController dragController,
            final ViewWasteBin wasteBinView, final boolean isAllPhoto) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        mPg = pg;
                
        mCollection = collection;
        
        // Orientation fixes the row width here and picks the portrait or landscape row table in
        // getCount, getItem and getView, so the three always agree.
        if (Utility.isPortraitOrientation(mContext)) {
            mPortrait = true;
            mNumThumbnailsPerRow = 4;
        }
        else {
            mPortrait = false;
            mNumThumbnailsPerRow = 7;
        }
                
        // Needs AllPhotosState to have a selected page when the adapter is built.
        mSelectedThumbnails = AllPhotosState.getInstance().getSelectedPage().getSelectionBucket();
        mDragController = dragController;
        mWasteBinView = wasteBinView;
        mIsAllPhoto = isAllPhoto;
        
        // Get item dimensions from resource 
        Resources resource = context.getResources();
        
        mThumbnailWidth = (int) resource.getDimension(R.dimen.day_photo_width);
        mItemImageHeight = (int) resource.getDimension(R.dimen.month_item_image_height);
        mItemTitleHeight = (int) resource.getDimension(R.dimen.month_item_title_height);
        
        mCache = PhotoManager.getCache(context);
        // Registering here lets onDragEnd reset the selection when a drag from this controller
        // ends.
        mDragController.addDragListener(this);
    }
    
    public PhotoSets getPhotoSets() {
        return mPg;
    }
    
    /**
     * Counts title rows and thumbnail rows together, from the same orientation table that getView
     * indexes by position.
     */
    @Override
    public int getCount() {
        int ret;
        if (mPortrait) {
            ret = mPg.getNumberOfRowsPortrait();
        } else {
            ret = mPg.getNumberOfRowsLandscape();
        }

        return ret;
    }

    /**
     * Returns a title view only for title rows, and always the same shared placeholder, so each
     * call rewrites the view the previous call returned; thumbnail rows, and any call before
     * getView has created the placeholder, give null.
     */
    @Override
    public Object getItem(int position) {     
        // Obtain row of thumbnail pics
        int[] row;
        View convertView = null;     
        
        if(null == mTitlePlaceholder )
            return convertView;
        
        // Get table row
        if (mPortrait) {
            row = mPg.getPictureRowPortrait(position);
        } else {
            row = mPg.getPictureRowLandscape(position);
        }
 
        // Title view
        ViewHolder holder;
        holder = (ViewHolder) mTitlePlaceholder.getTag();
        // Group placeholder for photos
        ViewGroupMonthThumbnail g = holder.group;
        // The placeholder's thumbnail views are dropped even when the row turns out not to be a
        // title.
        g.removeAllViews();
        
        // A row is a title when its first slot is -1 and its second holds a group key that packs
        // month and year, e.g. 1207 gives month 1207 % 100 = 7 and year 1207 / 100 = 12.
        if( row[0] == -1 && row[1] != -1 ){
            
            // Row is for title
            int month = row[1] % 100;
            int year = row[1] / 100;
            
            // Get month string array
            String[] monthNames = mContext.getResources().getStringArray(R.array.month_array);
            
            holder.bIsTitle = true;
            
            // The packed month counts from 1, so 1 is subtracted for the array index.
            holder.month.setText(monthNames[month - 1]);
            
            String yearStr = Integer.toString(year);

            holder.year.setText(yearStr);

            int pIndex = row[1];
            PhotoSets.PhotoSetByTime pg = mPg.getGroup(pIndex);

            int pCount = pg.getCount();

            String photoNum = Integer.toString(pCount);
            
            holder.count.setText(photoNum);
               
            mTitlePlaceholder.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    mItemTitleHeight);
            holder.group.setLayoutParams(params);              
            convertView = mTitlePlaceholder;
        }
        return convertView;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
        
    @Override
    public void notifyDataSetChanged() {
        // An empty selection turns selection mode and multi-selection off before the list redraws,
        // so taps go back to opening Day view.
        if(mSelectedThumbnails.size() == 0) {
            mSelectionState.setSelectionStateOn(false);
            mSelectionState.setMultiSelection(false);
        }
        
        super.notifyDataSetChanged();
    }
        
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) { 

        // Obtain row of thumbnail pics
        int[] row;
        
        // Get table row
        if (mPortrait) {
            row = mPg.getPictureRowPortrait(position);
        } else {
            row = mPg.getPictureRowLandscape(position);
        }
 
        ViewHolder holder = null;
 
        // A new row keeps its holder as the view tag so reuse skips the view lookups; a fresh
        // title placeholder for getItem is inflated alongside it.
        if (convertView == null) {         
            convertView = mInflater.inflate(R.layout.photos_month_list_item, null);                       
            holder = MakeTitleViewHolder(convertView);       
            convertView.setTag(holder);
                
            mTitlePlaceholder = mInflater.inflate(R.layout.photos_month_list_item, null); 
            mTitlePlaceholder.setTag(MakeTitleViewHolder(mTitlePlaceholder));       
       } else {
               // reuse the view
            holder = (ViewHolder)convertView.getTag();
       }
             
       // Group placeholder for photos
       ViewGroupMonthThumbnail g = holder.group;
       // Each holder keeps its own thumbnail views and re-adds them below; removing them first
       // avoids adding a view that still has a parent, which Android rejects.
       g.removeAllViews();

       if( row[0] == -1 && row[1] != -1 ){

           // Row is for title
           int month = row[1] % 100;
           int year = row[1] / 100;
          
           // Get month string array
           String[] monthNames = mContext.getResources().getStringArray(R.array.month_array);
          
           holder.bIsTitle = true;
          
           holder.month.setText(monthNames[month - 1]);
          
           String yearStr = Integer.toString(year);
           holder.year.setText(yearStr);

           int pIndex = row[1];
           PhotoSets.PhotoSetByTime pg = mPg.getGroup(pIndex);

           int pCount = pg.getCount();

           String photoNum = Integer.toString(pCount);
          
           holder.count.setText(photoNum);

           convertView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                   ViewGroup.LayoutParams.WRAP_CONTENT);

           FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                   FrameLayout.LayoutParams.MATCH_PARENT,
                   mItemTitleHeight);
           // Title rows get the title height from resources; thumbnail rows get the image height
           // below.
           holder.group.setLayoutParams(params); 
        }
       else { 

           // A reused view may have been a title row before, so its title text is cleared.
           holder.bIsTitle = false;

           holder.year.setText(null);
           holder.month.setText(null);
           holder.count.setText(null);
           
           for (int i = 0; i < mNumThumbnailsPerRow; i++) {
               
               Debug.setAllocationLimit(0);

               // -1 marks an empty slot at the end of a short row, and that slot gets no view.
               if (row[i] != -1) {
                   
                   holder.bmp[i].setImageBitmap(null);
                   
                   // Index of the photo entry for this thumbnail
                   final int pIndex = row[i];
                   
                   PhotoSets.PhotoEntryByTime peb = mPg.getEntryByIndex(pIndex);
                   final long id = peb.mId;					
                   // The selected look comes from the id set, not from whatever state the reused
                   // view last showed.
                   if (mSelectedThumbnails.contains(id)) {
                       holder.bmp[i].setSelected(true);
                   }else{
                       holder.bmp[i].setSelected(false);
                   }
                   
                   // Setup image
                   holder.bmp[i].setData(peb);                                     

                   final ViewImageWithBadge imageWithBadge = holder.bmp[i];
                   // When selection is on, clicking on other thumbnails will select them.
                   // When selection is off, clicking on one thumbnail will open Day view.
                   holder.bmp[i].setOnClickListener(
                           new View.OnClickListener() {
                       public void onClick(View v) {
                           // In selection mode a tap toggles this photo's membership in the
                           // selected set instead of opening it.
                           if( mSelectionState.isSelectionStateOn() ){
                               if(v instanceof ViewImageWithBadge){
                                   if( mSelectedThumbnails.contains(id) ){
                                       ((ViewImageWithBadge)v).setSelected(false);
                                       mSelectedThumbnails.remove(id);       
                                       // Deselecting the last photo ends selection mode and
                                       // redraws every row.
                                       if(mSelectedThumbnails.size() == 0) {
                                           mSelectionState.setSelectionStateOn(false);
                                           notifyDataSetChanged();
                                       }
                                   }else{
                                       ((ViewImageWithBadge)v).setSelected(true);
                                       mSelectedThumbnails.add(id); 

                                       ImageView tmp = new ImageView(mContext);

                                       tmp.setImageBitmap(mCollection.getMicroThumbnail(pIndex));
                                                                                                                 
                                   }
                               }
                           }else {
                               // Outside selection mode a tap opens Day view for this photo; the
                               // request code lets ActivityOverview.onActivityResult move the
                               // month view to the index that comes back.
                               Intent intent = new Intent(mContext, ActivityDay.class);
                               intent.putExtra("mediaID", id);
                               intent.putExtra("index", pIndex);
                               ((Activity)mContext).startActivityForResult(intent, ActivityOverview.ACTIVITY_REQUEST_CODE);
                               ((Activity)mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                           }
                       }
                   });

                   // In selection mode only an already selected photo starts a drag, with a stack
                   // image built from this thumbnail; outside selection mode a long press selects
                   // the photo and drags the thumbnail itself.
                   View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                       public boolean onLongClick(View v) {
                           if(mSelectionState.isSelectionStateOn()) {

                               if( mSelectedThumbnails.contains(id) ) {

                                   imageWithBadge.mGrabbedView = (ViewImageBase)v;

                                   ViewImageStack tmp = new ViewImageStack(mContext);

                                   Rect r = new Rect();

                                   imageWithBadge.getGlobalVisibleRect(r);

                                   tmp.setImageBitmap(Utility.getViewBitmap(v));
                                   
                                   // The focused overlay marks the stack when more than one photo
                                   // is being dragged.
                                   if(mSelectedThumbnails.size() > 1)
                                        tmp.setBackgroundResource(R.drawable.overlay_focused_holo);

                                   Resources res = mContext.getResources();

                                   int initWidth = (int)res.getDimension(R.dimen.month_stack_view_width);
                                   int midWidth = (int)res.getDimension(R.dimen.month_activity_portrait_width);

                                   tmp.setStackParams(midWidth, initWidth);

                                   // Grows the thumbnail's screen rectangle evenly to the stack
                                   // width, e.g. initWidth 120 and a rect 80 wide give xInc 20, so
                                   // the stack spans from left - 20 to right + 20, 120 pixels,
                                   // centred on the thumbnail.
                                   int xInc = (initWidth - r.width()) / 2;

                                   tmp.layout(r.left - xInc, r.top - xInc, r.right + xInc, r.bottom + xInc);

                                   // Marking multi-selection here makes onDragEnd clear the
                                   // selection even when the stack is not dropped on a target.
                                   mSelectionState.setMultiSelection(true);
                                   mSelectionState.setDraggingState(true);
                                   
                                   // The drag carries the whole selected id set, not just this
                                   // photo.
                                   imageWithBadge.mDragController.startDrag(tmp, 1.0f,
                                           imageWithBadge.mDragSource,
                                           mSelectedThumbnails, DragController.DRAG_ACTION_COPY);
                               }
                           }else{

                               // From idle a long press selects this photo, switches selection
                               // mode on and drags the thumbnail itself at 1.25 scale, then
                               // redraws so other rows see the new mode.
                               mSelectedThumbnails.add(id);
                               imageWithBadge.setSelected(true);
                               mSelectionState.setSelectionStateOn(true);
                               imageWithBadge.mDragController.startDrag(imageWithBadge, 1.25f,
                                       imageWithBadge.mDragSource,
                                       mSelectedThumbnails, DragController.DRAG_ACTION_COPY);
                               mSelectionState.setDraggingState(true);
                                                                           
                               notifyDataSetChanged();
                           }
                           // Returning true consumes the press, so the click listener does not
                           // also run for it.
                           return true;
                       }
                   };                     
                   holder.bmp[i].setOnLongClickListener(onLongClickListener);

                   holder.group.addView(holder.bmp[i]);                  
               }
           }
           
           // The row position travels as the group's tag into the cache's DisplayImage call.
           holder.group.setTag(Integer.valueOf(position));
           mCache.DisplayImage(mContext, holder.group);

           FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                   FrameLayout.LayoutParams.MATCH_PARENT,
                   mItemImageHeight);
           holder.group.setLayoutParams(params);
       }
       return convertView;
    }

    /**
     * Builds the holder for one row view: looks up the three title fields and the thumbnail
     * container, and creates one badge view per slot, each given the drag controller, the waste
     * bin and the shared SelectionState.
     */
    public ViewHolder MakeTitleViewHolder(View convertView) {
        ViewHolder holder;
        holder = new ViewHolder();

        holder.month = (TextView)convertView.findViewById(R.id.month_title_left);
        holder.year = (TextView)convertView.findViewById(R.id.month_title_right);    
        holder.count = (TextView)convertView.findViewById(R.id.month_title_center);
        holder.group = (ViewGroupMonthThumbnail)convertView.findViewById(R.id.photos_day_item_group);
        holder.bIsTitle = true;
        
        for (int i = 0; i < mNumThumbnailsPerRow; i++) {
           holder.bmp[i] = new ViewImageWithBadge(mContext);
           holder.bmp[i].setFocusable(true);
           holder.bmp[i].setClickable(true);
           holder.bmp[i].setDragController(mDragController);
           holder.bmp[i].setWasteBinView(mWasteBinView);
           holder.month.setFocusable(true);
           holder.count.setFocusable(true);
           holder.bmp[i].setData(mSelectionState);
        }
        
        return holder;
    }
    
    class ViewHolder {
        boolean bIsTitle;
        TextView year;
        TextView month;
        TextView count;
        ViewGroupMonthThumbnail group;
        /**
         * Sized from mNumThumbnailsPerRow when the holder is created, which matches the slot count
         * MakeTitleViewHolder fills.
         */
        ViewImageWithBadge bmp[] = new ViewImageWithBadge[mNumThumbnailsPerRow];
    }

    @Override
    public void onDragEnd(boolean droppedOnTarget) {
        mSelectionState.setDraggingState(false);
        if(droppedOnTarget == true) {
            mSelectionState.setSelectionStateOn(false);
            mSelectedThumbnails.clear();
            mSelectionState.setMultiSelection(false);
            notifyDataSetChanged();
        }
        if(mSelectionState.isSelectionStateOn() && mSelectionState.isMultiSelection()) {
            mSelectionState.setSelectionStateOn(false);
            mSelectedThumbnails.clear();
            mSelectionState.setMultiSelection(false);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }
}
