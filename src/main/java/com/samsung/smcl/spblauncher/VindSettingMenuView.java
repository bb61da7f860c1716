/*
 * Shows a settings bar as a toast-type window pinned to the bottom of the screen, using one shared
 * static view and static state. showMenu adds the window, or reuses it, and plays an in-animation.
 * Hiding plays an out-animation and removes the window only when that animation ends.
 * mRemovePending links the two: a show that arrives during the hide keeps the attached window. The
 * touch and back-press helpers do nothing until showMenu has made the menu visible, which also
 * sets mWindowManager, the view and mMenuHeight.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.samsung.smcl.spblauncher.settings.PureBreezeSettingsActivity;

public class VindSettingMenuView extends FrameLayout {
    /**
     * Height is a fraction of screen height, and padding a fraction of screen width taken off each
     * side. For example, a 1080x1920 screen gives padding (int)11.249 = 11, window width 1080 - 22
     * = 1058, and height 192.
     */
    static final float VIND_MENU_HEIGHT_PERCENT = 0.1f;
    static final float VIND_MENU_PADDING_PERCENT = 0.01041666f;

    static WindowManager mWindowManager;

    private Context mContext;
    /**
     * These statics are shared by every instance and caller, so only one menu window exists at a
     * time.
     */
    private static boolean mMenuVisible = false;
    private static boolean mRemovePending = false;
    private static VindSettingMenuView mVindSettingMenuView;
    /**
     * Recomputed on each show; onDispatchTouchEvent uses mMenuHeight to decide whether a touch
     * falls inside the bar.
     */
    static int mMenuHeight, mPadding;

    public VindSettingMenuView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public VindSettingMenuView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    private void init(Context ctx) {
        // Remember your context.
        mContext = ctx;

        // Inflate this view.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated into this FrameLayout, so the top_view children looked up later
        // belong to this view.
        inflater.inflate(R.layout.vind_settings_menu, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The top view, its frame and its text all share one listener, so tapping any of them
        // opens settings.
        View topView = findViewById(R.id.top_view);
        topView.setOnClickListener(mOnClickListener);
        findViewById(R.id.top_view).setOnClickListener(mOnClickListener);
        findViewById(R.id.top_view_frame).setOnClickListener(mOnClickListener);
        findViewById(R.id.top_view_text_view).setOnClickListener(mOnClickListener);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent(mContext, PureBreezeSettingsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity; the menu
            // then hides itself after launching.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);
            showMenu(mContext, false);
        }
    };

    static public void toggleMenu(Context ctx) {
        showMenu(ctx, !mMenuVisible);
    }
    
    static public void showMenu(Context ctx, boolean show) {
        // Returning early when the state already matches keeps a repeated show from adding the
        // window twice or re-running a hide.
        if (mMenuVisible == show) {
            return;
        }
        
        mWindowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The view is built lazily, once, with the first caller's context; later contexts only
        // supply the window manager and animations.
        if (mVindSettingMenuView==null) {
            mVindSettingMenuView = new VindSettingMenuView(ctx);
        }
        
        mMenuVisible = show;
        if (mMenuVisible) {
            try {
                int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
                int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
                
                mPadding = (int)(VIND_MENU_PADDING_PERCENT * screenWidth); 
                mMenuHeight = (int)(VIND_MENU_HEIGHT_PERCENT * screenHeight);
                
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.x = 0;
                params.y = 0;
                params.width = screenWidth- mPadding * 2;
                params.height = mMenuHeight;
                params.flags = WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                               WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                               WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                params.format = PixelFormat.RGBA_8888;
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // A show during the out-animation finds the window still attached, so it updates
                // the layout instead of adding it again. Clearing the flag makes the pending
                // onAnimationEnd skip the removal.
                if (mRemovePending) {
                    // The window from an unfinished hide is still attached; keep it.
                    mRemovePending = false;
                    mWindowManager.updateViewLayout(mVindSettingMenuView, params);
                } else {
                    mWindowManager.addView(mVindSettingMenuView, params);
                }
                
                View topView = mVindSettingMenuView.findViewById(R.id.top_view);
                topView.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.vind_setting_menu_in);
                topView.setAnimation(anim);
                anim.startNow();
            } catch (IllegalStateException e) {
                // Visibility is reset so that a later call tries the show again instead of
                // returning early.
                mMenuVisible = false;
            }
        }
        else {
            View topView = mVindSettingMenuView.findViewById(R.id.top_view);
            topView.setVisibility(View.INVISIBLE);
            Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.vind_setting_menu_out);
            // The flag is set before the animation runs; onAnimationEnd removes the window only if
            // no show has cleared it in the meantime.
            mRemovePending = true;
            topView.setAnimation(anim);
            anim.startNow();
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation anim) {
                }
                public void onAnimationRepeat(Animation anim) {
                }
                public void onAnimationEnd(Animation anim) {
                    if (mRemovePending) {
                        mRemovePending = false;
                        mWindowManager.removeView(mVindSettingMenuView);
                    }
                }
            });
        }
    }

    /* Checks whether a view or subview should receive the tap event.
     * returns true if the vind menu consumed the event.
     */
    static public boolean onDispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // The bar sits at the bottom, so any touch at or below display height minus mMenuHeight
        // counts as a tap. For example, with height 1920 and menu 192, y >= 1728 opens settings.
        if (mMenuVisible) {
            // if the touch event is inside the menu view, give the menu click event
            // otherwise, hide the menu
            if (ev.getY() >= (mWindowManager.getDefaultDisplay().getHeight()-mMenuHeight)) {
                mVindSettingMenuView.mOnClickListener.onClick(null);
                consumed = true;
            }
            else {
                // A touch outside the bar hides the menu but is not consumed, so it still reaches
                // the caller's normal handling.
                showMenu(mVindSettingMenuView.mContext, false);
            }
        }
        return consumed;
    }

    /* helper method for handling Back button press event
     * returns true if the vind menu consumed the event.
     */
    static public boolean onBackPressed() {
        boolean consumed = false;
        // Back is consumed only when it closes a visible menu.
        if (mMenuVisible) {
            showMenu(mVindSettingMenuView.mContext, false);
            consumed = true;
        }
        return consumed;
    }
}
