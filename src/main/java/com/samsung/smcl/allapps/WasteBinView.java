/*
 * A drop-target image view that deletes apps or editable app groups dragged onto it, plus a
 * drawable that makes the dragged icon look crumpled into the bin. When an accepted item enters,
 * the view restarts TrashItemDrawable with the drag view's bitmap and gives the DragView both that
 * drawable and a tinting paint. Leaving removes both. On drop, an app is either removed from the
 * selected editable page or passed to the platform uninstall screen. A group is deleted only after
 * a confirmation dialog. The drawable warps a 23-vertex triangle mesh from a resting shape toward
 * a trashed shape over 400 ms, recomputing the warp on each draw.
 */
package com.samsung.smcl.allapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.SoundPlayer;

public class WasteBinView extends ImageView
        implements DropTarget {

    private final static String LOG_TAG = "WasteBinView";
    /**
     * One drawable is shared by every drag: each accepted onDragEnter restarts it with the new
     * bitmap, so a view has only one trash animation at a time.
     */
    private TrashItemDrawable mTrashItem;
    private Paint mWasteBinPaint;

    public WasteBinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources res = context.getResources();
        final int srcColor = res.getColor(R.color.delete_color_filter);
        
        // Waste bin color effect
        mWasteBinPaint = new Paint();
        // SRC_ATOP paints the color only where the drag image already has pixels, so the icon is
        // tinted while its transparent surroundings stay clear.
        mWasteBinPaint.setColorFilter(new PorterDuffColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP));

        // Starting the animation on a resource bitmap here means the drawable never holds a null
        // bitmap, which updateTrashAnimData reads on every draw, even when onDrop installs the
        // drawable without a prior onDragEnter.
        final Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.all_apps_icon_fg_default);
        mTrashItem = new TrashItemDrawable();
        mTrashItem.beginTrashAnim(bm);
    }

    public void setDragContoller(DragController dragController) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        trace("acceptDrop");

        // Accepts an app, or a group page only while it is editable; any other payload, including
        // null, is refused.
        if ( dragInfo instanceof AppInfo
                || (dragInfo instanceof AppPageState && ((AppPageState)dragInfo).isEditable() )) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        trace("estimateDropLocation");
        // Returns null, so no estimated drop rectangle is offered.
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        trace("onDragEnter");

        // Uses the same test as acceptDrop, so the trash look appears only for payloads the bin
        // would accept.
        if ( dragInfo instanceof AppInfo
                || (dragInfo instanceof AppPageState && ((AppPageState)dragInfo).isEditable() )) {
            final Bitmap bm = dragView.getContentBitmap();
            // Restarting here resets the animation clock and rebuilds the texture coordinates for
            // the dragged bitmap's own size.
            mTrashItem.beginTrashAnim(bm);
            // Alpha 100 of 255 draws the warped icon at roughly 39% opacity.
            mTrashItem.setAlpha(100);
            dragView.setDrawable(mTrashItem);
            dragView.setPaint(mWasteBinPaint);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        trace("onDragExit");

        // Clearing both restores the drag view's own look when the item leaves without being
        // dropped.
        dragView.setPaint(null);
        dragView.setDrawable(null);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    /**
     * dragInfo is final so the dialog's click listener can cast it again when the user confirms,
     * after onDrop has already returned.
     */
    @Override
    public void onDrop(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, final Object dragInfo) {

        // The trash drawable and tint are reinstalled on drop so the drag view keeps the trashed
        // look while the delete is carried out.
        dragView.setDrawable(mTrashItem);
        dragView.setPaint(mWasteBinPaint);

        trace("onDrop");

        // Play custom ui sound
        final KiteApp appContext = ((KiteApp)getContext().getApplicationContext());
        // The sound plays for every drop, before the payload type is examined.
        final boolean enableSound = appContext.isSoundEffectEnabled();
        if(enableSound == true) {
            SoundPlayer.getInstance().play(getContext(), R.raw.trash_sound);
        }

        if (dragInfo instanceof AppInfo) {
            AppInfo appInfo = (AppInfo)dragInfo;

            if ( appInfo != null ) {
                // The currently selected page, not the drag source, decides between removing the
                // app from a group and uninstalling it.
                final AppPageState pageState = AllAppsState.getInstance().getSelectedPage();

                if (pageState.isEditable()) {
                    // Deleting from App Editor mode
                    pageState.removeApp( appInfo );
                } else {
                    // Show user the standard uninstall dialog
                    String packageName = appInfo.getComponent().getPackageName();

                    // Uninstall the Application
                    Uri packageUri = Uri.fromParts("package", packageName, null);
                    // A URI of the form package:<package name> with ACTION_DELETE opens the
                    // platform uninstall confirmation; nothing is removed by this view itself.
                    Intent UninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    getContext().startActivity(UninstallIntent);
                }
            }

        } else if ( dragInfo instanceof AppPageState ) {
            final AppPageState pageState = (AppPageState)dragInfo;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The message places the page title between two string resources, and the page is
            // deleted only when the positive button is pressed.
            builder.setMessage(getResources().getString(R.string.alert_dialog_delete_group_msg1) +
                    pageState.getTitle() +
                    getResources().getString(R.string.alert_dialog_delete_group_msg2))
                    .setCancelable(true)
                    .setPositiveButton(R.string.alert_dialog_delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final AppPageState pageState = (AppPageState)dragInfo;
                                    AllAppsState.getInstance().deletePage(pageState);
                                }
                            })
                            .setNegativeButton(R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel closes the dialog and leaves the page in place.
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void trace(String message) {
        // Prefixing the hash code tells apart the log lines of several bin views.
        Log.d(LOG_TAG, "[" + hashCode() + "] " + message);
    }

    /**
     * Maps a bitmap onto a triangle mesh and moves the mesh vertices on each draw. Texture
     * coordinates stay at the resting shape, so the image stretches as the vertices move.
     */
    static class TrashItemDrawable extends Drawable {
        private final Paint mPaint = new Paint(); // Paint for trash icon
        /**
         * Only the first 46 floats, 23 (x, y) pairs, are written; the remaining entries stay zero
         * and are never drawn.
         */
        private final float[] mVerts = new float[1024]; // Vertices for trash icon
        private final float[] mTexs = new float[1024]; // Textures for trash icon
        private Bitmap mBitmapTrashedIcon;
        private double mTimeAnimStart;
        private final Matrix mMatrix = new Matrix();
        private boolean mAnimating;
        /**
         * Duration in milliseconds, compared against differences of System.currentTimeMillis.
         */
        private final double TRASH_ITEM_ANIM_LENGTH = 400.0;
        private final float SCALE_B = 1.0f;
        /**
         * Final scale factor of 0.7: the icon shrinks from 1.0 to 0.7 about its center.
         */
        private final float SCALE_A = 1.0f - 0.3f;
        private AccelerateDecelerateInterpolator mInterpolator;

        /**
         * Each of the two possible states of the vertex: the default state(B),
         * and the state when the icon is trashed(A)
         */
        private final static int s_verticesB_length = 23;
        /**
         * Coordinates are fractions of the bitmap width and height. Index i here pairs with index
         * i in s_verticesA and is the number used in s_triangles.
         */
        private final static float[][] s_verticesB = {
        // Default icon
            { 0.00f, 0.00f },
            { 0.00f, 0.44f },
            { 0.00f, 0.96f },
            { 0.12f, 0.24f },
            { 0.16f, 0.36f },
            { 0.20f, 0.00f },
            { 0.20f, 0.20f },
            { 0.28f, 0.68f },
            { 0.32f, 0.00f },
            { 0.44f, 0.12f },
            { 0.44f, 0.40f },
            { 0.44f, 0.96f },
            { 0.52f, 0.64f },
            { 0.52f, 0.84f }, 
            { 0.56f, 0.28f },
            { 0.68f, 0.00f },
            { 0.76f, 0.52f },
            { 0.84f, 0.76f },
            { 0.88f, 0.52f },
            { 0.96f, 0.00f },
            { 0.96f, 0.28f },
            { 0.96f, 0.52f },
            { 0.96f, 0.96f },
        };
        
        /**
         * The finish state of the trash icon, and it's length is the same as
         * the default state
         */
        private final static int s_verticesA_length = 23;
        /**
         * Some points lie outside 0..1, such as -0.04 and 1.08, so the warped shape can extend
         * past the bitmap bounds.
         */
        private final static float[][] s_verticesA = {
            // Trashed icon
            {-0.04f, 0.32f },
            { 0.04f, 0.60f },
            { 0.20f, 1.04f },
            { 0.10f, 0.40f },
            { 0.18f, 0.48f }, 
            { 0.08f, 0.20f },
            { 0.16f, 0.36f },
            { 0.36f, 0.74f },
            { 0.14f, 0.24f },
            { 0.28f, 0.24f },
            { 0.40f, 0.44f },
            { 0.60f, 0.92f },
            { 0.48f, 0.64f }, 
            { 0.64f, 0.84f },
            { 0.48f, 0.36f },
            { 0.44f, 0.12f },
            { 0.72f, 0.52f },
            { 0.88f, 0.68f },
            { 0.80f, 0.44f },
            { 0.66f, 0.00f },
            { 0.78f, 0.20f },
            { 0.84f, 0.46f },
            { 1.08f, 0.80f },
        };
        
        /**
         * 33 triangles, 99 indices into the 23 vertices, tiling the resting shape; the same
         * triangles are reused while the vertices move.
         */
        private static final short[] s_triangles = {
            0, 1, 3,
            0, 3, 5,
            5, 3, 6,
            3, 4, 6,
            3, 1, 4,
            4, 1, 7,
            1, 2, 7,
            5, 6, 8,
            8, 6, 9,
            9, 6, 14,
            6, 10, 14,
            6, 4, 10,
            4, 7, 10,
            10, 7, 12,
            12, 7, 13,
            7, 11, 13,
            7, 2, 11,
            8, 9, 15,
            15, 9, 14,
            15, 14, 16,
            10, 12, 14,
            14, 12, 16,
            16, 12, 17,
            17, 12, 22,
            12, 13, 22,
            13, 11, 22,
            19, 15, 20,
            15, 16, 20,
            20, 16, 18,
            20, 18, 21,
            16, 17, 18,
            18, 17, 21,
            21, 17, 22
        };

        TrashItemDrawable() {
            mInterpolator = new AccelerateDecelerateInterpolator();
        }

        /**
         * Stores the pair interleaved: vertex 5 goes to array[10] and array[11].
         */
        private static void setXY(float[] array, int index, float x, float y) {
            array[index * 2 + 0] = x;
            array[index * 2 + 1] = y;
        }

        /**
         * Reflects the result of the most recent draw, which turns false once the 400 ms have
         * elapsed.
         */
        public boolean isAnimating() {
            return mAnimating;
        }

        /**
         * Must run before the first draw, since updateTrashAnimData reads mBitmapTrashedIcon's
         * size. It resets the start time, so calling it again restarts the animation from the
         * resting shape.
         */
        private void beginTrashAnim(final Bitmap bm) {
            mTimeAnimStart = System.currentTimeMillis();
            mBitmapTrashedIcon = bm;

            final Shader s = new BitmapShader(bm,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            mPaint.setShader(s);

            final float w = bm.getWidth();
            final float h = bm.getHeight();

            //
            // Initialize the texture coordinates from the "Start" position of the vertex model
            //
            final float[][] vertUntransformed = s_verticesB;

            final int len = s_verticesB_length;
            // For a 100×100 bitmap, vertex 7 at (0.28, 0.68) gets texture point (28, 68).
            for (int i = 0; i < len; i++) {
                // The vertex model is a percentile based representation
                // so we just multiply up to get the full vertex modelled
                // on the actual icon size
                float xo = vertUntransformed[i][0] * w;
                float yo = vertUntransformed[i][1] * h;
                setXY(mTexs, i, xo, yo);
            }
        }

        /**
         * Returns whether the animation is still running, and also refreshes mMatrix and the first
         * 46 entries of mVerts.
         */
        private boolean updateTrashAnimData() {
            
            // Non-Linear time position 't'
            double t = (System.currentTimeMillis() - mTimeAnimStart)
                    / TRASH_ITEM_ANIM_LENGTH;

            final boolean animating;

            // Check for animation complete state
            if (t > 1.0) {
                // Past the end, t is pinned at 1 without the interpolator, which would also return
                // 1 there, so the last frame matches.
                t = 1.0;
                animating = false; // return false to stop further re-draws
            } else {
                t = (double) mInterpolator.getInterpolation((float) t);
                animating = true; // return true to continue animating
            }

            final Bitmap bm = mBitmapTrashedIcon;
            final float w = bm.getWidth();
            final float h = bm.getHeight();
            // scale = 1 + (0.7 - 1.0)·t, giving 1.0 at t = 0, 0.85 at t = 0.5 and 0.7 at t = 1.
            final float scale = (float) (1.0 + (SCALE_A - SCALE_B) * t);
            
            mMatrix.reset();
            // The three pre-operations compose translate(w/2, h/2)·scale·translate(-w/2, -h/2), so
            // scaling is centered on the bitmap's middle rather than its top-left corner.
            mMatrix.preTranslate(w / 2, h / 2);
            mMatrix.preScale(scale, scale);
            mMatrix.preTranslate(-w / 2, -h / 2);

            // Calculate the interpolation between these two vertices each
            // of which is in a percentage position in a virtual square
            // 'icon'
            //
            final float[][] vertUntransformed = s_verticesB;
            final float[][] vertTransformed = s_verticesA;

            final int len = s_verticesB_length;
            for (int i = 0; i < len; i++) {
                // Absolute start position
                final double x1 = vertUntransformed[i][0] * w;
                final double y1 = vertUntransformed[i][1] * h;
                // Absolute end position
                final double x2 = vertTransformed[i][0] * w;
                final double y2 = vertTransformed[i][1] * h;
                // Absolute 'move' taking place on each vertex over time,
                // extrapolated beyond the end position
                final double EXTRA_POLATE = 1.2;
                // At t = 1 each vertex travels 1.2 times the B-to-A distance. For a 100×100
                // bitmap, vertex 0 moves from (0, 0) to (-4.8, 38.4), stored as (-4, 38) because
                // the int cast truncates toward zero.
                final double x = x1 + (x2 - x1) * t * EXTRA_POLATE;
                final double y = y1 + (y2 - y1) * t * EXTRA_POLATE;
                setXY(mVerts, i, (int) x, (int) y);
            }
            return animating;
        }

        public Matrix getMatrix() {
            return mMatrix;
        }

        @Override
        public void draw(Canvas canvas) {
            // Progress depends on wall-clock time, so it advances only as often as draw is called;
            // mAnimating records whether more frames are needed.
            mAnimating = updateTrashAnimData();
            
            canvas.save();
            // The center-scaling matrix applies on top of the per-vertex warp.
            canvas.concat(mMatrix);

            // drawVertices counts array values, not points: 23 vertices × 2 coordinates = 46.
            final int vertexCount = 46;
            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, vertexCount, mVerts, 0,
                    mTexs, 0, null, 0, s_triangles, 0, s_triangles.length,
                    mPaint);
            
            canvas.restore();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter both go to the mesh paint; onDragEnter sets alpha 100 through
            // here.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }
}
