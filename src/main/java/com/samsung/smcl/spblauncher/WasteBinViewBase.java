/*
 * Shows a dragged item crumpling into a waste bin. When an accepted drag enters, the drag view's
 * drawable becomes a TrashItemDrawable that mesh-warps the dragged bitmap, and its paint becomes
 * one that tints it with the delete color. TrashItemDrawable keeps a 23-vertex triangle mesh.
 * beginTrashAnim fixes the texture coordinates and the start time, and each draw recomputes the
 * vertex positions and a shrinking matrix from the elapsed time. Whether a drag is accepted is
 * decided by acceptDrop, which this abstract class does not define.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;

public abstract class WasteBinViewBase extends ImageView implements DropTarget {

    private static final String LOG_TAG = "KiteWasteBinView";

    /**
     * One instance serves every drag: each accepted onDragEnter restarts it with the new bitmap,
     * and onDrop hands the same instance to the drag view.
     */
    protected TrashItemDrawable mTrashItem;
    /**
     * SRC_ATOP keeps the source alpha, so the delete color lands only on non-transparent pixels of
     * whatever is drawn with this paint.
     */
    private Paint mWasteBinPaint;

    public WasteBinViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int srcColor = context.getResources().getColor(R.color.delete_color_filter);
        mWasteBinPaint = new Paint();
        mWasteBinPaint.setColorFilter(new PorterDuffColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP));
        // Priming the drawable with a resource bitmap gives it a bitmap, a shader and texture
        // coordinates before any drag, since updateTrashAnimData reads the bitmap's size on every
        // draw.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.all_apps_icon_fg_default);
        mTrashItem = new TrashItemDrawable();
        mTrashItem.beginTrashAnim(bm);
    }

    public void setDragContoller (DragController dragController) {
    }

    @Override
    protected void onDraw (Canvas canvas) {
        // Requesting layout and invalidating after every draw schedules another pass at once, so
        // the view keeps redrawing for as long as it is shown.
        super.onDraw(canvas);
        requestLayout();
        invalidate();
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        trace("estimateDropLocation");
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Restarting here makes each entry replay the 400 ms crumple from the undistorted mesh;
        // alpha 100 out of 255 leaves the item about 39% opaque.
        if (acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo)) {
            Bitmap bm = dragView.getContentBitmap();
            mTrashItem.beginTrashAnim(bm);
            mTrashItem.setAlpha(100);
            dragView.setDrawable(mTrashItem);
            dragView.setPaint(mWasteBinPaint);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        trace("onDragExit");
        // Both are reset to null, undoing the substitution made in onDragEnter whether or not that
        // drag was accepted.
        dragView.setPaint(null);
        dragView.setDrawable(null);
        invalidate();
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        requestLayout();
        invalidate();
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        trace("onDrop");
        // The animation is not restarted here, so the drop continues from whatever frame the
        // drawable has reached since onDragEnter.
        dragView.setDrawable(mTrashItem);
        dragView.setPaint(mWasteBinPaint);
    }

    protected void trace(String message) {
        // The hash code tells instances apart under the shared log tag.
        android.util.Log.d(LOG_TAG, "[" + this.hashCode() + "] " + message);
    }

    protected static class TrashItemDrawable extends Drawable {
        private final Paint mPaint = new Paint();
        /**
         * Both arrays hold x,y pairs, and the 23 mesh vertices fill entries 0 to 45.
         */
        private final float[] mVerts = new float[1024];
        private final float[] mTexs = new float[1024];
        private final Matrix mMatrix = new Matrix();
        /**
         * Wall-clock start of the animation in milliseconds, set by beginTrashAnim.
         */
        private double mTimeAnimStart;
        private Bitmap mBitmapTrashedIcon;
        /**
         * Result of the most recent draw: true while less than 400 ms have elapsed since
         * beginTrashAnim.
         */
        private boolean mAnimating;

        private final double TRASH_ITEM_ANIM_LENGTH = 400;
        /**
         * The matrix shrinks the mesh from this full size at the start (B) to 70% at the end (A).
         */
        private final float SCALE_B = 1.00f;
        private final float SCALE_A = 0.70f;

        // number of vertices in the arrays below; both arrays have the same
        // length.
        private static final int s_verticesA_length = 23;

        private static final int s_verticesB_length = 23;

        // indices into the vertex arrays below. three successive numbers
        // define a triangle here.
        private static final short[] s_triangles = {
                0, 1, 3, 0, 3, 5, 5, 3, 6, 3, 4, 6, 3, 1, 4, 4, 1, 7, 1, 2, 7, 5, 6, 8,
                8, 6, 9, 9, 6, 14, 6, 10, 14,
                6, 4, 10, 4, 7, 10, 10, 7, 12, 12, 7, 13,
                7, 11, 13, 7, 2, 11,
                8, 9, 15, 15, 9, 14,
                15, 14, 16, 10, 12, 14, 14, 12, 16, 16, 12, 17, 17, 12, 22, 12, 13, 22, 13, 11,
                22,
                19, 15, 20, 15, 16, 20, 20, 16, 18, 20, 18, 21, 16, 17, 18, 18, 17, 21, 21, 17, 22
        };

        // 'B' state is the undistorted start of the animation, also used as
        // texture coordinates. units are fractions of the bitmap size.
        private static final float[][] s_verticesB = {
                { 0f, 0f }, { 0f, 0.44f }, { 0f, 0.96f }, { .12f, .24f }, { .16f, .36f }, { .2f, 0f }, { .2f, .2f }, { .28f, .68f }, { .32f, 0f }, { .44f, .12f }, { .44f, .40f }, { .44f, .96f }, { .52f, .64f }, { .52f, .84f }, { .56f, .28f }, { .68f, 0f }, { .76f, .52f }, { .84f, .76f }, { .88f, .52f }, { .96f, 0f }, { .96f, .28f }, { .96f, .52f }, { .96f, .96f }
        };

        // state 'A' is the distorted target of the animation. units are
        // fractions of the bitmap size.
        private static final float[][] s_verticesA = {
                { -.04f, .32f }, { .04f, .60f }, { .20f, 1.04f }, { .10f, .4f }, { .18f, .48f }, { .08f, .20f }, { .16f, .36f }, { .36f, .74f }, { .14f, .24f }, { .28f, .24f }, { .40f, .44f }, { .60f, .92f }, { .48f, .64f }, { .64f, .84f }, { .48f, .36f }, { .44f, .12f }, { .72f, .52f }, { .88f, .68f }, { .80f, .44f }, { .66f, 0f }, { .78f, .20f }, { .84f, .46f }, { 1.08f, .80f }
        };

        public boolean isAnimating() {
            return mAnimating;
        }

        public void beginTrashAnim(Bitmap bm) {
            mTimeAnimStart = System.currentTimeMillis();
            mBitmapTrashedIcon = bm;

            // CLAMP on both axes repeats edge pixels for texture coordinates outside the bitmap,
            // but the state B fractions lie between 0 and 0.96, so every texture coordinate stays
            // inside.
            Shader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);

            float w = bm.getWidth();
            float h = bm.getHeight();

            // copy s_verticesB, scaled to the bitmap, to output (mTexs)
            final float[][] vertUntransformed = s_verticesB;
            int len = s_verticesB_length;
            for (int i = 0; i < len; ++i) {
                setXY(mTexs, i, vertUntransformed[i][0] * w, vertUntransformed[i][1] * h);
            }
        }

        private static void setXY(float[] array, int index, float x, float y) {
            array[index * 2 + 0] = x;
            array[index * 2 + 1] = y;
        }

        private AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

        private boolean updateTrashAnimData() {
            boolean animating;
            // Elapsed time as a fraction of 400 ms; for example, 200 ms gives 0.5, which the
            // accelerate-decelerate curve also maps to 0.5.
            double ratio = (System.currentTimeMillis() - mTimeAnimStart) / TRASH_ITEM_ANIM_LENGTH;

            // overshoot factor applied to the vertex interpolation
            final double EXTRA_POLATE = 1.2;

            // Past the end the ratio is pinned to 1, so the final frame is drawn and isAnimating
            // then reports false.
            if (ratio > 1.0) {
                ratio = 1.0;
                animating = false;
            } else {
                ratio = mInterpolator.getInterpolation((float) ratio);
                animating = true;
            }

            Bitmap bm = mBitmapTrashedIcon;
            float w = bm.getWidth();
            float h = bm.getHeight();

            // apply scaling transform around the bitmap center
            float scale2 = (float) (1 + (SCALE_A - SCALE_B) * ratio);
            mMatrix.reset();
            // The pre-calls compose right to left, so points are moved to put the center at the
            // origin, scaled, then moved back; with w = h = 100 at scale 0.7, the corner (100,
            // 100) lands at (85, 85).
            mMatrix.preTranslate(w / 2, h / 2);
            mMatrix.preScale(scale2, scale2);
            mMatrix.preTranslate(-w / 2, -h / 2);

            final float[][] vertUntransformed = s_verticesB;
            final float[][] vertTransformed = s_verticesA;

            int len = s_verticesB_length;
            for (int i = 0; i < len; ++i) {
                // get original coordinates
                double xB = vertUntransformed[i][0] * w;
                double yB = vertUntransformed[i][1] * h;

                // get destination coordinates
                double xA = vertTransformed[i][0] * w;
                double yA = vertTransformed[i][1] * h;

                // The 1.2 factor overshoots state A at the end: on a 100 by 100 bitmap, vertex 0
                // with B (0, 0) and A (-4, 32) ends at (-4.8, 38.4), stored as (-4, 38) because
                // the int cast truncates toward zero.
                double x = xB + (xA - xB) * ratio * EXTRA_POLATE;
                double y = yB + (yA - yB) * ratio * EXTRA_POLATE;
                setXY(mVerts, i, (int) x, (int) y);
            }

            return animating;
        }

        public Matrix getMatrix() {
            return mMatrix;
        }

        @Override
        public void draw(Canvas canvas) {
            // The frame is computed at the moment of drawing; nothing here invalidates, so further
            // frames appear only when the caller draws again.
            mAnimating = updateTrashAnimData();
            canvas.save();
            canvas.concat(mMatrix);

            // drawVertices counts floats rather than vertices: 23 vertices times two coordinates
            // gives 46.
            int vertexCount = 46;
            // With no colors and an index array, each triple in s_triangles is one textured
            // triangle; mTexs stays fixed while mVerts moves, which warps the bitmap.
            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, vertexCount, mVerts, 0, mTexs, 0, null, 0, s_triangles, 0, s_triangles.length, mPaint);

            canvas.restore();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter apply to the mesh paint that draws the shaded triangles.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }

}
