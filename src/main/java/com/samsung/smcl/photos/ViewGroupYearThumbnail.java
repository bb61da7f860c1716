/*
 * Shows a year's photos as one group of overlapping, rotated, framed thumbnails, or as one cached
 * composite image of such a group. setThumbnails picks evenly spaced entries of a photo set and
 * builds a key from their ids. It then asks the group cache for a finished composite. On a hit the
 * group holds a single ImageView. On a miss it fills pooled ViewRotatedImage children through
 * addBitmap. onLayout either stretches that single view or places the thumbnails side by side.
 * After a non-cached layout it snapshots the whole group into the group cache under the same key,
 * so the next call with that key can reuse it. dispatchDraw applies a group-wide alpha.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ViewGroupYearThumbnail extends ViewGroup {

    private int mGroupHeight = 0;

    private int mThumbnailWidth;
    private int mContentMargin;
    /**
     * Gap between the left edges of neighbouring thumbnails, as a fraction of thumbnail width; it
     * is used only while mUseDelta is on.
     */
    private float mSpreadFactor = 0.55f;
    private ArrayList<ViewRotatedImage> mImageViews;
    private List<Bitmap> mBitmaps ;
    /**
     * Rotation angles in degrees, given to added thumbnails in turn; the sixth thumbnail gets -12
     * again.
     */
    private static final int mAngles[] = { -12, 9, -3, 15, 0 };
    private int mAngleIndex;
    /**
     * The frame bitmap and padding rectangle are static: the first instance's init loads them, and
     * every later instance shares them.
     */
    private static Bitmap mThumbFrameBitmap = null;
    private static Rect mPaddingRect = null;
    /**
     * When true, the only child is an ImageView holding the cached composite.
     */
    private boolean mUseCache ; // use the cached bitmap or not
    /**
     * Key of the group last set; onLayout stores the snapshot under it.
     */
    private long [] mCachekey ;
    private ThumbGroupCache mGroupCache ;
    
    /**
     * Opacity 0 to 255 used by dispatchDraw; 0xFF draws without an offscreen layer.
     */
    private int mAlpha = 0xFF;
    private boolean mUseDelta = true;
    
    public ViewGroupYearThumbnail(Context context) {
        super(context);
        mImageViews = new ArrayList<ViewRotatedImage>();
        mBitmaps = new ArrayList<Bitmap>() ;
        mUseCache = false ;
        init();
    }

    public ViewGroupYearThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageViews = new ArrayList<ViewRotatedImage>();
        mBitmaps = new ArrayList<Bitmap>() ;
        mUseCache = false ;
        init();
    }

    public ViewGroupYearThumbnail(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mImageViews = new ArrayList<ViewRotatedImage>();
        mBitmaps = new ArrayList<Bitmap>() ;
        mUseCache = false ;
        init();
    }

    protected void init() {
        Resources r = getResources();

        setContentMargin((int) r
                .getDimension(R.dimen.content_margin));

        setThumbnailWidth((int) r
                .getDimension(R.dimen.year_thumbnail_width));

        mAngleIndex = 0;
        
        mGroupHeight = (int) r
                .getDimension(R.dimen.year_thumbnail_group_height);

        if (mThumbFrameBitmap == null) {
            mThumbFrameBitmap = BitmapFactory.decodeResource(r,
                    R.drawable.photos_year_thumb_frame);
        }
        
        if(mPaddingRect == null) {
            mPaddingRect = new Rect(
                    r.getDimensionPixelOffset(R.dimen.year_thumbnail_padding_left),
                    r.getDimensionPixelOffset(R.dimen.year_thumbnail_padding_top), 
                    r.getDimensionPixelOffset(R.dimen.year_thumbnail_padding_right),
                    r.getDimensionPixelOffset(R.dimen.year_thumbnail_padding_bottom) );
        }
    }

    public void setContentMargin(int m) {
        mContentMargin = m;
    }

    public void setSpreadFactor(float f) {
        mSpreadFactor = f;
    }

    public void setThumbnailWidth(int w) {
        mThumbnailWidth = w;
    }

    /**
     * The bitmap is recorded, wrapped in an anti-aliased drawable and given the next angle, the
     * shared frame and the shared padding before the view is attached. The index wraps before it
     * is read, so mAngles is never indexed past its end. rView must have no parent, because
     * addView rejects a child that already has one.
     */
    public void addBitmap(Bitmap bmp, ViewRotatedImage rView) {

        if (mAngleIndex >= mAngles.length) {
            mAngleIndex = 0;
        }

        mBitmaps.add( bmp ) ;
        
        BitmapDrawable draw = new BitmapDrawable(bmp);

        draw.setAntiAlias(true);

        rView.setImageDrawable(draw);

        rView.setRotationAngle(mAngles[mAngleIndex]);
        rView.setFrameBitmap( mThumbFrameBitmap ) ;
        rView.setPadding( mPaddingRect.left, mPaddingRect.top, mPaddingRect.right, mPaddingRect.bottom);
        addView(rView);

        mAngleIndex++;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Bitmap> getBitmaps() {
        return mBitmaps ;
    }
    
    /**
     * Also clears the bitmaps and resets the angle index, so the next group starts at -12. Setting
     * mUseCache back to false means a layout before the next setThumbnails takes the non-cached
     * path.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews(); 
        mBitmaps.clear() ;
        mAngleIndex = 0 ;
        mUseCache = false ;
    }
    
    /**
     * Keeps the pool at exactly requestedSize by adding new views at the end or removing views
     * from the end; views that stay are reused across calls.
     */
    private void createImageViews( int requestedSize ) {
        int currentSize = mImageViews.size() ;
        
        
        if( currentSize < requestedSize ) {
            Context context = getContext();
            
            mImageViews.ensureCapacity( requestedSize ) ;
            
            for ( int i = currentSize ; i < requestedSize ; i++) {
                ViewRotatedImage rView = new ViewRotatedImage(context);
                
                mImageViews.add(rView);
            }
        }
        else if( currentSize > requestedSize ) {
            for ( int i = currentSize ; i > requestedSize ; i--) {
                mImageViews.remove(i-1);
            }
            mImageViews.trimToSize() ;
        }
    }

    /**
     * Looks the thumbnail up by e.mId in the per-photo cache. If it is absent, it loads the micro
     * thumbnail at e.mIndex and stores it under e.mId. With a null cache it always loads.
     */
    private Bitmap getSingleThumb(PhotoSets.PhotoEntryByTime e,
            MediaCollection media, ThumbCache cache) {

        Bitmap thumb = null ;
        
        if (cache != null) {
            thumb = cache.get(e.mId);
        }
        if (thumb == null) {
            thumb = media.getMicroThumbnail(e.mIndex);

            if (cache != null) {
                cache.addToCache(e.mId, thumb);
            }
        }
        
        return thumb ;
    }
    
    public long[] setThumbnails(PhotoSets.PhotoSetByTime photos,
            int maxThumbnails, MediaCollection media, ThumbCache cache, ThumbGroupCache groupCache) {

        // Detaches the pooled views from the previous call, so addBitmap can attach them again.
        removeAllViews() ;
        
        int photosCount = photos.getCount();
        int thumbCount = photosCount < maxThumbnails ? photosCount
                : maxThumbnails;
        // With 10 photos and at most 4 thumbnails: thumbCount 4, step 2, so entries 0, 2, 4 and 6
        // are used. With 3 photos and at most 5: thumbCount 3, step 1, entries 0, 1 and 2.
        int step = photosCount / thumbCount;
        long [] cacheKey = new long[ thumbCount ] ;
        Bitmap thumb = null ;

        int k = 0;

        // Evenly spaced entries of the set make up the group's cache key
        for (int i = 0, j = 0; j < thumbCount; i += step, j++) {
            PhotoSets.PhotoEntryByTime e = photos.getEntry(i);
            cacheKey[k++] = e.mId;
        }
        
        mCachekey = cacheKey ;
        if( groupCache != null ) {
            thumb = groupCache.getThumbs(cacheKey) ;
            mGroupCache = groupCache ;
        }
        
        // On a hit, the cached composite replaces all the individual thumbnails.
        if( thumb != null ) {
            
            ImageView iv = new ImageView( getContext() ) ;
            
            iv.setImageBitmap( thumb ) ;
            
            mUseCache = true ;
            addView(iv) ;
            
            // Only the first entry's thumbnail is loaded, so getBitmaps then returns a single
            // bitmap.
            PhotoSets.PhotoEntryByTime e = photos.getEntry(0);
            thumb = getSingleThumb(e, media, cache);
            
            mBitmaps.add( thumb ) ;
        }
        else {
            mUseCache = false ;
            
            // The pool is sized to maxThumbnails, not thumbCount; only the first thumbCount views
            // are filled.
            createImageViews( maxThumbnails ) ;
            
            for (int i = 0, j = 0; j < thumbCount; i += step, j++) {

                PhotoSets.PhotoEntryByTime e = photos.getEntry(i);
                thumb = getSingleThumb(e, media, cache);
                cacheKey[j] = e.mId ;
                addBitmap(thumb, mImageViews.get( j ) );
                
            }
        }
        
        // The caller gets the same ids that the group cache uses as the key.
        return cacheKey ;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The cached composite fills the whole measured area from the origin.
        if( mUseCache ) {
            int left = 0 ;
            int top = 0 ;
            int right = getMeasuredWidth() ;
            int bottom = getMeasuredHeight() ;
            View v = getChildAt( 0 ) ;
            
            v.layout(left, top, right, bottom);
        }
        else {
            final int count = getChildCount();
            
            // In delta mode the row starts at the content margin and is centred vertically.
            // Otherwise every child sits at the same point, centred in a square of mGroupHeight.
            // With width 100 and spread 0.55, delta is 55, so neighbours overlap by 45 pixels.
            final int left = mUseDelta ? mContentMargin : (mGroupHeight-mThumbnailWidth)/2 ;
            final int top = mUseDelta ? (getMeasuredHeight()-mThumbnailWidth)/2 : (mGroupHeight-mThumbnailWidth)/2 ;
            final float dx = (int) (mSpreadFactor * (float) mThumbnailWidth);
            final int delta = mUseDelta ? (int)dx : 0 ;
            
            for (int i = count - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    int childLeft = left + i * delta;
                    int childRight = childLeft + mThumbnailWidth;
                    int childTop = top;
                    int childBottom = childTop + mThumbnailWidth;
                    
                    child.layout(childLeft, childTop, childRight, childBottom);
                }
            }
            
            // Snapshot the laid-out group so it can be reused from the group cache
            Bitmap bmp = Utility.getViewBitmap( this ) ;
            
            // Runs on every non-cached layout pass, so the stored composite reflects the latest
            // layout for mCachekey.
            if( mGroupCache != null ) {
                mGroupCache.addThumbGroup(mCachekey, bmp) ;
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn into one offscreen layer, which is then blended with mAlpha.
        // Overlapping thumbnails therefore fade as one image instead of showing through each
        // other.
        if( mAlpha != 0xFF) {
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), mAlpha,  Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.restore() ;
        }
        else {
            super.dispatchDraw(canvas);
        }
    }
    
    /**
     * Takes 0 to 255; invalidate redraws with the new value.
     */
    public void setAlpha( int a ) {
        mAlpha = a ;
        invalidate() ;
    }

    /**
     * Takes effect at the next layout; this does not request one.
     */
    public void setUseDelta(boolean mUseDelta) {
        this.mUseDelta = mUseDelta;
    }
    
    public boolean isUseDelta() {
        return mUseDelta ;
    }
}
