package com.samsung.smcl.photos;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.smcl.utility.Utility;

/**
 * This class adapter retrieves a year thumbnail group and its
 * corresponding title for each photo set group in a PhotoSets instance
 */
public class AdapterYearList extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private int mNumThumbnailsPerRow;
    private PhotoSets mPg;
    private MediaCollection mCollection;
    private ThumbCache mCache; 
    private ThumbGroupCache mGroupCache;
    
    // If true, show all photos
    private boolean mIsAllPhoto;
    
    /**
     * This class abstracts the container used for each type of list resource
     * <li> foot notes:
     * <ul> <li>For the supported resources, see getView() </ul>
     */
    public class TagYearList {

        private Object mPgbt;
        private View mGrabView;
                               
        public void setPhotoSet(Object pgbt) {
            mPgbt = pgbt;
        }

        public Object getPhotoSet() {
            return mPgbt;
        }
        
        public void setView(View view) {
            mGrabView = view;
        }
        
        public View getView() {
            return mGrabView;
        }        
    }
    
    /**
     * A constructor for the adapter
     * @param context This is the application context 
     * @param pg This stores the photo sets organized by group 
     * @param collection This contains information on list of photo entries
     * @param isAllPhoto This is the flag for whether all photos should be shown
     */
    public AdapterYearList(final Context context, final PhotoSets pg, 
            final MediaCollection collection,final boolean isAllPhoto) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        mPg = pg;
                
        mCollection = collection;
        mIsAllPhoto = isAllPhoto;
        
        if (Utility.isPortraitOrientation(mContext)) {
            // 7 thumbnails per row in portrait and 12 in landscape. The count is fixed at
            // construction.
            mNumThumbnailsPerRow = 7;
        }
        else {
            mNumThumbnailsPerRow = 12;
        }
                
        mCache = PhotoManager.getCache(context);
        // The shared thumbnail cache comes from PhotoManager, while this group cache belongs to
        // this adapter only.
        mGroupCache = new ThumbGroupCache();
    }
    
    /**
     * This returns the photo set 
     * @return PhotoSets This is the photo set
     */
    public PhotoSets getPhotoSets() {
        return mPg;
    }    

    /**
     * This counts the number of grid elements
     * @return int This returns the number of grid elements
     */
    @Override
    public int getCount() {
        // There is one row per photo set group.
        return mPg.getNumberOfGroups();
    }

    /**
     * Get individual photograph on a page
     * @param position This is the index within the list where the photo will be retrieved
     * @return Object This stores the current object
     */
    @Override
    public Object getItem(int position) {
        // The position itself is returned, not a photo.
        return position;
    }

    /**
     * This returns items ID's
     * @param position This indicates where in the list we are retrieving the list ID
     * @return long This is the position, used as the ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This function gathers data for constructing the objects within the list
     * @param position This indicates the vertical position on the screen
     * @param convertView This is the view where all the elements will be arranged
     * @param parent This is the parent view containing all the elements
     * @return The current view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        TagYearList localObj;
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photos_year_list_item, null);
            localObj = new TagYearList();
            convertView.setTag(localObj);
        } else {
            localObj = (TagYearList)convertView.getTag();
        }
        
        // A list position is not a group index. It is mapped through getGroupList first.
        int[] indexList = mPg.getGroupList();
        PhotoSets.PhotoSetByTime pgbt = mPg.getGroup(indexList[position]);
        
        Time t = pgbt.getTime();

        // Set month title        
        String[] monthNames = mContext.getResources().getStringArray(R.array.month_array);
        TextView month_title = (TextView)convertView.findViewById(R.id.month_title);
        // Time.month counts from 0, so it indexes month_array directly, unlike the 1-based key in
        // AdapterMonthList.
        month_title.setText(monthNames[t.month]);

        // Set year title        
        TextView year_title = (TextView)convertView.findViewById(R.id.year_title);        
        // Time.year holds the full year.
        year_title.setText(Integer.toString(t.year));   

        TextView count_title = (TextView)convertView.findViewById(R.id.count_title);
        count_title.setText(Integer.toString(mPg.getGroup(indexList[position]).getCount()));
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Set thumbnails
        ViewGroupYearThumbnail ytg = (ViewGroupYearThumbnail)convertView.findViewById(R.id.photos_year_item_image);

        ytg.setThumbnails(pgbt, mNumThumbnailsPerRow, mCollection, mCache, mGroupCache);
        // The tag lets the row view carry its thumbnail group and photo set.
        localObj.setView(ytg);
        localObj.setPhotoSet(pgbt);
         
        return convertView;
    }
}
