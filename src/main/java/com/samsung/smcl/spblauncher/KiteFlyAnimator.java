/*
 * Draws a bitmap as a textured, lit grid mesh in OpenGL ES 1.0 that curls, rotates and slides as
 * time runs from 0 to 1, either FORWARD (settling into place) or BACKWARD (leaving). Call
 * setBitmap, setDirection and setRandomizer before init. init uploads the bitmap as a texture,
 * builds a flat mesh, sets lighting and projection, and derives yaw, curl axes and slide direction
 * from the randomizer. Each draw rebuilds the curled mesh from the flat one in updateVertexArray,
 * then translates, rotates and draws one triangle strip per grid column. Static fields remember
 * the last animator initialized on a GL object so init can free its texture first.
 */
package com.samsung.smcl.spblauncher;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class KiteFlyAnimator implements GLAnimationView.Animator {

	private boolean m_initialized = false;
	
	private static final float PI = (float) Math.PI;
	/**
	 * Bend directions are unit vectors, (1,2)/√5 forward and (-2,1)/√5 backward, since 1²+2²=5;
	 * the two are perpendicular.
	 */
	private static final float X_BEND_DIR_FORWARD = 1/FloatMath.sqrt(5.0f);
	private static final float Y_BEND_DIR_FORWARD = 2/FloatMath.sqrt(5.0f);
	private static final float X_BEND_DIR_BACKWARD = -2/FloatMath.sqrt(5.0f);
	private static final float Y_BEND_DIR_BACKWARD = 1/FloatMath.sqrt(5.0f);
	private static final float TOP_BEND_DIST_FORWARD = 0.5f * Y_BEND_DIR_FORWARD;
	private static final float TOP_BEND_DIST_BACKWARD = 1f * Y_BEND_DIR_BACKWARD;
	private static final float BOTTOM_BEND_DIST_FORWARD = 0.35f * Y_BEND_DIR_FORWARD;
	private static final float BOTTOM_BEND_DIST_BACKWARD = 0f * Y_BEND_DIR_BACKWARD;

	private static final float TOP_BEND_MIN_RAD_FORWARD = 0.08f;
	private static final float TOP_BEND_MIN_RAD_BACKWARD = 0.1f;
	private static final float BOTTOM_BEND_MIN_RAD_FORWARD = 0.08f;
	private static final float BOTTOM_BEND_MIN_RAD_BACKWARD = 0.3f;
	
	private static final float YAW_MAX_ANG_FORWARD = -0.25f * PI;
	private static final float PITCH_MAX_ANG_FORWARD = -0.7f;
	private static final float ROLL_MAX_ANG_FORWARD = 0.0f;
	private static final float YAW_MAX_ANG_BACKWARD = -0.25f * PI;
	private static final float PITCH_MAX_ANG_BACKWARD = -0.7f;
	private static final float ROLL_MAX_ANG_BACKWARD = 0.5f;

	private static final float NO_TRANSL_TIME_FORWARD = 0.0f;
	private static final float BOUNCE_TIME = 0.4f;
	private static final float BOUNCE_DIST = 0.15f;
	private static final float NO_TRANSL_TIME_BACKWARD = 0.3f;
	private static final float TRANSL_MAX_ANG = 0.25f * PI;
	
	private static final float VIEW_DIST = 2.0f;

	private static final float VIEW_DIST_NEAR_FACTOR = 0.1f;
	private static final float VIEW_DIST_FAR_FACTOR = 2.0f;

	/**
	 * 60 indices per strip are 30 vertex pairs, so the grid is 30 rows by 20 columns: 600 vertices
	 * and 19×60 = 1140 indices, which fits in unsigned shorts.
	 */
	private static final int STRIP_SIZE = 60;
	private static final int STRIP_COUNT = 19;
	private static final int Y_VERTEX_COUNT = STRIP_SIZE / 2;
	private static final int X_VERTEX_COUNT = STRIP_COUNT + 1;
	private static final int VERTEX_COUNT = X_VERTEX_COUNT * Y_VERTEX_COUNT;
	private static final int INDEX_COUNT = STRIP_COUNT * STRIP_SIZE;
	/**
	 * The randomizer is reduced modulo 4 and scaled to 0, 1/3, 2/3 or 1.
	 */
	private static final int RANDOM_STEPS = 4;

	public static enum Direction { FORWARD, BACKWARD } ;

	private Direction mDirection = Direction.FORWARD;
	
	// animation parameters
	private int mRandVal;
	/**
	 * Set by init from the randomizer; the yaw reached at the extreme of the animation.
	 */
	private float mYawMaxAng;
	/**
	 * Unit slide direction (sin, cos) of the translation angle; the default is straight up.
	 */
	private float mXTranslDir = 0.0f;
	private float mYTranslDir = 1.0f;
	/**
	 * Distances along the bend direction beyond which (top) or below which (bottom) vertices are
	 * curled.
	 */
	private float mTopAxisDist, mBottomAxisDist;

	
	/**
	 * Static buffers hold the flat mesh and are only read after creation; the Anim buffers are
	 * rewritten every frame with the curled mesh.
	 */
	private FloatBuffer mStaticVertBuffer;
	private FloatBuffer mStaticNormBuffer;
	private FloatBuffer mAnimVertBuffer;
	private FloatBuffer mAnimNormBuffer;
	private FloatBuffer mTexCoordBuffer;
	private ShortBuffer mIdxBuffer;
	/**
	 * Power-of-two texture size, at least the bitmap size.
	 */
	private int mTexWidth, mTexHeight;
	/**
	 * Mesh width when its height is 1, i.e. the bitmap's aspect ratio.
	 */
	private float mXMax;
	private Bitmap mBmp;

	private int[] m_texIds;
	static GL10 s_gl;
	static KiteFlyAnimator s_last_initialized_animator;
	
	
	public void setBitmap(Bitmap bmp) {
		mBmp = bmp;
	}
	
	public void setDirection(Direction dir) {
		mDirection = dir;
	}
	
	public void setRandomizer(int rand) {
		mRandVal = rand;
	}

	@Override
	public void init(GL10 gl, int width, int height) {

		// On the same GL object, the previous animator's texture is freed here, since it may not
		// have run cleanup itself.
		if (s_gl == gl) {
			// re-surface case!
			// last initialized animator can rely on the previous gl objects...
			// ... so we should cleanup the gl objects before creating new ones
			if (s_last_initialized_animator != this && s_last_initialized_animator != null) {
				// need to clean the animator that was initialized before
				// (with the same GL context) and didn't fill the following cleanup()
				s_last_initialized_animator.cleanup(s_gl);
			}
		}
		s_last_initialized_animator = this;
		s_gl = gl;

		// createTexture must run first because createVertexArray divides by mTexWidth and
		// mTexHeight to get texture coordinates.
		createTexture(gl);
		createVertexArray();

		// Vertex and normal pointers are replaced on every draw by updateVertexArray; only the
		// texture coordinate pointer stays as set here.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mStaticVertBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, mStaticNormBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[] {0.3f, 0.3f, 0.3f, 1.0f}, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0);
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, new float[] {0.0f, 0.0f, 0.0f, 1.0f}, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0);
		// A w of 0 makes this a directional light.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] {0.0f, -0.25f, VIEW_DIST, 0.0f}, 0);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		

		// glFrustumf's near distance is VIEW_DIST×0.1 = 0.2, so at the mesh plane (distance 2) the
		// visible half-height is 0.05×2/0.2 = 0.5 and the unit-high mesh fills the view
		// vertically; far is 4.
		final float nearPlane = 0.05f;
		final float farPlane = VIEW_DIST*VIEW_DIST_FAR_FACTOR;
		float aspect_ratio = (float)width/(float)height;

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-nearPlane*aspect_ratio, nearPlane*aspect_ratio, -nearPlane, nearPlane, VIEW_DIST*VIEW_DIST_NEAR_FACTOR, farPlane);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -VIEW_DIST);

		// Example: mRandVal 6 → 6 % 4 = 2 → realignedRand 2/3.
		int mod_steps = mRandVal % RANDOM_STEPS;
		float realignedRand = (float) mod_steps / (float) (RANDOM_STEPS - 1) ;
		if (mDirection == Direction.FORWARD) {
			mYawMaxAng = YAW_MAX_ANG_FORWARD * realignedRand;
			// X_BEND_DIR_FORWARD is positive, so the top axis starts at the projection of the
			// top-right corner (mXMax, 1), the largest distance on the mesh; the bottom axis
			// starts at 0, the smallest.
			if (X_BEND_DIR_FORWARD > 0) {
				mTopAxisDist = mXMax * X_BEND_DIR_FORWARD + Y_BEND_DIR_FORWARD;
				mBottomAxisDist = 0f;
			}
			else {
				mTopAxisDist = Y_BEND_DIR_FORWARD;
				mBottomAxisDist = mXMax * X_BEND_DIR_FORWARD;
			}
			
			mTopAxisDist -= TOP_BEND_DIST_FORWARD; 
			// With realignedRand 0 the bottom axis stays at 0 and, since all forward distances are
			// ≥ 0, no vertex curls at the bottom.
			if (realignedRand > 0)
					mBottomAxisDist += BOTTOM_BEND_DIST_FORWARD;
		}
		else {
			mYawMaxAng = YAW_MAX_ANG_BACKWARD * realignedRand;
			if (X_BEND_DIR_BACKWARD > 0) {
				mTopAxisDist = mXMax * X_BEND_DIR_BACKWARD + Y_BEND_DIR_BACKWARD;
				mBottomAxisDist = 0f;
			}
			else {
				// X_BEND_DIR_BACKWARD is negative, so the extremes are the top-left corner (0,1)
				// and the bottom-right corner (mXMax,0).
				mTopAxisDist = Y_BEND_DIR_BACKWARD;
				mBottomAxisDist = mXMax * X_BEND_DIR_BACKWARD;
			}
			
			mTopAxisDist -= TOP_BEND_DIST_BACKWARD; 
			mBottomAxisDist += BOTTOM_BEND_DIST_BACKWARD;
		}
		
		// The slide direction tilts from straight up (rand 0) to 45° (rand 1, direction ≈ (0.707,
		// 0.707)).
		float translationAngle = realignedRand * TRANSL_MAX_ANG;
		mXTranslDir = FloatMath.sin(translationAngle);
		mYTranslDir = FloatMath.cos(translationAngle);
		
		m_initialized = true;

	}
	
	
	@Override
	public boolean isInitialized() {
		return m_initialized;
	}
	

	
	@Override
	public void draw(GL10 gl, float time) {

		// Runs first so the vertex and normal pointers are set before glDrawElements.
		updateVertexArray(gl, time);
		
		float pitchAng, rollAng, yawAng;
		float xTrans, yTrans;
		
		if (mDirection == Direction.FORWARD) {
			// Forward angles shrink from full at time 0 to zero at time 1; backward angles grow
			// from zero to full.
			pitchAng = PITCH_MAX_ANG_FORWARD * (1f-time);
			rollAng = ROLL_MAX_ANG_FORWARD * (1f-time);
			yawAng = mYawMaxAng * (1f-time);
			if (time > 1f) {
				xTrans = (float) 0;
				yTrans = (float) 0;
			}
			else if (time > 1.0f - BOUNCE_TIME) {
				float timeBounce = time - 1f + NO_TRANSL_TIME_FORWARD;
				float bounceLinRatio = timeBounce/BOUNCE_TIME + 1f;
				xTrans = (float) 0;
				yTrans = BOUNCE_DIST*(0.5f*FloatMath.cos(PI*bounceLinRatio) + 0.5f); 
			}
			else {
				float transRatio = 1f + FloatMath.cos(PI*time/(1f - BOUNCE_TIME - NO_TRANSL_TIME_FORWARD)); // goes from 2 at time 0 down to 0 when the bounce starts
				// Straight up at time 0: yTrans = 0.15 − 0.575×2 = −1.0, one mesh height below; at
				// time 0.6 it reaches 0.15, matching the bounce start.
				xTrans = -((0.5f+0.5f*BOUNCE_DIST)*transRatio) * mXTranslDir;
				yTrans = BOUNCE_DIST - ((0.5f+0.5f*BOUNCE_DIST)*transRatio) * mYTranslDir;
			}
		}
		else {
			pitchAng = PITCH_MAX_ANG_BACKWARD * time;
			rollAng = ROLL_MAX_ANG_BACKWARD * time;
			yawAng = mYawMaxAng * time;
			// The first 0.3 of the backward run only curls and rotates in place.
			if (time < NO_TRANSL_TIME_BACKWARD) {
				xTrans = 0;
				yTrans = 0;
			}
			else {
				float transRatio = (time-NO_TRANSL_TIME_BACKWARD)/(1f - NO_TRANSL_TIME_BACKWARD);
				// Eases the slide from 0 to 1 unit along the slide direction by time 1.
				transRatio = 1f - FloatMath.cos(PI*0.5f*transRatio); 
				xTrans =  transRatio * mXTranslDir;
				yTrans =  transRatio * mYTranslDir;
			}			
		}
		
		gl.glPushMatrix();

		gl.glTranslatef(xTrans, yTrans, 0f);
		
		// glRotatef takes degrees; the fixed-function stack applies pitch, then roll, then yaw to
		// the vertices.
		if (yawAng != 0f)
			gl.glRotatef(yawAng * (180.0f / PI), 0, 0, 1);
		if (rollAng != 0f)
			gl.glRotatef(rollAng * (180.0f / PI), 0, 1, 0);
		if (pitchAng != 0f)
			gl.glRotatef(pitchAng * (180.0f / PI), 1, 0, 0);
		
		// Centres the mesh (x 0..mXMax, y 0..1) on the origin so it rotates about its middle.
		gl.glTranslatef(-mXMax*0.5f, -0.5f, 0f);
		for (int iStrip = 0; iStrip < STRIP_COUNT; ++iStrip) {
			// glDrawElements reads from the buffer's current position, so each strip starts at its
			// own 60-index offset.
			mIdxBuffer.position(iStrip * STRIP_SIZE);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, STRIP_SIZE, GL10.GL_UNSIGNED_SHORT, mIdxBuffer);
		}

		gl.glPopMatrix();

	}

	@Override
	public void cleanup(GL10 gl) {
		destroyTexture(gl);
		// Cleared only if this animator was last, so a newer animator is still cleaned by init.
		if (s_last_initialized_animator == this)
			s_last_initialized_animator = null;
	}
	
	private void createVertexArray() {
		// 4 bytes per float, 3 floats per vertex; native-order direct buffers are what GL reads.
		ByteBuffer bbtmp = ByteBuffer.allocateDirect(VERTEX_COUNT * 4 * 3);
		bbtmp.order(ByteOrder.nativeOrder());
		mStaticVertBuffer = bbtmp.asFloatBuffer();

		bbtmp = ByteBuffer.allocateDirect(VERTEX_COUNT * 4 * 3);
		bbtmp.order(ByteOrder.nativeOrder());
		mStaticNormBuffer = bbtmp.asFloatBuffer();
		
		bbtmp = ByteBuffer.allocateDirect(VERTEX_COUNT * 4 * 2);
		bbtmp.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = bbtmp.asFloatBuffer();

		bbtmp = ByteBuffer.allocateDirect(INDEX_COUNT * 2);
		bbtmp.order(ByteOrder.nativeOrder());
		mIdxBuffer = bbtmp.asShortBuffer();

		// mBmp must be set by now.
		mXMax = (float)mBmp.getWidth() / (float)mBmp.getHeight();
		// The bitmap fills only part of the padded texture, e.g. 300 px in 512 gives 0.586.
		float xTexMax = (float)mBmp.getWidth() / (float)mTexWidth;
		float yTexMax = (float)mBmp.getHeight() / (float)mTexHeight;
		float xInc = mXMax / (float) (X_VERTEX_COUNT - 1);
		float yInc = 1 / (float) (Y_VERTEX_COUNT - 1);
		float xTexInc = xTexMax / (float) (X_VERTEX_COUNT - 1);
		float yTexInc = yTexMax / (float) (Y_VERTEX_COUNT - 1);
		float xc = 0, yc;
		float xt = 0, yt;
		// Vertices are stored column by column, bottom to top, so vertex (ix, iy) is at ix×30+iy;
		// yt falls from yTexMax because bitmap row 0 is the top.
		for (int ix = 0; ix < X_VERTEX_COUNT; ++ix) {
			yc = 0f;
			yt = yTexMax;

			for (int iy = 0; iy < Y_VERTEX_COUNT; ++iy) {
				mStaticVertBuffer.put(xc);
				mStaticVertBuffer.put(yc);
				mStaticVertBuffer.put(0); // z value
				mStaticNormBuffer.put(0);
				mStaticNormBuffer.put(0);
				mStaticNormBuffer.put(1);
				mTexCoordBuffer.put(xt);
				mTexCoordBuffer.put(yt);
				yc += yInc;
				yt -= yTexInc;
			}
			xc += xInc;
			xt += xTexInc;
		}
		int idx = 0;
		// Each strip zigzags between column ix and column ix+1 at the same row: 0, 30, 1, 31, …
		// for the first.
		for (int ix = 0; ix < STRIP_COUNT; ++ix) {
			for (int iy = 0; iy < Y_VERTEX_COUNT; ++iy) {
				mIdxBuffer.put((short)idx);
				mIdxBuffer.put((short)(idx + Y_VERTEX_COUNT));
				++idx;
			}
		}
		// Rewound so GL and updateVertexArray read from the start.
		mStaticVertBuffer.position(0);
		mStaticNormBuffer.position(0);
		mTexCoordBuffer.position(0);
		mIdxBuffer.position(0);

		bbtmp = ByteBuffer.allocateDirect(VERTEX_COUNT * 4 * 3);
		bbtmp.order(ByteOrder.nativeOrder());
		mAnimVertBuffer = bbtmp.asFloatBuffer();

		bbtmp = ByteBuffer.allocateDirect(VERTEX_COUNT * 4 * 3);
		bbtmp.order(ByteOrder.nativeOrder());
		mAnimNormBuffer = bbtmp.asFloatBuffer();

	}

	// re-calculates the vertex buffer and normal buffer for the current time
	private void updateVertexArray(GL10 gl, float time) {
		float xBendDir, yBendDir;
		float bendRad;
		float topBendRad, bottomBendRad;
		if (mDirection == Direction.FORWARD) {
			xBendDir = X_BEND_DIR_FORWARD;
			yBendDir = Y_BEND_DIR_FORWARD;
			// The curl radius is the minimum radius divided by bendRad: smallest at full bend and
			// growing towards flat as bendRad nears 0.
			bendRad = 1f - time;
			topBendRad = TOP_BEND_MIN_RAD_FORWARD / bendRad;
			bottomBendRad = BOTTOM_BEND_MIN_RAD_FORWARD / bendRad;
		}
		else {
			xBendDir = X_BEND_DIR_BACKWARD;
			yBendDir = Y_BEND_DIR_BACKWARD;
			bendRad = time;
			topBendRad = TOP_BEND_MIN_RAD_BACKWARD / bendRad;
			bottomBendRad = BOTTOM_BEND_MIN_RAD_BACKWARD / bendRad;
		}
		// Forward time ≥ 1 or backward time ≤ 0 shows the flat mesh.
		if (bendRad <= 0f) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mStaticVertBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, mStaticNormBuffer);
		}
		else {
			float topInvRad = 1f / topBendRad;
			float bottomInvRad = 1f / bottomBendRad;
			// Reads the static buffer relatively from position 0, which the rewind below restores
			// each frame.
			for (int iVert = 0; iVert < VERTEX_COUNT; ++iVert) {
				float xc = mStaticVertBuffer.get();
				float yc = mStaticVertBuffer.get();
				mStaticVertBuffer.get(); // skip the z
				// Projection of the vertex onto the bend direction.
				float dist = xc * xBendDir + yc * yBendDir;

				// should be bent by the mTopAxis:
				if (dist > mTopAxisDist) {
					dist -= mTopAxisDist;
					float angle = dist * topInvRad;
					float cosAng = FloatMath.cos (angle);
					float sinAng = FloatMath.sin (angle);
					xc = xc + xBendDir*(topBendRad * sinAng - dist);
					yc = yc + yBendDir*(topBendRad * sinAng - dist);
					float zc = topBendRad * (1f-cosAng);
					mAnimVertBuffer.put(xc);
					mAnimVertBuffer.put(yc);
					mAnimVertBuffer.put(zc);
					mAnimNormBuffer.put(-sinAng * xBendDir);
					mAnimNormBuffer.put(-sinAng * yBendDir);
					mAnimNormBuffer.put(cosAng);
				}
				// should be bent by the mBottomAxis:
				else if (dist < mBottomAxisDist) {
					dist -= mBottomAxisDist;
					float angle = dist * bottomInvRad;
					float cosAng = FloatMath.cos (angle);
					float sinAng = FloatMath.sin (angle);
					xc = xc + xBendDir*(bottomBendRad * sinAng - dist);
					yc = yc + yBendDir*(bottomBendRad * sinAng - dist);
					float zc = bottomBendRad * (1f-cosAng);
					mAnimVertBuffer.put(xc);
					mAnimVertBuffer.put(yc);
					mAnimVertBuffer.put(zc);
					mAnimNormBuffer.put(-sinAng * xBendDir);
					mAnimNormBuffer.put(-sinAng * yBendDir);
					mAnimNormBuffer.put(cosAng);
				}
				// otherwise it should remain the same as the original
				else {
					mAnimVertBuffer.put(xc);
					mAnimVertBuffer.put(yc);
					mAnimVertBuffer.put(0);
					mAnimNormBuffer.put(0);
					mAnimNormBuffer.put(0);
					mAnimNormBuffer.put(1);
				}
			}
			// Without these rewinds the next frame's get and put calls would run past the buffer
			// ends.
			mStaticVertBuffer.position(0);
			mAnimVertBuffer.position(0);
			mAnimNormBuffer.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mAnimVertBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, mAnimNormBuffer);
		}
	}
	

	/**
	 * Smallest power of two ≥ x, e.g. 300 → 512; x ≤ 1 gives 1.
	 */
	private int roundToPowerOf2(int x) {
		int e = 1;
		while (e < x) {
			e *= 2;
		}
		return e;
	}
	
	private void createTexture(GL10 gl) {
		m_texIds = new int[1];
		
		
		gl.glGenTextures(1, m_texIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// A non-mipmap minifying filter lets the texture be used without mipmap levels.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				
		mTexWidth = roundToPowerOf2(mBmp.getWidth());
		mTexHeight = roundToPowerOf2(mBmp.getHeight());
		// Allocates the padded texture with no data, then copies the bitmap into its corner at
		// (0,0).
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(mBmp), mTexWidth, mTexHeight, 0, GLUtils.getInternalFormat(mBmp), GLUtils.getType(mBmp), null);
		
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, mBmp);
		
	}	

	private void destroyTexture(GL10 gl) {
		// Nulling the ids makes repeated cleanup calls do nothing.
		if (m_texIds != null) {
 			gl.glDeleteTextures(m_texIds.length, m_texIds, 0);
			m_texIds = null;
		}
	}


	
}
