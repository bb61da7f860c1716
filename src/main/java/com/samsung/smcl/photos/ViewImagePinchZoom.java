/*
 * Shows a bitmap that can be pinch-zoomed and, once zoomed in, dragged, and tells a parent
 * container which taps and flings it may take. initialize() must run first: it sets the view size,
 * the fit scale, the minimum scale and the user matrix. Touch events go to a GestureDetector
 * (down, scroll, long press) and a ScaleGestureDetector (pinch), which both edit the user matrix
 * mMatrix. After a gesture ends, snapToEdges() centers or aligns the image and updates the
 * boundary flags. Every matrix sent to the ImageView is mMatrix with mBaseMatrix concatenated.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.samsung.smcl.spbcommon.dnd.DragController;

public class ViewImagePinchZoom extends ViewImageBase implements
        View.OnTouchListener {

    private static final String TAG = "Pinch";
    
    GestureDetector mGestureDetector;
    ScaleGestureDetector mScaleGestureDetector;
    
    boolean _Initialized;
    
    int mViewWidth;
    int mViewHeight;
    int mMarginWidth;
    int mMarginHeight;
    int mImageWidth;
    int mImageHeight;
    
    /**
     * Matrix that setImageMatrix concatenates with mMatrix; swapBaseMatrix replaces it without
     * touching the user's zoom or pan.
     */
    Matrix mBaseMatrix;
    /**
     * Maps bitmap pixels to view pixels before the base matrix is applied, so all bounds checks
     * here work in view coordinates.
     */
    Matrix mMatrix;
    /**
     * Bitmap rectangle in its own pixels; mapping it through mMatrix gives the image's current
     * on-screen bounds.
     */
    RectF mDefaultImageBounds;
    
    float mMinScale;
    float mDefaultScale;
    
    boolean mIsAtLeftBoundary;
    boolean mIsAtRightBoundary;
    /**
     * Set true on each finger down and false once a pinch begins, so a gesture that scaled keeps
     * its events from the parent.
     */
    boolean mAllowParentTouchP;
    
    TouchMode mTouchMode;
    
    enum TouchMode {
        NONE, SCROLL, SCALE
    }
        
    public ViewImagePinchZoom(Context context) {
        super(context);
    
        mMatrix = new Matrix();
        mDefaultImageBounds = new RectF();
        mTouchMode = TouchMode.NONE;
        
        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, mOnScaleGestureListener);
        this.setOnTouchListener(this);
        
        _Initialized = false;
    }

    public ViewImagePinchZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mMatrix = new Matrix();
        mDefaultImageBounds = new RectF();
        mTouchMode = TouchMode.NONE;
        
        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, mOnScaleGestureListener);
        this.setOnTouchListener(this);
        
        _Initialized = false;
    }
    
    public ViewImagePinchZoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mMatrix = new Matrix();
        mDefaultImageBounds = new RectF();
        mTouchMode = TouchMode.NONE;
        
        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, mOnScaleGestureListener);
        this.setOnTouchListener(this);
        
        _Initialized = false;
    }

        
    public void setInitialized(boolean iInit) {
        _Initialized = iInit;
    }
    
    /**
     * Example: an 800x600 bitmap in a 480x800 view gets a default scale of 480/800 = 0.6, because
     * the wider side decides. The minimum scale uses the view's shorter side, 480/800 = 0.6.
     * snapToEdges then centers the image vertically at y = (800 - 360) / 2 = 220.
     */
    protected void initialize(int assumedWidth, int assumedHeight, Matrix baseMatrix) {
        
        mViewWidth = assumedWidth;
        mViewHeight = assumedHeight;
        
        // scroll margins relative to the view width
        mMarginWidth = mViewWidth / 4;
        mMarginHeight = mMarginWidth ;
        
        // Assumes the drawable is a BitmapDrawable; any other drawable makes this cast throw.
        Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
        
        mImageWidth = bmp.getWidth();
        mImageHeight = bmp.getHeight();
        
        mDefaultImageBounds.set(0, 0, mImageWidth, mImageHeight);
        
        if (mImageHeight > mImageWidth) {
            mDefaultScale = (float)mViewHeight / mImageHeight;
        } else {
            mDefaultScale = (float)mViewWidth / mImageWidth;
        }
        
        if (mViewHeight > mViewWidth) {
            mMinScale = (float)mViewWidth / mImageWidth;
        } else {
            mMinScale = (float)mViewHeight / mImageHeight;
        }
        
        mBaseMatrix = baseMatrix;
        mMatrix.setScale(mDefaultScale, mDefaultScale);
        
        snapToEdges();
        
        mIsAtLeftBoundary = true;
        mIsAtRightBoundary = true;
        
        _Initialized = true;
    }
    
    /**
     * Reapplying mMatrix makes the new base matrix take effect at once.
     */
    public void swapBaseMatrix(Matrix baseMatrix) {
        mBaseMatrix = baseMatrix;
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageMatrix(Matrix other) {
        // setConcat(base, other) applies other first and the base matrix after it.
        Matrix m = new Matrix();
        m.setConcat(mBaseMatrix, other);
        super.setImageMatrix(m);
    }

    public boolean isZoomedIn() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Any scale above the fit scale counts as zoomed in; scales between mMinScale and
        // mDefaultScale count as not zoomed.
        return (values[Matrix.MSCALE_X] > mDefaultScale);    
    }
    
    public boolean isAtRightBoundary() { return mIsAtRightBoundary; }
    public boolean isAtLeftBoundary() { return mIsAtLeftBoundary; }
    
    public boolean isAllowParentSingleTap() {
        return mAllowParentTouchP;
    }
    
    /**
     * A leftward fling goes to the parent only when the image is not zoomed or its right edge is
     * already inside the view, so it cannot hide part of the zoomed image.
     */
    public boolean isAllowParentFlingToLeft() {
        return mAllowParentTouchP && (!isZoomedIn() || isAtRightBoundary());
    }

    public boolean isAllowParentFlingToRight() {
        return mAllowParentTouchP && (!isZoomedIn() || isAtLeftBoundary());
    }
    
    /**
     * Finds where the fit-scaled bitmap would sit, centered in the view, for the long-press drag.
     * Example: an 800x600 bitmap in a 480x800 view gives scale 0.6 and a 480x360 image, so the
     * origin is (0, 220).
     */
    private float[] computeCoords(Bitmap bmp) {
        int imageWidth = bmp.getWidth();
        int imageHeight = bmp.getHeight();
        
        float scale;
        if (imageHeight > imageWidth) {
            scale = (float)mViewHeight / imageHeight;
        } else {
            scale = (float)mViewWidth / imageWidth;
        }
        
        // origin of the scaled image centered in the view
        float originX = (mViewWidth - imageWidth * scale) / 2.0f;
        float originY = (mViewHeight - imageHeight * scale) / 2.0f;
        
        return new float[] { originX, originY, scale };        
    }
    
    /**
     * Only refreshes the boundary flags after a scroll; it never moves the image.
     */
    private void checkBounds() {
        RectF currBounds = new RectF();
        mMatrix.mapRect(currBounds, mDefaultImageBounds);
        
        if (currBounds.left >= 0) {
            mIsAtLeftBoundary = true;
        } else {
            mIsAtLeftBoundary = false;
        }
        
        if (currBounds.right <= mViewWidth) {
            mIsAtRightBoundary = true;
        } else {
            mIsAtRightBoundary = false;
        }
    }
    
    /**
     * Example: an image 360 wide in a 480 view with its left edge at 30 gets a target left of 60,
     * so it moves by +30. An image wider than the view has a gap at an edge closed by moving that
     * edge to the view border. Vertical placement follows the same rules, but its flags are not
     * tracked.
     */
    private void snapToEdges() {
        RectF currBounds = new RectF();
        mMatrix.mapRect(currBounds, mDefaultImageBounds);
       
        float currImageWidth = currBounds.width();
        if (currImageWidth < mViewWidth) {
            float targetX0 = (mViewWidth - currImageWidth) / 2;            
            // Images narrower than the view are always centered, so both horizontal edges count as
            // reached.
            mMatrix.postTranslate(targetX0 - currBounds.left, 0);
            mIsAtLeftBoundary = true;
            mIsAtRightBoundary = true;
        } else {
            if (currBounds.left >= 0) {
                mMatrix.postTranslate(-currBounds.left, 0);
                mIsAtLeftBoundary = true;
            } else {
                mIsAtLeftBoundary = false;
            }
            
            if (currBounds.right <= mViewWidth) {
                mMatrix.postTranslate(mViewWidth - currBounds.right, 0);
                mIsAtRightBoundary = true;
            } else {
                mIsAtRightBoundary = false;
            }
        }
        
        float currImageHeight = currBounds.height();
        if (currImageHeight < mViewHeight) {
            float targetY0 = (mViewHeight - currImageHeight) / 2;
            mMatrix.postTranslate(0, targetY0 - currBounds.top);
        } else {
            if (currBounds.top >= 0) {
                mMatrix.postTranslate(0, -currBounds.top);
            } else if (currBounds.bottom <= mViewHeight) {
                mMatrix.postTranslate(0,  mViewHeight - currBounds.bottom);
            }
        }
                
        setImageMatrix(mMatrix);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        boolean retVal;
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        
        // mGestureDetector to handle Drag, Tap
        retVal = mGestureDetector.onTouchEvent(event) | mScaleGestureDetector.onTouchEvent(event);

        // Only a scroll ends here; a pinch ends through onScaleEnd instead.
        if (mTouchMode == TouchMode.SCROLL) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "onScroll UP (END)");
                    snapToEdges();
                    mTouchMode = TouchMode.NONE;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Log.d(TAG, "onScroll CANCEL");
                    mTouchMode = TouchMode.NONE;
                    break;
            }
        }
        
        // Once this view has claimed a gesture (for example after a pinch began), the parent's
        // slide show is stopped.
        if (retVal && !mAllowParentTouchP) {
            UpdateParent();
        }
        
        return retVal;
    }
    
    protected void UpdateParent() {
        // Only an ActivityDay context has a slide show; with any other context the cast throws and
        // the exception is swallowed.
        try {
            ActivityDay dayActivity = (ActivityDay)getContext();
            dayActivity.StopSlideShow();
        } 
        catch(Exception ex) {
        // We are not in a day activity, so do nothing
        }
    }
    
    ScaleGestureDetector.OnScaleGestureListener mOnScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() { 
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleBegin");
            mTouchMode = TouchMode.SCALE;
            mAllowParentTouchP = false;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "onScale");

            float scale = detector.getScaleFactor();
            float[] values = new float[9];
            
            mMatrix.getValues(values);
            
            // Clamps the factor so the result lands exactly on mMinScale. Example: current 0.8,
            // factor 0.5 gives 0.4 < 0.6, so the factor becomes 0.6 / 0.8 = 0.75.
            if ((values[Matrix.MSCALE_X] * scale)< mMinScale) {
                scale = mMinScale/values[Matrix.MSCALE_X];
            }
            
            // Scaling about the focal point keeps the content under the fingers in place.
            mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(mMatrix);
            
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd");
            snapToEdges();
            mTouchMode = TouchMode.NONE;
        }
        
    };
        
    
    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            mAllowParentTouchP = true;
            // Returning false means a plain down does not by itself count as consumed.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress");
            mGrabbedView = ViewImagePinchZoom.this;
            
            Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
            // The copy is immutable and owned by the drag, independent of the bitmap this view
            // shows.
            Bitmap bmpCopy = bmp.copy(bmp.getConfig() , false);
                        
            float[] coords = computeCoords(bmpCopy);
            mDragController.startDrag(bmpCopy, (int)coords[0], (int)coords[1], 0.25f, 0, 0, 
                    bmpCopy.getWidth(), bmpCopy.getHeight(), mDragSource, 
                    ViewImagePinchZoom.this.getTag(), DragController.DRAG_ACTION_COPY);
            
            // stop the parent's slide show while dragging
            UpdateParent();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            boolean retVal = true;
            
            // Scrolling starts only when the image is zoomed in. Otherwise the event is not
            // consumed, so the parent can page.
            if (mTouchMode == TouchMode.NONE && isZoomedIn()) {
                Log.d(TAG, "onScroll BEGIN");
                mTouchMode = TouchMode.SCROLL;
            }
            
            if (mTouchMode == TouchMode.SCROLL) {
                Log.d(TAG, "onScroll");

                // The detector reports distances as previous minus current, so they are negated to
                // move the image with the finger.
                float g[] = new float[] {-dx, -dy};
                adjustScroll(g);
                
                mMatrix.postTranslate(g[0], g[1]);
                setImageMatrix(mMatrix);
                checkBounds();
            } else {
                Log.d(TAG, "onScroll IGNORE");
                retVal = false; 
            }
              
            return retVal;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }

        // Clamps the pending shift g so an image edge can pull inward from the view border by at
        // most the margin. Example: view width 480 gives a 120 margin; a top at 100 with g[1] = 50
        // would reach 150, so g[1] becomes 20. An image shorter than the view never moves
        // vertically.
        private void adjustScroll(float[] g) {
            RectF currBounds = new RectF();
            mMatrix.mapRect(currBounds, mDefaultImageBounds);
            
            if ( currBounds.height() < mViewHeight) {
                g[1] = 0;
            } else if (currBounds.top + g[1] > mMarginHeight) {
                g[1] = mMarginHeight - currBounds.top;
            } else if (currBounds.bottom + g[1] < mViewHeight - mMarginHeight) {
                g[1] = mViewHeight - mMarginHeight - currBounds.bottom;
            }
    
            if (currBounds.left + g[0] > mMarginWidth) {
                g[0] = mMarginWidth - currBounds.left;
            } else if (currBounds.right + g[0] < mViewWidth - mMarginWidth) {
                g[0] = mViewWidth - mMarginWidth - currBounds.right;
            }
        }    

    };
}
