/*
 * Draws one group-bar tile for a GroupBoxModel and acts as both a drag source and a drop target.
 * The constructor and createFromGroupBoxModel load pixel sizes into shared static fields and
 * lazily build one shared Bitmaps cache. getBitmap then picks a plus icon for an empty box, an
 * all-apps image for a non-editable model, or, for an editable group, either a colour-coded box or
 * a composite that drawGroupIcons builds from up to three app icons. Dropping an app runs onDrop,
 * which asks the parent bar for a model, adds the item, flashes the app icon in mDropAppIconView
 * and refreshes the composite. Long-clicking starts a drag of the tile itself, and onDropCompleted
 * moves its model to the target's index.
 */
package com.samsung.smcl.spbcommon.groupbar.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spbcommon.groupbar.GroupBarApp;
import com.samsung.smcl.spbcommon.groupbar.GroupBarModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;

import java.util.TreeMap;

/**
 * Implements a page which display a name and an icon.
 * The GroupBoxModel class represents the model part of this model-view pair. 
 *
 */
public abstract class GroupBoxView extends ScrollableView {

    // Optional Configuration options
    private final boolean ENABLE_GROUP_VIEW_CAPTIONS_ALWAYS_VISIBLE = false;
    private final boolean ENABLE_GROUP_VIEW_CAPTIONS_WHILE_DRAGGING = true;
    private final boolean ENABLE_HIGH_INTENSITY_GROUP_BOX_ICON = true;
    
    private static final String LOG_TAG = "GroupBoxView";

    /**
     * Alpha fractions matching the 9/10 and 7/10 literals that prepareGroupIconsBitmap uses for
     * the icons at indexes 2 and 3.
     */
    public static final float SECOND_ICON_VISIBILITY = .9f;
    public static final float THIRD_ICON_VISIBILITY = .7f;

    
    /** the width & height of everything in GroupView */
    public static int GROUP_BOX_GUIDE_BOX_WIDTH;
    /**
     * Static, so every constructor call and every createFromGroupBoxModel call overwrites these
     * for all instances; they stay zero until the first of those runs.
     */
    public static int GROUP_BOX_GUIDE_BOX_HEIGHT;
    /** the rect that all drawing should be inside */
    public static int GROUP_BOX_DRAWING_AREA_WIDTH;
    public static int GROUP_BOX_DRAWING_AREA_HEIGHT;
    
    /**
     * Shared across all instances and created once by init, from the first context that constructs
     * a view.
     */
    protected static Bitmaps sBitmaps;
    /**
     * Reused for every drag-enter tint: onDragEnter replaces its colour filter each time and hands
     * it to the DragView, and onDragExit detaches it by setting a null paint.
     */
    private final Paint mDragEnterPaint = new Paint();
    
    /**
     * The model we're associated with.
     */
    protected GroupBoxModel mPageState;

    ImageView mDropAppIconView;
    /**
     * Created when the view is constructed, so the delayed hide callbacks from showDroppedIcon run
     * on that thread's looper.
     */
    Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Composite of the group's app icons under its colour box. getBitmap builds it lazily and
     * createFromGroupBoxModel eagerly; it is cleared in place when redrawn, and recycled then
     * nulled on detach so the next getBitmap rebuilds it.
     */
    protected Bitmap mGroupIconsBitmap;

    public GroupBoxView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();
        // Writes the static sizes from this view's resources; all instances then share whichever
        // values were written last.
        GROUP_BOX_GUIDE_BOX_WIDTH = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_guide_box_width);
        GROUP_BOX_GUIDE_BOX_HEIGHT = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_guide_box_height);
        GROUP_BOX_DRAWING_AREA_WIDTH  = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_drawing_area_width);
        GROUP_BOX_DRAWING_AREA_HEIGHT  = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_drawing_area_height);

        mContext = context;
        // init builds sBitmaps only on the first construction; later views reuse that cache even
        // if their context differs.
        init(mContext);

        // Both listeners are instance fields, initialised before this constructor body runs, so
        // they are non-null here.
        setOnClickListener(mOnClickListener);
        setOnLongClickListener(mOnItemLongClickListener);
    }

    @Override 
    public boolean isTitleVisible() {
        boolean show = false;

        // With show fixed at false, the expression reduces to super.isTitleVisible(); with show
        // set to true it would return true whatever the parent answers.
        return super.isTitleVisible() & !show | show;
    }
    
    @Override
    protected int getMaxWidth() {
        return GROUP_BOX_GUIDE_BOX_WIDTH;
    }

    @Override
    protected int getMaxHeight() {
        return GROUP_BOX_GUIDE_BOX_HEIGHT;
    }

    @Override
    protected int getDrawingAreaWidth() {
        return GROUP_BOX_DRAWING_AREA_WIDTH;
    }

    @Override
    protected int getDrawingAreaHeight() {
        return GROUP_BOX_DRAWING_AREA_HEIGHT;
    }

    @Override
    public int getPaddingInfo() {
        // Fixed value, independent of resources and screen density.
        return 25;
    }

    @Override
    protected Bitmap getBitmap() {
    	Bitmap bitmap;
        GroupBarApp app = ScrollableViewGroup.groupBarApp;
        // Three cases: no model gives the plus icon, an editable model gives its group image, and
        // any other model is treated as the all-apps box. Each case picks its small variant when
        // group icons are enabled.
        if (mPageState == null) {
            bitmap = sBitmaps.getBitmapGroupBoxEmptyPlus(app.isGroupIconsEnabled(this.getContext()));
        } else if (mPageState.isEditable()) {
            // With group icons on, the composite is built on first use, which also covers a bitmap
            // that onDetachedFromWindow released.
            if(app.isGroupIconsEnabled(this.getContext())){
                if (mGroupIconsBitmap == null) {
                    drawGroupIcons();
                }
                bitmap = mGroupIconsBitmap;
            }else{
                // Looks up the low-intensity box by exact colour key; a colour outside the seven
                // loaded keys gets null from the TreeMap.
                bitmap = sBitmaps.getLowIntensityBitmapFromColor(mPageState.getColor(), app.isGroupIconsEnabled(this.getContext()));
            }
        } else {//AllApps Model
            bitmap = sBitmaps.getBitmapGroupBoxBigAllApps(app.isGroupIconsEnabled(this.getContext()));
        }
        return bitmap;
    }

    @Override
    protected boolean isColorFilterEnabled() {
        return false;
    }

    @Override
    protected int getColorFilter() {
        // Only a non-empty editable group is tinted with its own colour; an empty box, an empty
        // group and the all-apps box fall back to white.
        boolean isRealGroup = mPageState != null && mPageState.isEditable() && mPageState.size() > 0;
        return ( isRealGroup ? mPageState.getColor() : Color.WHITE);
    }

    /**
     * Factory method to create a GroupBoxView from a GroupBoxModel.
     * @param context The context used to inflate the new View.
     * @param childInfo The model assigned to the new View.
     * @return the new GroupBoxView
     */
    public static GroupBoxView createFromGroupBoxModel(Context context, GroupBoxModel childInfo) {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the constructor has already filled the static sizes and
        // sBitmaps by this point, and the caller must attach the returned view itself.
        GroupBoxView sv = (GroupBoxView) inflater.inflate(GroupBarResources.R.layout.group_box, null);
        // Update measures
        Resources r = context.getResources();
        // Re-reads the four sizes from the given context, so after inflation the statics reflect
        // it.
        GROUP_BOX_GUIDE_BOX_WIDTH = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_guide_box_width);
        GROUP_BOX_GUIDE_BOX_HEIGHT = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_guide_box_height);
        GROUP_BOX_DRAWING_AREA_WIDTH  = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_drawing_area_width);
        GROUP_BOX_DRAWING_AREA_HEIGHT  = GroupBarResources.getDimensionPixelSize(r,
                GroupBarResources.R.dimen.group_box_drawing_area_height);
        
        // Assign model
        sv.setModel(childInfo);
        // Builds the composite as soon as the model is set, so the first getBitmap does not have
        // to. It does nothing for a non-editable model or when group icons are off.
        sv.drawGroupIcons();

        return sv;
    }

    /**
     * Holds the decoded box images shared by all views: seven colour-keyed low-intensity boxes,
     * the same seven in a variant used when group icons are on, and large and small plus and
     * all-apps icons. Everything is decoded once in the constructor and then resized by
     * scaleBitmaps, so the getters return only scaled bitmaps.
     */
    public static class Bitmaps {
        
        private Bitmap mBitmapGroupBoxEmptyPlus;
        private Bitmap mBitmapGroupBoxBigAllApps;
        private Bitmap mBitmapGroupBoxEmptyPlus_small;
        private Bitmap mBitmapGroupBoxBigAllApps_small;
        /**
         * Keys are the GroupBarResources colour constants; getLowIntensityBitmapFromColor needs an
         * exact match.
         */
        private TreeMap<Integer, Bitmap> mLowIntensityBitmapMap = new TreeMap<Integer, Bitmap>();
        private TreeMap<Integer, Bitmap> mLowIntensityBitmapMapWithIcons = new TreeMap<Integer, Bitmap>();

        public Bitmaps(Context context) {
            mLowIntensityBitmapMap.put( GroupBarResources.BLUE, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_blue));
            mLowIntensityBitmapMap.put( GroupBarResources.YELLOW, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_yellow));
            mLowIntensityBitmapMap.put( GroupBarResources.GREEN, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_green));
            mLowIntensityBitmapMap.put( GroupBarResources.RED, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_red));
            mLowIntensityBitmapMap.put(GroupBarResources.VIOLET, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_violet));
            mLowIntensityBitmapMap.put(GroupBarResources.EMERALD, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_emerald));
            mLowIntensityBitmapMap.put(GroupBarResources.PINK, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_pink));
            mLowIntensityBitmapMapWithIcons.put( GroupBarResources.BLUE, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_blue2));
            mLowIntensityBitmapMapWithIcons.put( GroupBarResources.YELLOW, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_yellow2));
            mLowIntensityBitmapMapWithIcons.put( GroupBarResources.GREEN, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_green2));
            mLowIntensityBitmapMapWithIcons.put( GroupBarResources.RED, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_red2));
            mLowIntensityBitmapMapWithIcons.put(GroupBarResources.VIOLET, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_violet2));
            mLowIntensityBitmapMapWithIcons.put(GroupBarResources.EMERALD, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_emerald2));
            mLowIntensityBitmapMapWithIcons.put(GroupBarResources.PINK, BitmapFactory.decodeResource(context.getResources(),
                    GroupBarResources.R.drawable.all_apps_group_box_low_intensity_pink2));
            mBitmapGroupBoxEmptyPlus = BitmapFactory.decodeResource(context.getResources(), GroupBarResources.R.drawable.group_box_plus_icon);
            mBitmapGroupBoxBigAllApps = BitmapFactory.decodeResource(context.getResources(), GroupBarResources.R.drawable.group_box_big_allapps_full);
            mBitmapGroupBoxEmptyPlus_small = BitmapFactory.decodeResource(context.getResources(), GroupBarResources.R.drawable.group_box_small_plus_icon);
            mBitmapGroupBoxBigAllApps_small = BitmapFactory.decodeResource(context.getResources(), GroupBarResources.R.drawable.group_box_small_allapps_full);

            // Scaling replaces every stored bitmap with a resized copy and recycles the decoded
            // original, so nothing else may keep a reference to the originals.
            scaleBitmaps();
        }

        float getBitmapScale(){
            return GroupBarResources.scale;
        }
        
        /**
         * Returns a resized copy and recycles the source. Example: at scale 1.5 a 40x60 bitmap
         * becomes 60x90. The int casts truncate, so scale 0.75 on 41 pixels gives 30.
         */
        private Bitmap scaleBitmap(Bitmap bitmap) {
        	float s = getBitmapScale();
            Bitmap b = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * s),
                    (int)(bitmap.getHeight() * s), true);
            bitmap.recycle();
            return b;
        }
        
        void scaleBitmaps() {
            // At scale 1.0 nothing is copied or recycled, and the decoded bitmaps are used as they
            // are.
            if (getBitmapScale() != 1.0f) {
                for (int nKey : mLowIntensityBitmapMap.keySet()) {
                    Bitmap b = mLowIntensityBitmapMap.get(nKey);
                    b = scaleBitmap(b);
                    // put on an existing key only replaces its value, which TreeMap does not treat
                    // as a structural change, so the keySet iteration continues.
                    mLowIntensityBitmapMap.put(nKey, b);
                }
                for (int nKey : mLowIntensityBitmapMapWithIcons.keySet()) {
                    Bitmap b = mLowIntensityBitmapMapWithIcons.get(nKey);
                    b = scaleBitmap(b);
                    mLowIntensityBitmapMapWithIcons.put(nKey, b);
                }
                mBitmapGroupBoxBigAllApps =
                        scaleBitmap(mBitmapGroupBoxBigAllApps);
                mBitmapGroupBoxBigAllApps_small =
                        scaleBitmap(mBitmapGroupBoxBigAllApps_small);
                mBitmapGroupBoxEmptyPlus =
                        scaleBitmap(mBitmapGroupBoxEmptyPlus);
                mBitmapGroupBoxEmptyPlus_small =
                        scaleBitmap(mBitmapGroupBoxEmptyPlus_small);
            }
        }

        public Bitmap getLowIntensityBitmapFromColor(int nColor, boolean groupIconsIsEnabled) {
            // The flag chooses between the two colour maps; an unknown colour gives null from
            // either one.
            return groupIconsIsEnabled ? mLowIntensityBitmapMapWithIcons.get(nColor):
                mLowIntensityBitmapMap.get(nColor);
        }

        public Bitmap getBitmapGroupBoxEmptyPlus(boolean groupIconsIsEnabled) {
            // Enabled group icons select the small plus, and disabled ones the large plus.
            return groupIconsIsEnabled ? mBitmapGroupBoxEmptyPlus_small : mBitmapGroupBoxEmptyPlus;
        }

        public Bitmap getBitmapGroupBoxBigAllApps(boolean groupIconsIsEnabled) {
            return groupIconsIsEnabled ? mBitmapGroupBoxBigAllApps_small : mBitmapGroupBoxBigAllApps;
        }
    }

    /**
     * Upper bound used by groupIconUpdateRequired; prepareGroupIconsBitmap draws at most three
     * icons in each of its branches.
     */
    public static final int GROUP_BOX_ICONS_COUNT = 3;

    /**
     * POS_nk names slot k of n images. layoutGroupIconImage gives offsets only to POS_11, POS_21,
     * POS_22 and POS_31 to POS_33; any other value keeps every offset at zero.
     */
    public enum GroupIconImagePosition {
        POS_11, // Only one image.
        POS_21, // Two Images.
        POS_22,
        POS_31, // Three Images.
        POS_32,
        POS_33,
        POS_41, // Four Images. 
        POS_42,
        POS_43,
        POS_44,
    }

    /*
     * This method is used to layout the subicon images over the canvas while drawing.
     */
    public static void layoutGroupIconImage(Canvas canvas,
            Bitmap canvasBitmap, // Canvas Bitmap
            Bitmap bitmap, // Image to be drawn
            Paint paint, // The current paint object.
            GroupIconImagePosition pos) //The position in which the Image is to be drawn.
    {
        // Image Bounds
        int left = 0;
        int right = 0;
        int bottom = 0;
        int top = 0;

        // Nothing to draw for a missing image
        if (bitmap == null) {
            return;
        }

        left = 0;
        // Bounds start as the whole target bitmap and are then shrunk by per-position offsets,
        // measured in 58ths of its width and height.
        right = canvasBitmap.getWidth();
        top = 0;
        bottom = canvasBitmap.getHeight();
        final int width = right - left;
        final int height = bottom - top;

        // Offsets.
        int xLeftOffset_out_of_60 = 0;
        int xRightOffset_out_of_60 = 0;
        int yBottomOffset_out_of_60 = 0;

        // Positions with no case keep zero offsets, so the image spans the full width and its top
        // sits 40/58 of the height above the bottom edge.
        switch (pos) {
            case POS_11:
                xLeftOffset_out_of_60 = 10;
                xRightOffset_out_of_60 = 9;
                yBottomOffset_out_of_60 = 9;
                break;
            case POS_21:
                xLeftOffset_out_of_60 = 7;
                xRightOffset_out_of_60 = 11;
                yBottomOffset_out_of_60 = 10;
                break;
            case POS_22:
                xLeftOffset_out_of_60 = 12;
                xRightOffset_out_of_60 = 6;
                yBottomOffset_out_of_60 = 14;
                break;
            case POS_31:
                xLeftOffset_out_of_60 = 4;
                xRightOffset_out_of_60 = 14;
                yBottomOffset_out_of_60 = 10;
                break;
            case POS_32:
                xLeftOffset_out_of_60 = 9;
                xRightOffset_out_of_60 = 9;
                yBottomOffset_out_of_60 = 14;
                break;
            case POS_33:
                xLeftOffset_out_of_60 = 14;
                xRightOffset_out_of_60 = 4;
                yBottomOffset_out_of_60 = 18;
                break;
        }

        // Calculate bounds.
        left = (int) (left + xLeftOffset_out_of_60 * width / (float) 58);
        right = (int) (right - xRightOffset_out_of_60 * width / (float) 58);
        top = (int) (bottom - yBottomOffset_out_of_60 * height / (float) 58 -
                height * 40 / (float) 58);

        // The image is scaled uniformly to the slot width, so its height follows its aspect ratio
        // rather than the slot height. For the 78-pixel slot above, a 39-pixel-wide icon is
        // doubled. A new scaled bitmap is made on every call.
        float scale = (float) (right - left) * 1 / (float) bitmap.getWidth();
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale),
                true);
        bitmap = bitmap2;

        int SHADOW_DISPLACEMENT_X = 2;
        int SHADOW_DISPLACEMENT_Y = 2;
        // Copies the caller's paint, alpha included, and tints the copy through SRC_ATOP so that
        // only the icon's opaque pixels take the fixed colour, giving a shadow silhouette.
        Paint paintShadow = new Paint(paint);
        paintShadow.setColorFilter(new PorterDuffColorFilter
                (0xAF444444, PorterDuff.Mode.SRC_ATOP));

        // The shadow is drawn first, offset two pixels right and down, and then the icon on top of
        // it at the unshifted position.
        canvas.drawBitmap(bitmap, left + SHADOW_DISPLACEMENT_X, top + SHADOW_DISPLACEMENT_Y, paintShadow);
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    // The group icon only shows the first GROUP_BOX_ICONS_COUNT apps
    protected boolean groupIconUpdateRequired() {
        boolean ret = false;
        // After a drop grows the group to n items, the composite is redrawn only when n is at most
        // three; larger groups keep their existing image.
        if (mPageState.size() <= GROUP_BOX_ICONS_COUNT) {
            ret = true;
        }
        return ret;
    }

    /**
     * Prepares a composite icon bitmap by drawing the app icons of the
     * group into the given bitmap and the group box icon on top of them.
     * @param mapBitmap the bitmap to draw into
     * @param pageState the group whose app icons are drawn
     * @param groupBoxIcon the group box icon bitmap
     */
    public static void prepareGroupIconsBitmap(Bitmap mapBitmap, GroupBoxModel pageState,
            Bitmap groupBoxIcon) {
        // Draws straight into mapBitmap, so the caller must pass a mutable bitmap. Earlier content
        // stays unless it was cleared first, as drawGroupIcons does.
        Canvas canvas = new Canvas(mapBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Icons are painted back to front: the highest index first and dimmest, and index 1 last
        // at full alpha so it sits on top. With three or more items the alphas are 255*7/10 = 178
        // and 255*9/10 = 229 after integer division, then 255. Only indexes 1 to 3 are ever drawn.
        if (pageState.size() > 2) {
            paint.setAlpha(255 * 7 / 10);
            layoutGroupIconImage(canvas, mapBitmap,
                    pageState.getGroupBoxIconBitmapByIndex(3),
                    paint,
                    GroupIconImagePosition.POS_33);

            paint.setAlpha(255 * 9 / 10);
            layoutGroupIconImage(canvas, mapBitmap,
                    pageState.getGroupBoxIconBitmapByIndex(2),
                    paint,
                    GroupIconImagePosition.POS_32);

            paint.setAlpha(255 * 10 / 10);
            layoutGroupIconImage(canvas, mapBitmap,
                    pageState.getGroupBoxIconBitmapByIndex(1),
                    paint,
                    GroupIconImagePosition.POS_31);
        } else if (pageState.size() > 1) {
            paint.setAlpha(255 * 9 / 10);
            layoutGroupIconImage(canvas, mapBitmap,
                    pageState.getGroupBoxIconBitmapByIndex(2),
                    paint,
                    GroupIconImagePosition.POS_22);

            paint.setAlpha(255 * 10 / 10);
            layoutGroupIconImage(canvas, mapBitmap,
                    pageState.getGroupBoxIconBitmapByIndex(1),
                    paint,
                    GroupIconImagePosition.POS_21);
        } else {
            // Reached for one item and also for an empty group; layoutGroupIconImage skips the
            // draw if the model returns null for index 1.
            paint.setAlpha(255 * 10 / 10);
            layoutGroupIconImage(canvas, mapBitmap,
                    pageState.getGroupBoxIconBitmapByIndex(1),
                    paint,
                    GroupIconImagePosition.POS_11);
        }

        // The colour box is drawn last, at full opacity, over all the icons.
        paint.setAlpha(255);
        canvas.drawBitmap(groupBoxIcon, 0, 0, paint);
    }

    @Override
    public void drawGroupIcons() {
        GroupBarApp app = GroupBarView.groupBarApp;
        // Builds the composite only for an editable group with group icons on; the all-apps box
        // and the empty box never get one.
        if(app.isGroupIconsEnabled(this.getContext()) && (mPageState != null) && mPageState.isEditable()) {
            // Always uses the with-icons colour map, and the composite takes that box's size.
            Bitmap groupColorBox = sBitmaps.getLowIntensityBitmapFromColor(mPageState.getColor(), true);

            // An existing bitmap is reused and wiped to transparent rather than reallocated, so it
            // keeps the size of the box it was first made from.
            if (mGroupIconsBitmap == null) {
                mGroupIconsBitmap = Bitmap.createBitmap(groupColorBox.getWidth(),
                        groupColorBox.getHeight(), Bitmap.Config.ARGB_8888);
            } else { //erase bitmap
                mGroupIconsBitmap.eraseColor(Color.TRANSPARENT);
            }

            prepareGroupIconsBitmap(mGroupIconsBitmap, mPageState, groupColorBox);
        } else {
            // When the composite no longer applies it is only cleared, and the allocation is kept
            // until onDetachedFromWindow.
            if (mGroupIconsBitmap != null) {
                mGroupIconsBitmap.eraseColor(Color.TRANSPARENT);
            }
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // layoutIconImage, reached from onLayout and onDrawBitmap, dereferences this view, so the
        // group_box layout must contain this id.
        mDropAppIconView = (ImageView)findViewById(GroupBarResources.R.id.group_box_drop_target_icon);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-positions the drop icon each time this view is laid out, after the parent's layout
        // has run.
        layoutIconImage();
    }
    
    @Override
    protected boolean canDrawIcons() {
        // Icons are drawn only over an editable group; empty and all-apps boxes get none.
        return mPageState != null && mPageState.isEditable();
    }

    @Override
    protected void onDrawBitmap(Canvas canvas, Bitmap bitmap, Paint paint) {
        // Encode intensity into the paint
        float intensity = (float) getIntensity();
        // Maps intensity to the alpha of a black overlay: 1.0 gives 0 (no darkening), 0.5 gives 25
        // after truncation, and 0.0 gives 51. SRC_ATOP keeps the overlay inside the bitmap's
        // opaque pixels.
        int nIntensity = (int) (-51.0f * intensity + 51.0f);
        int nColor = Color.argb(nIntensity, 0x00, 0x00, 0x00);
        PorterDuffColorFilter curIntensityPorterDuffColorFilter =
                new PorterDuffColorFilter(nColor, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(curIntensityPorterDuffColorFilter);
        super.onDrawBitmap(canvas, bitmap, paint);

        // Only an editable group with a visible title has its title repositioned.
        if (mPageState != null && mPageState.isEditable() && isTitleVisible()) {
            // set the position of the title
            Matrix m = canvas.getMatrix();

            // get the current view's top left point in the model coords
            float[] fValues = new float[9];
            // Index 0 of the 3x3 values is the x scale, and the translation gives the bitmap's
            // top-left in canvas coordinates.
            m.getValues(fValues);
            final float x = fValues[Matrix.MTRANS_X];
            final float y = fValues[Matrix.MTRANS_Y];
            final float scaleX = fValues[0];
            // Centres the title over the drawn bitmap. Example: with translation x 40, a 100-pixel
            // bitmap and scale 0.8, the title goes to x 80, at the bitmap's top y.
            setTitlePosOnCanvas(x + ((float) bitmap.getWidth() * scaleX / 2f), y);
        }
        // Repeated on every draw, so the drop icon follows changes in getScale and getBitmap
        // between layouts.
        layoutIconImage();
    }
    
    @Override
    protected AbsScrollableView.VerticalAlignment getVerticalAlignment() {
        // BOTTOM selects the only layoutIconImage case that sizes the drop icon from the current
        // bitmap.
        return AbsScrollableView.VerticalAlignment.BOTTOM;
    }
    
    private void layoutIconImage() {
        int left = 0;
        int right = 0;
        int bottom = 0;
        int top = 0;

        switch (getVerticalAlignment()) {
            case CENTER:
                left = GROUP_BOX_GUIDE_BOX_WIDTH - GROUP_BOX_DRAWING_AREA_WIDTH + 7;
                right = GROUP_BOX_DRAWING_AREA_WIDTH - 7;
                top = GROUP_BOX_GUIDE_BOX_HEIGHT - GROUP_BOX_DRAWING_AREA_HEIGHT + 7;
                bottom = GROUP_BOX_DRAWING_AREA_HEIGHT - 7;
                break;
            case BOTTOM:
                // Both reached cases use the same horizontal bounds. Example: guide width 100 and
                // drawing width 90 give left 17 and right 83, a 66-pixel span that is also used as
                // the height.
                left = GROUP_BOX_GUIDE_BOX_WIDTH - GROUP_BOX_DRAWING_AREA_WIDTH + 7;
                right = GROUP_BOX_DRAWING_AREA_WIDTH - 7;

                final int width = right - left;
                final int height = width;
                
                // The square is centred vertically within the bitmap's scaled height, measured up
                // from the bottom of the guide box. With guide height 100, bitmap height 80 and
                // scale 1, padding is (80 - 66) / 2 = 7, so top = 100 - 80 + 7 = 27 and bottom =
                // 93.
                Bitmap b = getBitmap();
                float bitmapHeight = b.getHeight();
                float scale = (float) getScale();
                float actualHeight = bitmapHeight * scale;
                float padding = (actualHeight - height) / 2;
                top = (int) (getMaxHeight() - actualHeight + padding);
                bottom = (int) (getMaxHeight() - padding);
                break;
            case TOP:
                // A subclass that returns TOP from getVerticalAlignment makes every layout and
                // draw throw here.
                throw new RuntimeException("VerticalAlignment.TOP not implemented yet");
        }

        // Calls layout only when a bound changed, since this method also runs on every draw.
        if (mDropAppIconView.getLeft() != left ||
                mDropAppIconView.getRight() != right ||
                mDropAppIconView.getTop() != top ||
                mDropAppIconView.getBottom() != bottom) {
            mDropAppIconView.layout(left, top, right, bottom);
        }
    }
    
    @Override
    public void setModel(GroupBoxModel pageState) {
        // Only stores the reference; createFromGroupBoxModel calls drawGroupIcons afterwards to
        // refresh the image.
        mPageState = pageState;
    }

    private int getColor() {
        // White stands in for an empty box; onDragEnter calls this only when a model exists.
        return (mPageState == null) ? Color.WHITE : mPageState.getColor();
    }
    
    @Override
    public GroupBoxModel getModel() {
        return mPageState;
    }

    /**
     * As the DragSource passed to startDrag by the long-click handler, this resolves the drop
     * target to a GroupBoxView. It then moves this view's model to that view's index in the group
     * bar model, shows this view again and redraws all box icons. Any other target leaves the
     * order unchanged.
     */
    @Override
    public void onDropCompleted(DropTarget target, boolean success) {
        Log.w(LOG_TAG, "DnD - onDropCompleted(target=" + ((target == null) ? "null" : target.getClass().getName()) + ", success=" + success);
   
        ScrollableViewGroup bar = (ScrollableViewGroup) getParent();
        // A view already removed from the bar has nothing to reorder.
        if (bar == null) {
            return;
        }

        /* Do not handle dropping to a placeholder directly. Find the actual
         * scrollable view and move it instead.
         */
        if (target instanceof EmptyPlaceHolderView) {
            EmptyPlaceHolderView phv = (EmptyPlaceHolderView) target;
            // If no nearest view is found, the placeholder stays the target and the method returns
            // below without moving anything.
            ScrollableView sv = bar.findNearestScrollableView(phv);
            if (sv != null) {
                target = sv;
            }
        }
        
        GroupBoxView targetView = null;

        if (target instanceof GroupBoxView) {
            targetView = (GroupBoxView) target;
        }

        if (targetView == null) {
            return;
        }

        GroupBarModel allAppsModel =  ScrollableViewGroup.groupBarApp.getGroupBarModel();
        
        GroupBoxModel targetPageState = targetView.getModel();
        // An empty plus box used as a target has no index to move to.
        if (targetPageState == null) {
            return;
        }
        // Move the dragged group box to the target's position.
        {
            int targetPageIdx = allAppsModel.indexOf(targetPageState);
            
            int nIndex = targetPageIdx;
            // indexOf is resolved before the move, so the dragged box lands where the target was.
            allAppsModel.moveGroupBox(mPageState, nIndex);
            
            // Show GroupView
            if (getVisibility() != View.VISIBLE) {
                // The long-click handler hid this view when the drag began, so it is made visible
                // again here.
                setVisibility(View.VISIBLE);
            }
            bar.redrawGroupBoxIcons(false);
        }
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        // Accepts only app items, and only onto an empty box or an editable group.
        return dragInfo instanceof GroupBoxItemModel && ((mPageState == null) || mPageState.isEditable());
    }
    
    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        // Gives no drop-hint rectangle, whatever is passed in recycle.
        return null;
    }
    
    /**
     * Called when a drag enters this target.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // The tint rules mirror acceptDrop: an empty box uses a resource colour, an editable group
        // uses its own colour, and the all-apps box leaves the drag view untouched.
        if (dragInfo instanceof GroupBoxItemModel) {
            if (mPageState == null) {
                // Dragging an application onto the empty box. Tint the drag view.
                mDragEnterPaint.setColorFilter( new PorterDuffColorFilter( 
                        getContext().getResources().getColor( GroupBarResources.R.color.add_app_color_filter),
                        PorterDuff.Mode.SRC_ATOP));
                dragView.setPaint(mDragEnterPaint);
            } else if (mPageState.isEditable()) {
                // Forces full alpha, then caps it at 0xA5 while keeping the RGB: colour 0x00336699
                // becomes 0xFF336699 and then 0xA5336699.
                int nColor = (0xFF000000 | (getColor() & 0x00FFFFFF));
                nColor &= 0xA5FFFFFF;
                mDragEnterPaint.setColorFilter( new PorterDuffColorFilter(nColor, PorterDuff.Mode.SRC_ATOP));
                dragView.setPaint(mDragEnterPaint);
            }
        }

        // A dragged group box entering this one hands this view to the bar's handleOnDragEnter,
        // independently of the tint above.
        if (source instanceof GroupBoxView) {
            ScrollableViewGroup bar = (ScrollableViewGroup) getParent();
            if (bar != null) {
                bar.handleOnDragEnter(this);
            }
        }
    }
    
    @Override
    public void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        trace("onDragExit");
        // Removes the tint under the same condition that set it in onDragEnter, so leaving the
        // all-apps box keeps whatever paint the drag view has.
        if (dragInfo instanceof GroupBoxItemModel && 
                ((mPageState == null) || mPageState.isEditable())) {
            dragView.setPaint(null);
        }
    }

    /**
     * Neither onDragOver overload reacts to movement; all feedback is given on enter and exit.
     */
    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {

        trace("onDrop");
        
        // Dropping onto an empty box creates a group only while the bar shows the plus icon;
        // notifyOnDrop then returns the model that this view takes over.
        boolean addNewGroupBox = false;
        GroupBoxItemModel appInfo = null;

        GroupBarView parent = (GroupBarView) getParent();
        if (parent != null && (dragInfo instanceof GroupBoxItemModel)) {
            appInfo = (GroupBoxItemModel) dragInfo;
            addNewGroupBox = (parent.getNewGroupBoxCreationState() ==
                    ScrollableViewGroup.NewGroupBoxCreationState.STATE_PLUS_ICON_VISIBLE) && mPageState == null;
            GroupBoxModel model = parent.notifyOnDrop(this, appInfo);
            
            // A null model from the bar means the drop is not applied here, so nothing is added or
            // shown.
            if (model != null) {
                if (addNewGroupBox) {
                    // A newly created box flashes the icon for 100 ms instead of the default 2000
                    // ms; the next showDroppedIcon consumes the override.
                    mOverrideDroppedIconAnimationDuration = true;
                    mDroppedIconAnimationDuration = 100;
                    setModel(model);
                }
                // Adding the item before the redraw check lets groupIconUpdateRequired see the new
                // size.
                mPageState.addItem(appInfo);
                showDroppedIcon(true, appInfo);
                if (groupIconUpdateRequired()) {
                    drawGroupIcons();
                    // setKiteDirty is abstract, so subclasses decide what is refreshed after the
                    // composite changes.
                    setKiteDirty();
                }
            }
        }
    }

    /**
     * Set for a single drop by onDrop and cleared by showDroppedIcon as soon as it is read.
     */
    private boolean mOverrideDroppedIconAnimationDuration;
    private int mDroppedIconAnimationDuration;
    
    /**
     * With show true, it displays the dropped app's bitmap with a fade-in and posts its own call
     * with show false after the chosen duration. That call hides the view with a fade-out and,
     * when the fade ends, runs and clears mOnAnimationDoneRunnable. Each drop posts its own hide,
     * so quick successive drops each hide the icon in turn.
     */
    private void showDroppedIcon(boolean show, final GroupBoxItemModel appInfo) {
        Animation anim = null;
        if (show) {
            mDropAppIconView.setImageBitmap(appInfo.getBitmap());
            mDropAppIconView.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(mContext, GroupBarResources.R.anim.fade_in);
            int duration = mOverrideDroppedIconAnimationDuration ? mDroppedIconAnimationDuration : 2000;
            // Reset right after reading, so only the drop that set it gets the short duration.
            mOverrideDroppedIconAnimationDuration = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDroppedIcon(false, appInfo);
                }
            }, duration);
        } else {
            mDropAppIconView.setVisibility(View.INVISIBLE);
            anim = AnimationUtils.loadAnimation(mContext, GroupBarResources.R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Taken and cleared before running, so the same runnable never runs twice and
                    // one that stores a new runnable does not have it wiped.
                    Runnable runnable = mOnAnimationDoneRunnable;
                    mOnAnimationDoneRunnable = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }
        if (anim != null) {
            mDropAppIconView.setAnimation(anim);
            anim.startNow();
        }
    }

    @Override
    public void onDragEnd(boolean success) {
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    private static void init(Context context) {
        // Runs from every constructor, but only the first call builds the cache, and its scale
        // comes from GroupBarResources.scale at that moment.
        if (sBitmaps == null) {
            sBitmaps = new Bitmaps(context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Recycling frees the pixel memory at detach; nulling the field makes getBitmap rebuild
        // the composite if the view is drawn again.
        if (mGroupIconsBitmap != null) {
            mGroupIconsBitmap.recycle();
            mGroupIconsBitmap = null;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on an empty box does nothing; otherwise the model handles the click with the
            // view's context.
            if (mPageState != null) {
                mPageState.onClick(mContext);
            }
        }
    };

    /**
     * Long click handler which starts dragging the group box.
     */
    View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
        @SuppressWarnings("unused")
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;

            // Returning false for an empty box leaves the long click unconsumed.
            if (mPageState == null) {
                // Nothing to drag without a model.
            } else {
                long now = System.currentTimeMillis();
                // Editable groups are dragged as a move and the all-apps box as a copy. This view
                // is the DragSource in both cases, which is how onDropCompleted receives the
                // result.
                if (mPageState.isEditable()) {
                    mDragController.startDrag(v, 1.40909091f, GroupBoxView.this, mPageState, DragController.DRAG_ACTION_MOVE);
                } else {
                    mDragController.startDrag(v, 1.40909091f, GroupBoxView.this, mPageState, DragController.DRAG_ACTION_COPY);
                }

                // make sure the drawable drawn during the drag is not visible
                v.setVisibility(View.INVISIBLE);
                result = true;
            }
            return result;
        }
    };

    /**
     * Subclasses supply this; onDrop calls it after redrawing the composite.
     */
    @Override
    public abstract boolean setKiteDirty();

    private void trace(String message) {
        // The hash code tags each message, so logs from several boxes can be told apart.
        Log.d(LOG_TAG, "[" + hashCode() + "] " + message);
    }

}
