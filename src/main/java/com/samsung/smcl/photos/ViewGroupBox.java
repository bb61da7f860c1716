/*
 * Draws one box of a photo group bar for a PhotoPageState. A null state shows an empty plus box, a
 * group shows its colour bitmap, and any other state shows the all-photos bitmap. The box listens
 * to its state through callbacks and repaints when photos or colour change. A click selects the
 * page in AllPhotosState, and a long press starts a drag that moves a group or copies any other
 * page. As a drop target it takes photos, time sets, id sets or lists. On the first drop onto the
 * plus box it creates a group page, then briefly shows the dropped thumbnail, whose fade-out runs
 * any pending runnable.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import com.samsung.smcl.photos.PhotoSets.PhotoEntryByTime;
import com.samsung.smcl.photos.PhotoSets.PhotoSetByTime;
import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spbcommon.groupbar.widget.AbsScrollableView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableViewGroup;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class ViewGroupBox extends ScrollableView {

    /**
     * Tag used by trace and the drag debug logs.
     */
    static final String LOG_TAG = "ViewGroupBox";

    /**
     * Outer box size in pixels; getMaxWidth and getMaxHeight return these, and layoutIconImage
     * measures the icon's bottom offset from this height.
     */
    public static final int GROUP_BOX_GUIDE_BOX_HEIGHT = 68;
    public static final int GROUP_BOX_GUIDE_BOX_WIDTH = 68;

    /**
     * Area the box bitmap is drawn into, a few pixels smaller than the guide box.
     */
    public static final int GROUP_BOX_DRAWING_AREA_WIDTH = 63;
    public static final int GROUP_BOX_DRAWING_AREA_HEIGHT = 63;

    /**
     * Applied to the drag view while it hovers over a box that would accept it; updateColor gives
     * it a colour filter derived from the box colour.
     */
    private final Paint mDragEnterPaint = new Paint();

    /**
     * Holds the box bitmaps, decoded once by init into the static sBitmaps and shared by every
     * ViewGroupBox.
     */
    static class Bitmaps {
        /**
         * Keyed by DefaultGroupColorGenerator colour value, so a lookup needs the exact int stored
         * in the page state.
         */
        private TreeMap<Integer, Bitmap> mLowIntensityBitmapMap = new TreeMap<Integer, Bitmap>();

        private Bitmap mBitmapGroupBoxEmptyPlus;
        private Bitmap mBitmapGroupBoxBigAllApps;


        /**
         * Decodes all seven group colours plus the plus icon and the all-photos image from
         * resources, using whichever context first reaches init.
         */
        Bitmaps(Context context) {
            mLowIntensityBitmapMap.put(DefaultGroupColorGenerator.BLUE, BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.photos_group_box_blue));

            mLowIntensityBitmapMap.put(DefaultGroupColorGenerator.YELLOW,   BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.photos_group_box_yellow));

            mLowIntensityBitmapMap.put(DefaultGroupColorGenerator.GREEN, BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.photos_group_box_green));

            mLowIntensityBitmapMap.put(DefaultGroupColorGenerator.RED,   BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.photos_group_box_red));

            mLowIntensityBitmapMap.put(DefaultGroupColorGenerator.VIOLET,   BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.photos_group_box_violet));

            mLowIntensityBitmapMap.put(DefaultGroupColorGenerator.EMERALD,   BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.photos_group_box_emerald));

            mLowIntensityBitmapMap.put(DefaultGroupColorGenerator.PINK, BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.photos_group_box_pink));

            mBitmapGroupBoxEmptyPlus = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.group_box_plus_icon);

            mBitmapGroupBoxBigAllApps = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.photos_group_bar_allphotos);
        }

        /**
         * Returns null for any colour that is not one of the seven keys put in the constructor.
         */
        public Bitmap getLowIntensityBitmapFromColor(int color) {
            return mLowIntensityBitmapMap.get(color);
        }

        public Bitmap getBitmapGroupBoxEmptyPlus() {
            return mBitmapGroupBoxEmptyPlus;
        }

        public Bitmap getBitmapGroupBoxBigAllApps() {
            return mBitmapGroupBoxBigAllApps;
        }

    }

    /**
     * Runs the delayed hide of the dropped-photo icon.
     */
    Handler mHandler = new Handler();

    private final boolean ENABLE_GROUP_VIEW_CAPTIONS_ALWAYS_VISIBLE = false;
    private final boolean ENABLE_GROUP_VIEW_CAPTIONS_WHILE_DRAGGING = true;

    /**
     * Model of this box; null means the empty plus box. setModel is the only place it changes, so
     * callback registration stays paired with it.
     */
    private PhotoPageState mPageState;
    private Context mContext;
    private DragController mDragController;
    /**
     * Shared by all instances; assigned once by init and never reset.
     */
    private static Bitmaps sBitmaps;

    /**
     * When true, the next showDroppedIcon uses mDroppedIconAnimationDuration instead of the 2000
     * ms default, then clears the flag, so the override covers one drop only.
     */
    private boolean mOverrideDroppedIconAnimationDuration;
    private int mDroppedIconAnimationDuration;

    /**
     * An empty box ignores clicks. Otherwise the page is selected, except for a group that has no
     * photos yet.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPageState != null) {
                if ( ( !mPageState.isGroup() )
                        || ( (mPageState.isGroup()) && (mPageState.getPhotos().size() > 0) ) ) {

                    boolean groupInTransition = false;
                    if (groupInTransition == false) {
                        AllPhotosState.getInstance().selectPage(mPageState);
                    }
                }
            }
        }
    };

    /**
     * Starts a drag of this box's page state; an empty box returns false so the long press is not
     * consumed.
     */
    View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean ret = false;
            if (mPageState == null) {
                // Nothing to drag from an empty box
            } else {
                long time1 = System.currentTimeMillis();
                // Groups are dragged as a move so they can be reordered; any other page is dragged
                // as a copy. Both use the same drag scale.
                if (mPageState.isGroup()) {
                    mDragController.startDrag(v, 1.4090909f, ViewGroupBox.this, mPageState,
                            DragController.DRAG_ACTION_MOVE);
                } else {
                    mDragController.startDrag(v, 1.4090909f, ViewGroupBox.this, mPageState,
                            DragController.DRAG_ACTION_COPY);
                }

                // A dragged group hides the whole box and the pressed view. onDropCompleted makes
                // this box visible again only when the drop lands on another ViewGroupBox.
                if (mPageState.isGroup()) {
                    ViewGroupBox.this.setVisibility(View.INVISIBLE);
                }

                v.setVisibility(View.INVISIBLE);

                ret = true;
            }
            return ret;
        }
    };

    /**
     * Update the ViewGroupBox if the underlying data model changes
     */
    private PhotoPageStateCallback mPhotoPageStateCallback = new PhotoPageStateCallback() {
        // Callbacks can report any page state, so each handler acts only when the event is for
        // this box's current state.
        public void photoAdded(PhotoPageState pageState, PhotoInfo photo) {
            if (pageState == mPageState) {
                repaint();
            }
        }

        public void photoRemoved(PhotoPageState pageState) {
            if (pageState == mPageState) {
                repaint();
            }
        }

        // Photo updates and title changes need no redraw of the box.
        public void photoUpdated(PhotoPageState pageState, PhotoInfo photo) {
        }

        public void titleChanged(PhotoPageState pageState) {
        }

        // updateColor runs before repaint so the drag-enter tint matches the new colour.
        public void colorChanged(PhotoPageState pageState, int colorIn) {
            if (pageState == mPageState) {
                updateColor();
                repaint();
            }
        }
    };

    /**
     * The first constructed box triggers decoding of the shared bitmaps. Listeners are attached
     * after init so clicks never see unloaded bitmaps.
     */
    public ViewGroupBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init(mContext);

        setOnClickListener(mOnClickListener);
        setOnLongClickListener(mOnItemLongClickListener);
    }

    @Override
    public boolean isTitleVisible() {
        return super.isTitleVisible();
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

    /**
     * Fixed padding value reported to the containing bar.
     */
    @Override
    public int getPaddingInfo() {
        return 22;
    }

    @Override
    protected boolean canDrawIcons() {
        return true;
    }

    /**
     * Chooses the box image from the model: plus icon for null, the colour bitmap for a group, the
     * all-photos image otherwise. A group colour missing from the map yields null.
     */
    @Override
    protected Bitmap getBitmap() {
        final Bitmap ret;
        if (mPageState == null) {
            ret = sBitmaps.getBitmapGroupBoxEmptyPlus();
        } else if (mPageState.isGroup()) {
            ret = sBitmaps.getLowIntensityBitmapFromColor(mPageState.getColor());
        } else {
            // Global (non-group) iteration
            ret = sBitmaps.getBitmapGroupBoxBigAllApps();
        }
        return ret;
    }

    @Override
    protected boolean isColorFilterEnabled() {
        return false;
    }

    /**
     * White unless the state is a group with at least one photo, which returns the group colour.
     * isColorFilterEnabled returns false here.
     */
    @Override
    protected int getColorFilter() {
        int color = 0xFFFFFFFF; // White

        if ( (mPageState != null) && (mPageState.isGroup())
                && (mPageState.getPhotos().size() > 0) ) {
            color = mPageState.getColor();
        }
        return color;
    }

    /**
     * Builds a box from the layout resource and binds it to the wrapper's page state. A null model
     * gives an empty plus box, and a model that is not a GroupBoxInfoWrapper fails the cast.
     */
    public static ViewGroupBox createFromGroupBoxModel(Context context, GroupBoxModel childInfo) {
        ViewGroupBar.GroupBoxInfoWrapper groupBoxInfo = (ViewGroupBar.GroupBoxInfoWrapper) childInfo;

        ViewGroupBox viewGroupBox = (ViewGroupBox) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.photos_group_box, null);

        if (groupBoxInfo != null) {
            viewGroupBox.setModel(groupBoxInfo.mPageState);
        } else {
            viewGroupBox.setModel((PhotoPageState) null);
        }

        return viewGroupBox;
    }

    /**
     * Places the drop-target icon inside the box according to the vertical alignment, so a dropped
     * thumbnail sits over the drawn bitmap.
     */
    private void layoutIconImage() {
        ImageView dropTargetIcon = (ImageView) findViewById(R.id.group_box_drop_target_icon);

        //
        // Set icon sub-image bounds
        //
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        // This class always reports BOTTOM, so TOP and CENTER are reached only through a subclass;
        // TOP throws.
        switch (getVerticalAlignment()) {
            case TOP:
                throw new RuntimeException("VerticalAlignment.TOP not implemented yet");
            case CENTER:
                left = 15;
                right = 53;
                top = 15;
                bottom = 53;
                break;
            case BOTTOM:
                left = 15;
                right = 53;
                // The icon is a square 38 pixels wide (53 - 15), centred vertically within the
                // scaled bitmap, which sits on the bottom edge. For example, a 90 px bitmap at
                // scale 0.7 gives scaledHeight 63 and uBottom 12.5, so top = (int)(68 - 63 + 12.5)
                // = 17 and bottom = (int)(68 - 12.5) = 55, which is 38 tall.
                int newWidthOrHeight = right - left;

                Bitmap bitmap = getBitmap();
                float bmHeight = bitmap.getHeight();
                float scale = (float) getScale();
                float scaledHeight = bmHeight * scale;

                float dBottomLessTop = scaledHeight - newWidthOrHeight;

                float uBottom = dBottomLessTop / 2.0f;
                top = (int) (getMaxHeight() - scaledHeight + uBottom);
                bottom = (int) (getMaxHeight() - uBottom);
                break;
            default:
                break;
        }

        // Called on every draw, so it re-lays out only when the bounds actually differ.
        if ( (dropTargetIcon.getLeft() != left)
                || (dropTargetIcon.getRight() != right)
                || (dropTargetIcon.getTop() != top)
                || (dropTargetIcon.getBottom() != bottom) ) {
            /* Avoid layout all together for efficiency reasons */
            dropTargetIcon.layout(left, top, right, bottom);
        }
    }

    /**
     * Repositions the icon after the box's own layout, since its bounds depend on the scale and
     * bitmap.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutIconImage();
    }

    /**
     * Unregisters from the old state before replacing it; otherwise the old state would keep
     * notifying this box. The view tag mirrors the model, including null, and the drag tint is
     * recomputed for the new colour.
     */
    public void setModel(PhotoPageState pageState) {
        if (mPageState != null) {
            mPageState.removeCallback(mPhotoPageStateCallback);
        }
        mPageState = pageState;

        setTag(mPageState);

        if (mPageState != null) {
            mPageState.addCallback(mPhotoPageStateCallback);
        }
        updateColor();
    }

    /**
     * White stands in for an empty box, which has no colour of its own.
     */
    private int getColor() {
        int ret;
        if (mPageState == null) {
            ret = 0xFFFFFFFF;
        } else {
            ret = mPageState.getColor();
        }
        return ret;
    }

    /**
     * Keeps the model's RGB and forces alpha to 0xA5; for example 0xFF3366CC becomes 0xA53366CC.
     * With SRC_ATOP the tint covers only the drag view's existing pixels.
     */
    public void updateColor() {

        int color = getColor();
        color &= 0x00FFFFFF;
        color |= 0xA5000000;

        mDragEnterPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public PhotoPageState getModel() {
        return mPageState;
    }

    @Override
    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    /**
     * When this box's page is dropped on another box, it is moved to that box's index in
     * AllPhotosState and this box becomes visible again. Drops elsewhere leave visibility
     * unchanged.
     */
    @Override
    public void onDropCompleted(DropTarget target, boolean success) {
        Log.w("ViewGroupBox", "DnD - onDropCompleted(target="
                + (target == null ? "null" : target.getClass().getName()) + ", success=" + success);

        if (target instanceof ViewGroupBox) {
            ViewGroupBox dropTarget = (ViewGroupBox) target;
            AllPhotosState allAppsState = AllPhotosState.getInstance();
            PhotoPageState targetPageState = dropTarget.getModel();

            int targetPageIdx = allAppsState.indexOf(targetPageState);
            int newIdx = targetPageIdx;

            AllPhotosState.getInstance().movePage(mPageState, newIdx);
            if (this.getVisibility() != View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Accepts the four payload types handled by onDrop, and only on an empty box or a group; the
     * all-photos box rejects all drops.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return (  ( (dragInfo instanceof PhotoInfo) || (dragInfo instanceof PhotoSetByTime) || (dragInfo instanceof Set) || (dragInfo instanceof List) ) && ( (mPageState == null) || (mPageState.isGroup()))
                );
    }

    /**
     * Gives no drop location estimate.
     */
    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    /**
     * Tints the drag view under the same condition acceptDrop uses. When another group box is
     * dragged over this one, the parent bar is told so it can rearrange boxes.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        trace("onDragEnter");

        if ( ( (dragInfo instanceof PhotoInfo) || (dragInfo instanceof PhotoSetByTime) || (dragInfo instanceof Set) || (dragInfo instanceof List) )
                && ( (mPageState == null) || (mPageState.isGroup()))) {
            dragView.setPaint(mDragEnterPaint);
        }

        // Handle movement of group boxes around
        // see if the dragObject is a ViewGroupBox
        if (source instanceof ViewGroupBox) {
            ScrollableViewGroup bar = (ScrollableViewGroup) getParent();
            bar.handleOnDragEnter(this);
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo) {
    }

    /**
     * Clears the tint under the same condition that set it in onDragEnter, so an enter and exit
     * pair leaves the drag view unpainted.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        trace("onDragExit");

        if ( ( (dragInfo instanceof PhotoInfo) || (dragInfo instanceof PhotoSetByTime) || (dragInfo instanceof Set) || (dragInfo instanceof List) )
                && ( (mPageState == null) || (mPageState.isGroup()))) {
            dragView.setPaint(null);
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }


    /**
     * Relies on acceptDrop having refused non-group targets. The bar is notified with the photo
     * only for a single PhotoInfo, or null for the other payloads.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        trace("onDrop");

        if ( (dragInfo instanceof PhotoInfo) || (dragInfo instanceof PhotoSetByTime) || (dragInfo instanceof Set) || (dragInfo instanceof List) ) {
            ViewGroupBar bar = (ViewGroupBar) getParent();
            bar.notifyOnDrop(this, dragInfo instanceof PhotoInfo ? (PhotoInfo) dragInfo : null);

            if (dragInfo != null) {
                KiteApp appContext = (KiteApp) this.getContext().getApplicationContext();
                boolean enableSound = appContext.isSoundEffectEnabled();
                if (enableSound) {
                    SoundPlayer.getInstance().play(this.getContext(), R.raw.send_to_kite);
                }

                // Was the icon on both sides of the pane when
                // the user completed the drop operation?
                // If so, pick the side which has the smaller number of pages
                // in it.
                final ViewGroupBar parent = (ViewGroupBar) this.getParent();
                // A drop onto the empty box while the plus icon shows creates a new group page
                // before any photos are added, so mPageState is non-null for the addPhoto calls
                // below.
                if (parent.getNewGroupBoxCreationState() ==
                        ScrollableViewGroup.NewGroupBoxCreationState.STATE_PLUS_ICON_VISIBLE
                        && mPageState == null) {
                    /*
                     * This is the first drop on the newly created group.
                     * We need to animate it away, and then scroll the
                     * group bar if needed
                     */
                    mOverrideDroppedIconAnimationDuration = true;
                    // Shortens the thumbnail display to 100 ms so the new-group sequence follows
                    // quickly.
                    mDroppedIconAnimationDuration = 100;

                    AllPhotosState allPhotosState = AllPhotosState.getInstance();
                    List<PhotoPageState> pages = allPhotosState.getPages();
                    // The new group is inserted on the shorter side of the selected page. With 5
                    // pages and selection at index 1, the left side is 1 and the right side 3, so
                    // it is inserted at 1. With selection at 3, the left side is 3 and the right
                    // 1, so it goes to 4. Ties go to the right.
                    int idxAllApps = allPhotosState.indexOf(allPhotosState.getSelectedPage());
                    int sizeRightLeg = (pages.size() - idxAllApps - 1);
                    int sizeLeftLeg = idxAllApps;
                    boolean leftNotRight = (sizeLeftLeg < sizeRightLeg);
                    if (leftNotRight == false) {
                        idxAllApps += 1;
                    }

                    setModel(allPhotosState.createGroupPage(idxAllApps));

                    // Moves the bar from plus-icon-visible to icon-dropped-animating; the runnable
                    // below advances it to sliding.
                    parent
                            .setNewGroupBoxCreationState(ScrollableViewGroup.NewGroupBoxCreationState.STATE_ICON_DROPPED_ANIMATING);

                    /*
                     * After the drop-icon animation completes, call a method that will
                     * scroll the group bar if necessary, and then appear the new group
                     * box
                     */
                    final int newSeq = idxAllApps;
                    // Final copies so the runnable captures the chosen index and side.
                    final boolean result = leftNotRight;

                    // Runs once the thumbnail's fade-out finishes, through the animation listener
                    // in showDroppedIcon.
                    postDroppedIconAnimationDone(new Runnable() {
                        public void run() {
                            parent
                                    .setNewGroupBoxCreationState(
                                            ScrollableViewGroup.NewGroupBoxCreationState.
                                                    STATE_NEW_GROUP_BOX_SLIDING);
                            parent.setNewGroupSeq(newSeq, result);
                        }
                    });
                }

                if (dragInfo instanceof PhotoInfo) {  // Drag from AllPhotos
                    PhotoInfo photoInfo = (PhotoInfo) dragInfo;
                    mPageState.addPhoto(photoInfo);
                    showDroppedIcon(true, photoInfo);
                } else  if (dragInfo instanceof PhotoSetByTime) {  // Drag from Time
                    // One PhotoInfo object is given a new id and hash for each entry and passed to
                    // addPhoto each time. The id -1 marks an empty group so no icon is shown;
                    // otherwise the last entry's thumbnail appears.
                    ArrayList<PhotoEntryByTime> group = ((PhotoSetByTime) dragInfo).getGroup();
                    PhotoInfo photoInfo = new PhotoInfo(mContext);
                    photoInfo.setPhotoId(-1);

                    for (PhotoEntryByTime entry : group) {
                        photoInfo.setPhotoId(entry.mId);
                        photoInfo.setmFilenameHashcode(entry.mFNHash);
                        mPageState.addPhoto(photoInfo);
                    }
                    if (photoInfo.getPhotoId() != -1) {
                        showDroppedIcon(true, photoInfo);
                    }
                    Log.i("ViewGroupBox", "439");
                } else if (dragInfo instanceof Set) {
                    @SuppressWarnings("unchecked")
                    Set<Long> ids = (Set<Long>) dragInfo;
                    PhotoInfo photoInfo = new PhotoInfo(mContext);
                    PhotoSets ps = PhotoManager.getInstance(null).getPhotoSetsByTime();
                    photoInfo.setPhotoId(-1);
                    for (long id : ids) {
                        PhotoSets.PhotoEntryByTime entry = ps.getEntryByMediaId(id);
                        if (entry != null) {
                            photoInfo.setPhotoId(id);
                            photoInfo.setmFilenameHashcode(entry.mFNHash);
                            mPageState.addPhoto(photoInfo);
                        }
                    }
                    if (photoInfo.getPhotoId() != -1) {
                        showDroppedIcon(true, photoInfo);
                    }
                } else {
                    // This should be a list of PhotoInfos
                    List<Object> list = (List<Object>) dragInfo;
                    // Items that are not PhotoInfo are ignored. Each added photo shows its own
                    // thumbnail and schedules its own hide.
                    for (Object o : list) {
                        if (o instanceof PhotoInfo) {
                            mPageState.addPhoto((PhotoInfo) o);
                            showDroppedIcon(true, (PhotoInfo) o);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a media id to its index in the time-sorted sets, then loads that index's micro
     * thumbnail from the media collection.
     */
    private Bitmap getBitmapById(long id) {
        PhotoManager pm = PhotoManager.getInstance(null);
        PhotoSets ps = pm.getPhotoSetsByTime();
        MediaCollection collection = pm.getMedia();
        int index = ps.getEntryByMediaId(id).mIndex;
        Bitmap thumbnail = collection.getMicroThumbnail(index);

        return thumbnail;
    }

    /**
     * With visible true, shows the photo's thumbnail with a fade-in and schedules the hide. With
     * false, fades it out and, when the fade ends, runs the pending done-runnable.
     */
    private void showDroppedIcon(boolean visible, final PhotoInfo photoInfo) {
        ImageView dropTargetIcon = (ImageView) findViewById(R.id.group_box_drop_target_icon);
        Animation animation = null;
        if (visible) {
            dropTargetIcon.setImageBitmap(getBitmapById(photoInfo.getPhotoId()));
            dropTargetIcon.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

            // Default 2000 ms, or 100 ms for the first drop onto a new group. The flag is cleared
            // at once, so later drops use the default.
            int delayMillis = (mOverrideDroppedIconAnimationDuration ?
                    mDroppedIconAnimationDuration : 2000);
            mOverrideDroppedIconAnimationDuration = false;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDroppedIcon(false, photoInfo);
                }
            }, delayMillis);
        } else {
            dropTargetIcon.setVisibility(View.INVISIBLE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation anim) {
                    // Takes and clears the runnable before running it, so it runs at most once
                    // even if more fades end later.
                    final Runnable runnable = mOnAnimationDoneRunnable;
                    mOnAnimationDoneRunnable = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                public void onAnimationRepeat(Animation anim) {
                }

                public void onAnimationStart(Animation anim) {
                }
            });
        }
        if (animation != null) {
            // Attaches the fade to the icon and starts it immediately.
            dropTargetIcon.setAnimation(animation);
            animation.startNow();
        }
    }

    @Override
    public void onDragEnd(boolean success) {
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    /**
     * Prefixes the hash code so log lines from different boxes can be told apart.
     */
    private void trace(String s) {
        Log.d(LOG_TAG, "[" + this.hashCode() + "] " + s);
    }

    @Override
    protected void onDrawBitmap(Canvas canvas, Bitmap bitmap, Paint paint) {

        // Draws the bitmap (0.4 * intensity + 0.6) times, and the fractional part becomes one
        // extra draw with scaled alpha. Intensity 1 gives one opaque draw. Intensity 0.5 gives
        // 0.8, a single draw at alpha 204. Intensity 2 gives 1.4, one opaque draw plus one at
        // alpha 102.
        double intensity = getIntensity();
        double numberOfTimesToDraw = ( ((1.0 - 0.6) * intensity) + 0.6);
        while (numberOfTimesToDraw >= 1.0) {
            super.onDrawBitmap(canvas, bitmap, paint);
            numberOfTimesToDraw -= 1;
        }
        if (numberOfTimesToDraw > 0.0) {
            paint.setAlpha( (int) (255.0 * numberOfTimesToDraw));
            super.onDrawBitmap(canvas, bitmap, paint);
        }

        //
        // Set title text position
        //
        if ((mPageState != null) && (mPageState.isGroup())) {
            if (isTitleVisible()) {
                // Reads the canvas matrix: values[2] and values[5] are the X and Y translation,
                // and values[0] the X scale. The title is centred horizontally on the bitmap's top
                // edge. For example, a translation of 10, scale 0.5 and a 100 px bitmap give x =
                // 10 + 25 = 35.
                Matrix m = canvas.getMatrix();

                float[] values = new float[9];
                m.getValues(values);

                float mtx = values[2];
                float mty = values[5];

                float widthScaled = values[0] * bitmap.getWidth();

                float mtx1 = mtx + widthScaled / 2.0f;
                float mty1 = mty;

                setTitlePosOnCanvas(mtx1, mty1);
            }
        }

        // The icon bounds depend on the current scale, so they are rechecked on each draw.
        layoutIconImage();
    }

    /**
     * Boxes sit on the bar's bottom edge, which selects the BOTTOM branch in layoutIconImage.
     */
    @Override
    protected AbsScrollableView.VerticalAlignment getVerticalAlignment() {
        return AbsScrollableView.VerticalAlignment.BOTTOM;
    }

    /**
     * Only the first call decodes bitmaps; contexts passed later are ignored.
     */
    private static void init(Context context) {
        if (sBitmaps == null) {
            sBitmaps = new Bitmaps(context);
        }
    }

    /**
     * Wraps the current model, which may be null for an empty box.
     */
    public GroupBoxModel getGroupBoxModel() {
        return new ViewGroupBar.GroupBoxInfoWrapper(getModel());
    }

    /**
     * Needs a non-null GroupBoxInfoWrapper; only createFromGroupBoxModel handles a null model.
     */
    public void setGroupBoxModel(GroupBoxModel childInfo) {
        ViewGroupBar.GroupBoxInfoWrapper groupBoxInfo = (ViewGroupBar.GroupBoxInfoWrapper) childInfo;
        setModel(groupBoxInfo.mPageState);
    }

    /**
     * Same as setGroupBoxModel; both delegate to setModel(PhotoPageState) so callback registration
     * stays in one place.
     */
    @Override
    public void setModel(GroupBoxModel childInfo) {
        ViewGroupBar.GroupBoxInfoWrapper groupBoxInfo = (ViewGroupBar.GroupBoxInfoWrapper) childInfo;
        setModel(groupBoxInfo.mPageState);
    }

}
