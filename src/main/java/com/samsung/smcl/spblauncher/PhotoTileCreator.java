/*
 * Builds and refreshes launcher views for photo tiles, picking a layout from the PhotoInfo tile
 * type. createView inflates the single-photo or group layout and fills it, while updateView
 * refills an existing view through the same populate methods. A tile with a negative photo id or a
 * null bitmap is not drawn; its removal from KiteState is posted to a shared Handler instead.
 * Group tiles also get a title and a colored ball drawable chosen by getColorResourceId. Two
 * further helpers read group or time-set data directly from the photos content provider and
 * PhotoManager to fill group and year layouts.
 */
package com.samsung.smcl.spblauncher;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smcl.photos.DefaultGroupColorGenerator;
import com.samsung.smcl.photos.MediaCollection;
import com.samsung.smcl.photos.PhotoManager;
import com.samsung.smcl.photos.PhotoSets;
import com.samsung.smcl.photos.PhotosProvider;
import com.samsung.smcl.photos.ViewGroupYearThumbnail;

public class PhotoTileCreator extends TileCreator
{
    /**
     * Static, so all instances share it; built without a looper argument, it posts to the looper
     * of the thread that first initializes this class.
     */
    private static Handler mH = new Handler();

    private final Context mCtx;
    private final LayoutInflater    mInflater;
    /**
     * Year-thumbnail sizes are read once from dimension resources in the constructor and truncated
     * to whole pixels by the int cast.
     */
    private int mYearThumbnailWidth;
    private int mYearThumbnailGroupHeight;
    /**
     * Set in the constructor to 5 thumbnails and a spread of 0.85, then passed unchanged to
     * ViewGroupYearThumbnail.
     */
    private final int   mYearThumbnailMaxNum;
    private final float mYearThumbnailSpreadFactor;


    /**
     * The context is kept for later resource decoding and content resolver queries; inflater and
     * dimensions are fetched once here.
     */
    public PhotoTileCreator(Context ctx)
    {
    	mYearThumbnailMaxNum = 5;
    	mYearThumbnailSpreadFactor = 0.85f;
    	
        mCtx = ctx;
        mInflater = (LayoutInflater) mCtx.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);

		Resources res = ctx.getResources(); 
        mYearThumbnailWidth = (int)res.getDimension(R.dimen.photo_tile_year_thumbnail_width);
        mYearThumbnailGroupHeight = (int)res.getDimension(R.dimen.photo_tile_year_thumbnail_group_height);
    }


    /**
     * The populate call may schedule the tile's removal, but the inflated view is still returned.
     */
    @Override
    View createView(final TileInfo vi)
    {
        View result = null;
        final PhotoInfo photo = (PhotoInfo)vi;

        // For a tile type other than these two, result stays null and null is returned.
        switch(photo.getTileType())
        {
        case PhotoInfo.TYPE_SINGLE:     // single photo tile
            result = mInflater.inflate
                (R.layout.photos_tile_single, null);
            populateSingleView(result, photo);
            break;
        case PhotoInfo.TYPE_GROUP:     // photo group tile
            result = mInflater.inflate
                (R.layout.photos_tile_group, null);
            populatePixieGroupView(result, photo);
            break;
        }

        // The drawing cache is enabled only when a layout was actually inflated.
        if(result != null)      // Creating a drawing cache
        	result.setDrawingCacheEnabled(true);
        return result;
    }

    /**
     * The given view must come from the layout of the same tile type, because the populate methods
     * look up that layout's view ids; an unknown type leaves the view untouched.
     */
    @Override
    void updateView(View result, TileInfo vi)
    {
        final PhotoInfo photo = (PhotoInfo)vi;
        switch(photo.getTileType())
        {
        case PhotoInfo.TYPE_SINGLE:     // single photo tile
            populateSingleView(result, photo);
            break;

        case PhotoInfo.TYPE_GROUP:     // photo group tile
            populatePixieGroupView(result, photo);
            break;
        }
    }


    private void populateSingleView(View tile, PhotoInfo photo)
    {
        // Either a negative id or a missing bitmap counts as invalid, and the view is then left
        // unchanged.
        if(photo.getPhotoId() < 0 || photo.getBitmap() == null)
            mH.post
                (new Runnable()
                {
                        @Override
                    public void run()
                    {
                        // Runs later on the handler's looper, after this populate call has
                        // returned, not during it.
                        KiteState.getInstance().removeTile(photo);
                    }
                });
        else
        {
            ImageView photoView = (ImageView)
                tile.findViewById(R.id.photos_tile_single_frame);
            photoView.setImageBitmap(photo.getBitmap());
        }
    }

    private void populatePixieGroupView(View tile, PhotoInfo photo)
    {
        Log.e("FileObserver", "FileObserver-populatePixieGroupView view = " + tile);
        
        // Same validity rule as for single tiles: an invalid photo only schedules removal.
        if(photo.getPhotoId() < 0 || photo.getBitmap() == null)
            mH.post
                (new Runnable()
                {
                        @Override
                    public void run()
                    {
                        KiteState.getInstance().removeTile(photo);
                    }
                });
        else
        {        	
        	// Setting Photo
            ImageView photoView = (ImageView)tile.findViewById(R.id.photos_tile_group_image);
            photoView.setImageBitmap(photo.getBitmap());
            
            // Setting Text
			TextView titleView = (TextView) tile.findViewById(R.id.group_title_text);
			titleView.setText(photo.getGroupTitle());			
			
		    // Setting Color Ball Image
            int color =  photo.getGroupColor();
            int resId = getColorResourceId(color);

            ImageView ballView = (ImageView)tile.findViewById(R.id.photos_tile_group_image_ball);
            // resId is -1 for a color with no drawable, and the ball then keeps whatever image the
            // layout or an earlier update gave it.
            if(resId >= 0)
            {
            	// The drawable is decoded into a new Bitmap on every populate or update call.
            	Bitmap ballBmp = BitmapFactory.decodeResource(mCtx.getResources(), resId);
            	ballView.setImageBitmap(ballBmp);
            }
        }
    }


    /**
     * Fills a group tile from the provider: a negative group id or a missing group row leaves the
     * view unchanged.
     */
    private void populateGroupView(View tile, PhotoInfo photo)
    {
        if(photo.getGroupId() >= 0)
        {
            long id = photo.getGroupId();
            ContentResolver cr = mCtx.getContentResolver();
            Uri singleGroupUri = ContentUris.withAppendedId(PhotosProvider.GROUPS_URI, id);
            // The appended id addresses one group row, so only the first row is read.
            Cursor c = cr.query(singleGroupUri, null, null, null, null);
            if(c.moveToFirst())
            {
                int groupIdColumn = c.getColumnIndex("_id");
                long groupId = c.getLong(groupIdColumn);
                
                
                int colorColumn = c.getColumnIndex("color");
                int color = c.getInt(colorColumn);
                int resId = getColorResourceId(color);
                ImageView ballView = (ImageView)tile.findViewById(R.id.photos_tile_group_image_ball);
                if(resId >= 0)
                {
                	Bitmap ballBmp = BitmapFactory.decodeResource(mCtx.getResources(), resId);
                	ballView.setImageBitmap(ballBmp);
                }

                // Photos of the group are addressed by appending the group id read from the row;
                // only the first photo row's item_id is used, so the tile shows one photo.
                Uri groupPhotosUri = ContentUris.withAppendedId(PhotosProvider.PHOTOS_URI, groupId);
                Cursor photosCursor = cr.query(groupPhotosUri, null, null, null, null);
                if(photosCursor.moveToFirst())
                {
                    int photoIdColumn = photosCursor.getColumnIndex("item_id");
                    long photoId = photosCursor.getLong(photoIdColumn);

                    PhotoManager pman = PhotoManager.getInstance(mCtx.getContentResolver());
                    MediaCollection pcol = pman.getMedia();
                    // The position found in the shared media collection is passed straight to
                    // getMiniThumbnail.
                    int index = pcol.findId(photoId);
                    Bitmap bmp = pcol.getMiniThumbnail(index);
                    ImageView photoView = (ImageView)
                        tile.findViewById(R.id.photos_tile_group_image);
                    photoView.setImageBitmap(bmp);

                }
                // The title is set even when the group has no photo rows.
                int titleColumn = c.getColumnIndex("title");
                String title = c.getString(titleColumn);
                TextView titleView = (TextView) tile.findViewById(R.id.group_title_text);
    			titleView.setText(title);
            }
        }
    }

    /**
     * Maps each of the seven DefaultGroupColorGenerator constants to its ball drawable, for
     * example GREEN to photos_group_green; any other value yields -1.
     */
    private int getColorResourceId(int color)
    {
        int resId = -1;

        if(color ==  DefaultGroupColorGenerator.BLUE)
            resId = R.drawable.photos_group_blue;
        else if(color == DefaultGroupColorGenerator.YELLOW)
            resId = R.drawable.photos_group_yellow;
        else if(color == DefaultGroupColorGenerator.GREEN)
            resId = R.drawable.photos_group_green;
        else if(color == DefaultGroupColorGenerator.RED)
            resId = R.drawable.photos_group_red;
        else if(color == DefaultGroupColorGenerator.VIOLET)
            resId = R.drawable.photos_group_violet;
        else if(color == DefaultGroupColorGenerator.EMERALD)
            resId = R.drawable.photos_group_emerald;
        else if(color == DefaultGroupColorGenerator.PINK)
            resId = R.drawable.photos_group_pink;

        return resId;
    }
    
//////////////////////////////////Year Thumbnail View Block///////////////////////////////////////////////////
    
    private void populateYearView(View tile, PhotoInfo photo)
    {
        // Year tile: the photo id, cast to int, is the key looked up in PhotoManager's
        // time-grouped sets; a negative id or a missing set leaves the view unchanged.
        if(photo.getPhotoId() >= 0)
        {
        	PhotoManager mgr = PhotoManager.getInstance(mCtx.getContentResolver());
            MediaCollection coll = mgr.getMedia();
            PhotoSets sets = mgr.getPhotoSetsByTime();

            PhotoSets.PhotoSetByTime set = sets.findKey((int)photo.getPhotoId());
            if(set != null)
            {
            	// Setting Date
            	final Time time = set.getTime();
    			TextView yearTextView = (TextView) tile.findViewById(R.id.photos_tile_year_text_year);
    			yearTextView.setText(time.format("%Y"));
    			TextView monthTextView = (TextView) tile.findViewById(R.id.photos_tile_year_text_month);
    			// %b gives the locale's abbreviated month name, shown upper-cased.
    			monthTextView.setText(time.format("%b").toUpperCase());
            	
    			ViewGroupYearThumbnail g = (ViewGroupYearThumbnail) tile.findViewById(R.id.photos_tile_year_thumbnail_group);
    			g.setThumbnailWidth(mYearThumbnailWidth);
    			g.setContentMargin(mYearThumbnailGroupHeight);
    			g.setSpreadFactor(mYearThumbnailSpreadFactor);
    			// Sizes and spread are set on the group before its thumbnails are drawn from the
    			// set and the media collection, capped at mYearThumbnailMaxNum.
    			g.setThumbnails(set, mYearThumbnailMaxNum, coll, null, null);
            }
        }
    }
    
//////////////////////////////////End of Year Thumbnail View Block///////////////////////////////////////////////////    
}
