/*
 * Shows one app group page: it binds an AppPageState into its title and content children and
 * paints a tinted background beneath them. Touch events go to the all-apps slide animator first
 * and fall back to normal handling. With group wallpaper enabled the background is a translucent
 * rect in the page color; otherwise it is an orientation-specific gradient bitmap multiplied by
 * the page color. Both are drawn only for editable pages. The gradient bitmaps are static and
 * shared across instances, and the inner Flicker moves the shared page selection.
 */
package com.samsung.smcl.allapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spblauncher.AppLauncherActivity;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.settings.KiteColorSettingView;
import com.samsung.smcl.widget.ColorPicker;

public class GroupView extends RelativeLayout {

    static final boolean DEBUG_TRACE = false;

    private Context mContext;
    private AppPageState mPageState;
    private KiteApp mApp;
    private AllAppsView.TouchSlideAnimator mTouchSlideAnimator;
    
    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The application object must be a KiteApp; dispatchDraw reads its wallpaper setting on
        // every frame.
        mApp = (KiteApp) mContext.getApplicationContext();
        setDrawingCacheEnabled(false);
    }
    
    /**
     * The view must already be inflated, since the children are found by id. The picker is handed
     * to the title before its model so TitleView.setModel can hide the picker and seed its text.
     */
    public void setModel(GroupBoxModel aModel) {
        mPageState = (AppPageState) aModel;
        
        ColorPicker colorPicker = (ColorPicker) findViewById(R.id.color_picker);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setColorPicker(colorPicker);
        titleView.setModel(aModel);

        ContentAreaView contentArea = (ContentAreaView) findViewById(R.id.content_area_view);
        contentArea.setModel(aModel);
        contentArea.setTitleView(titleView);
    }
    
    public AppPageState getModel () {
        return mPageState;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * This is looked up once and cached. It requires the context to be an Activity whose layout
     * contains all_apps_view.
     */
    public AllAppsView.TouchSlideAnimator getTouchSlideAnimator() {
        if(mTouchSlideAnimator == null) {
            AllAppsView allAppsView = (AllAppsView)((Activity)mContext).findViewById(R.id.all_apps_view);
            mTouchSlideAnimator = allAppsView.getTouchSlideAnimator();
        }
        return mTouchSlideAnimator;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the animator claims the event, it is intercepted, so children stop receiving the
        // gesture.
        if(getTouchSlideAnimator().onGroupViewTouchEvent(event))
            return true;
        else
           return super.onInterceptTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getTouchSlideAnimator().onGroupViewTouchEvent(event))
            return true;
        else
            super.onTouchEvent(event);
        // True is returned even when the superclass declines the event, so this view keeps
        // receiving the rest of the gesture.
        return true;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The background is painted before super.dispatchDraw so the children draw over it.
    	if (mApp.isGroupWallpaperEnabled())
    		drawPlainColorFilter(canvas);
    	else
    		drawBackgroundGradient(canvas);
        super.dispatchDraw(canvas);
    }

	private void drawPlainColorFilter(Canvas canvas) {
		if (mPageState.isEditable()) {
			Paint paint = new Paint();
			// If the page color matches none of the seven constants, tint stays 0 and setAlpha(50)
			// turns it into a faint black (0x32000000).
			int tintColor = 0;
			if (mPageState.getColor() == GroupBarResources.BLUE) {
				tintColor = KiteColorSettingView.KiteColor.KITE_COLOR_BLUE.getCommandBarBKColor();
			} 	
			if (mPageState.getColor() == GroupBarResources.YELLOW) {
				tintColor = KiteColorSettingView.KiteColor.KITE_COLOR_YELLOW.getCommandBarBKColor();
			} 	
			if (mPageState.getColor() == GroupBarResources.GREEN) {
				tintColor = KiteColorSettingView.KiteColor.KITE_COLOR_GREEN.getCommandBarBKColor();
			} 	
			if (mPageState.getColor() == GroupBarResources.RED) {
				tintColor = KiteColorSettingView.KiteColor.KITE_COLOR_RED.getCommandBarBKColor();
			}
			if (mPageState.getColor() == GroupBarResources.VIOLET) {
				tintColor = KiteColorSettingView.KiteColor.KITE_COLOR_VIOLET.getCommandBarBKColor();
			}
			if (mPageState.getColor() == GroupBarResources.EMERALD) {
				tintColor = KiteColorSettingView.KiteColor.KITE_COLOR_EMERALD.getCommandBarBKColor();
			}
			if (mPageState.getColor() == GroupBarResources.PINK) {
				tintColor = KiteColorSettingView.KiteColor.KITE_COLOR_PINK.getCommandBarBKColor();
			}
			paint.setColor(tintColor);
			// 50 of 255 gives roughly 20% opacity, so the color only washes over the page.
			paint.setAlpha(50);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
	}

	private void drawBackgroundGradient(Canvas canvas) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean portrait = metrics.heightPixels > metrics.widthPixels;
        
        // This runs before the editable check, so even non-editable pages trigger the orientation
        // swap in the bitmap cache.
        Bitmap sBaseBmap = getGradientBitmapWhite(portrait);
        
        if(mPageState.isEditable() && sBaseBmap != null) {
            Rect srcRect = new Rect(0, 0, sBaseBmap.getWidth() - 1, sBaseBmap.getHeight() - 1);
            Rect dstRect = new Rect(0, 0, getWidth() - 1, getHeight() - 1);
        
            // Example: page color 0xFF3366CC is masked to 0x003366CC, then combined with alpha
            // 0xA5 to give 0xA53366CC. MULTIPLY then tints the white gradient toward that color.
            int alpha = 0xA5 << 24;
            int color = 0x00FFFFFF & (mPageState.isEditable() ? mPageState.getColor() : 0xFF000000);
            int tintColor = alpha | color;
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));
    
            canvas.drawBitmap(sBaseBmap, srcRect, dstRect, paint);
        }
	}
	
    /**
     * Cached gradient bitmaps; only the one for the current orientation is kept.
     */
    private static Bitmap sGradientBitmapWhitePortrait = null;
    private static Bitmap sGradientBitmapWhiteLandscape = null;
    
    /**
     * Helper method.
     * 
     * @param portrait
     *            is the device in portrait mode?.
     * 
     * @return the gradient bitmap for the given orientation
     */
    private Bitmap getGradientBitmapWhite(boolean portrait) {
        // Under the class lock, this recycles the other orientation's bitmap and decodes the
        // requested one only if it is absent. Switching orientation therefore costs one decode,
        // and at most one gradient bitmap stays in memory.
        Bitmap sBaseBmap = null;
        if(portrait) {
            synchronized(GroupView.class) {
                if(sGradientBitmapWhiteLandscape != null) {
                   sGradientBitmapWhiteLandscape.recycle();
                   sGradientBitmapWhiteLandscape = null; 
                }
                if(sGradientBitmapWhitePortrait == null)
                    sGradientBitmapWhitePortrait = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_apps_gradient_portrait);
            }
            sBaseBmap = sGradientBitmapWhitePortrait;
        }
        else {
            synchronized(GroupView.class) {
                if(sGradientBitmapWhitePortrait != null) {
                   sGradientBitmapWhitePortrait.recycle();
                   sGradientBitmapWhitePortrait = null; 
                }
                if(sGradientBitmapWhiteLandscape == null)
                    sGradientBitmapWhiteLandscape = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_apps_gradient_landscape);
            }
            sBaseBmap = sGradientBitmapWhiteLandscape;
        }
        return sBaseBmap;
    }

    // Flicker handles launcher page flicking
    class Flicker {
        /**
         * FLICK_LEFT selects the next page and FLICK_RIGHT the previous one; any other value does
         * nothing.
         */
        public static final int FLICK_RIGHT = 1;
        public static final int FLICK_LEFT = 0;
        
        public void flick(int direction) {
            AllAppsState appsState = AllAppsState.getInstance();
            // With fewer than two pages there is nothing to move to.
            if(appsState.getPages().size() < 2)
                return;
            AllAppsView allAppsView = (AllAppsView)((AppLauncherActivity)mContext).findViewById(R.id.all_apps_view);
            // Flicks are dropped while a group transition is running, so selection cannot change
            // mid-animation.
            if(!allAppsView.isGroupInTransition()) {
                switch (direction) {
                    case FLICK_LEFT:
                        appsState.selectNextPage();
                        break;
                    case FLICK_RIGHT:
                        appsState.selectPrevPage();
                        break;
                }
            }
        }
    }
}
