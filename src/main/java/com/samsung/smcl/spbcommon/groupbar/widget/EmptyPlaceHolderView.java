/*
 * Draws a dashed placeholder slot on the group bar and registers it as a drop target. Its sizes
 * and bitmap are static, so they are shared by all instances. The sizes are recomputed in each
 * constructor, while the bitmap is decoded once, on first construction. It accepts drags only from
 * `ScrollableView` sources and does nothing on enter, over, exit or drop.
 */
package com.samsung.smcl.spbcommon.groupbar.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;

public class EmptyPlaceHolderView extends AbsScrollableView implements DropTarget {
    static final String LOG_TAG = "EmptyPlaceHolderView";
    private static Bitmap sBitmapGroupBoxBigWhite;

    /**
     * These static sizes are rewritten by every constructor, so the most recent construction, with
     * the `GroupBarResources.scale` current at that time, decides the size of all placeholders.
     */
    protected static int EMPTY_BOX_GUIDE_BOX_WIDTH;
    protected static int EMPTY_BOX_GUIDE_BOX_HEIGHT;

    protected static int EMPTY_BOX_DRAWING_AREA_WIDTH;
    /**
     * A fixed pixel value, unlike the other sizes, so `GroupBarResources.scale` never changes it.
     */
    protected static final int EMPTY_BOX_DRAWING_AREA_HEIGHT = 8;

    @Override
    protected int getMaxWidth() {
        return EMPTY_BOX_GUIDE_BOX_WIDTH;
    }

    @Override
    protected int getMaxHeight() {
        return EMPTY_BOX_GUIDE_BOX_HEIGHT;
    }

    @Override
    protected int getDrawingAreaWidth() {
        return EMPTY_BOX_DRAWING_AREA_WIDTH;
    }

    @Override
    protected int getDrawingAreaHeight() {
        return EMPTY_BOX_DRAWING_AREA_HEIGHT;
    }
    
    @Override
    public int getPaddingInfo() {
        // A fixed value that does not vary with resources or scale.
        return 22;
    }

    @Override
    protected boolean canDrawIcons() {
        return true;
    }

    @Override
    protected Bitmap getBitmap() {
        // The shared dash bitmap stays null until the first constructor runs `init`.
        return sBitmapGroupBoxBigWhite;
    }

    @Override
    protected boolean isColorFilterEnabled() {
        return false;
    }
    
    @Override
    protected int getColorFilter() {
        // This value only matters when the color filter is enabled, which this view reports as
        // false.
        return -1;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private Context mContext;
    
    /**
     * Ensures the bitmap is decoded only once, on first construction, and is then reused by every
     * later instance.
     */
    private static boolean sFirstTime = true;
    
    public EmptyPlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        
        Resources rsrc = context.getResources();
        
        // Each size is read in pixels and multiplied by the current global scale.
        EMPTY_BOX_GUIDE_BOX_WIDTH = GroupBarResources.getDimensionPixelSize(rsrc, GroupBarResources.R.dimen.group_box_guide_box_width);
        EMPTY_BOX_GUIDE_BOX_HEIGHT = GroupBarResources.getDimensionPixelSize(rsrc, GroupBarResources.R.dimen.group_box_guide_box_height);
        
        EMPTY_BOX_DRAWING_AREA_WIDTH = GroupBarResources.getDimensionPixelSize(rsrc, GroupBarResources.R.dimen.group_box_drawing_area_width);

        // The bitmap is loaded after the sizes, and only on the first construction.
        init(mContext);
    }

    private static void init(Context context) {
    	if (sFirstTime) {
    		sFirstTime = false;
    		sBitmapGroupBoxBigWhite = BitmapFactory.decodeResource(context.getResources(), GroupBarResources.R.drawable.groupbar_dash);
    	}
    }
    
    /**
     * Constructs an instance of this class through inflation
     */
    public static EmptyPlaceHolderView createEmptyBoxView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root leaves the view unattached, with no parent layout params, and
        // the cast requires the layout's root element to be this class.
        EmptyPlaceHolderView base = (EmptyPlaceHolderView)inflater.inflate(GroupBarResources.R.layout.group_box_place_holder, null);
        return base;
    }

    @Override
    public void setDragController(DragController dragController) {
        super.setDragController(dragController);
        this.mDragController = dragController;
        this.mDragController.addDropTarget(this);
    }

    public boolean acceptDrop(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Any source that is not a `ScrollableView` is refused.
        return source instanceof ScrollableView;
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        // Gives the controller no estimated location, returning null for every drag.
        return null;
    }

    /**
     * Accepting a drop triggers no placeholder-side change, since the body is empty.
     */
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

}
