/*
 * Switches between photo pages. setupContent fills a page's image view with one photo, optionally
 * fits it to the display with SetViewMatrix, and tags the view with the photo id. Touches are
 * intercepted only through a gesture detector built from the swipe detector handed to
 * setSwipeDetector. onFinishInflate sets up a slide animator that reports no adjacent view.
 */
package com.samsung.smcl.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.HashSet;
import java.util.Set;

public class ViewContentSwitcher extends ViewSwitcher {

	private GestureDetector mGestureDetector = null;
	private TouchSlideAnimator mAnimator = null;
	private Context mContext = null;
	/**
	 * Read at construction; used to shift the fitted image up by the status bar height.
	 */
	private final float mStatusBarHeight = getResources().getDimension(R.dimen.status_bar_height);

    
	
	public ViewContentSwitcher(Context context) {
		super(context);
		mContext = context;
	}
	public ViewContentSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	
    /**
     * Needs an Activity context and a BitmapDrawable. The image's own shape doesn't change the
     * result: a taller display fits the width, and any other fits the height. Example: a 720x1280
     * display and a 500x375 image give scale 1.44, height 540 and top offset 370, then the image
     * is lifted by the status bar height.
     */
    public void SetViewMatrix(ImageView imageView)
    {
        Activity activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
    
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        
        float imageWidth = ((BitmapDrawable)imageView.getDrawable()).getBitmap().getWidth(); 
        float imageHeight = ((BitmapDrawable)imageView.getDrawable()).getBitmap().getHeight(); 
    
        float scale;
        //portrait scale
        if (imageHeight>imageWidth){
            if (displayHeight>displayWidth){
                scale = displayWidth/imageWidth;
            } else {
                scale = displayHeight/imageHeight;
            }
        } 
        else //landscape
        { 				
            if (displayHeight>displayWidth){
                scale = displayWidth/imageWidth;
            } else {
                scale = displayHeight/imageHeight;
            } 	
        }
    
        float left = (displayWidth-imageWidth*scale)/2;
        float top = (displayHeight-imageHeight*scale)/2;
    
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, -mStatusBarHeight);
        matrix.postTranslate(left,top);
        imageView.setImageMatrix(matrix);
    }
    
    
	/**
	 * The entry is looked up before the bounds check. An index at or past the set count clears the
	 * image, and when no photos remain the activity finishes.
	 */
	protected void setupContent(PhotoCollection photoCollection, PhotoSets photoSets, View srcView, int pageIndex, boolean MatrixAdjust) {

		ViewImageBase imgView = (ViewImageBase) srcView.findViewById(R.id.photos_image_view);
		
		PhotoSets.PhotoEntryByTime photoEntry = photoSets.getEntryByViewPosition(pageIndex);

		if(pageIndex < photoSets.getCount())
		{
			// load bitmap from photo collection
			Bitmap bitmap = photoCollection.getPhoto(photoEntry.mIndex, 500, 500);
			imgView.setImageBitmap(bitmap);

			if(MatrixAdjust)
				SetViewMatrix(imgView);
			
			// The tag is a set holding just this photo's id.
			Set<Long> ids = new HashSet<Long>();
			ids.add(photoEntry.mId);
			imgView.setTag(ids);
		}
		else
		{
			imgView.setImageBitmap(null);
			// In case of last page deleted.
			if(photoCollection.getCount()==0)
			{
				Activity activity = (Activity)this.getContext();	// attached activity
				activity.finish();
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		mAnimator = new TouchSlideAnimator(this) {
			@Override
			public void addView(View v) {
			}

			@Override
			public View getAdjacentView(
					TouchSlideAnimatorDirection direction) {
				return null;
			}
			
			@Override
			public View getCurrentView() {
				return ViewContentSwitcher.this.getCurrentView();
			}
		};
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return null != mGestureDetector
				&& mGestureDetector.onTouchEvent(event);
	}

	public void setSwipeDetector(SwipeDetector detector) {
		mGestureDetector = new GestureDetector(detector);
	}


}
