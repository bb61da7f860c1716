/*
 * Hosts OpenGL ES rendering on a SurfaceView through a dedicated thread that owns the EGL display,
 * context and window surface. Four status bits gate that thread: it starts when all four become
 * set and is joined as soon as any one is cleared. The surface callbacks, onResume/onPause and
 * startRenderer/stopRenderer set and clear those bits. The UI thread and the render thread share
 * one State object, whose lock and notify carry render requests, resizes, mode changes and the
 * finish request. The thread picks an EGL config from a ConfigSpec, then loops: it calls the
 * Renderer, swaps buffers, and can clear the screen after a frame.
 */
package com.samsung.smcl.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Callbacks made only on the render thread: onSurfaceCreated then onSurfaceChanged right after
     * EGL setup, onSurfaceChanged again when a pending resize is picked up, onDrawFrame once per
     * loop pass, and onDestroySurface while the context is still current during cleanup.
     */
    public interface Renderer { 
        public void onDestroySurface(GL10 gl);      
        public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig);
        public void onSurfaceChanged(GL10 gl, int width, int height);

        /**
         * Call to render the scene.
         * @param is_last_frame set element 0 to true to have the screen cleared after this frame
         * @return true if the buffers should be swapped
         */
        public boolean onDrawFrame(GL10 gl, boolean[] is_last_frame);
    }
  
    /**
     * Requested surface parameters read by setSurfaceFormat and initRenderer: glVers of 1 selects
     * OpenGL ES 1 and any other value ES 2, colorBits applies to each of red, green and blue, and
     * samples above 1 turns on multisampling.
     */
    public static class ConfigSpec {

        public ConfigSpec(int glVers, int colorBits, int alphaBits, int depthBits, int samples) {
            mGlVers = glVers;
            mColorBits = colorBits;
            mAlphaBits = alphaBits;
            mDepthBits = depthBits;
            mSamples = samples;
        }

        private final int mGlVers;
        private final int mColorBits;
        private final int mAlphaBits;
        private final int mDepthBits;
        private final int mSamples;

    }
    
    /**
     * Snapshot of one EGL config's attributes, read once at construction and used for the debug
     * dump and for ranking matches in initRenderer.
     */
    public static class ConfigDescr {
        
        public final int BUFFER_SIZE;
        public final int RED_SIZE;
        public final int GREEN_SIZE;
        public final int BLUE_SIZE;
        public final int ALPHA_SIZE;
        public final int CONFIG_CAVEAT;
        public final int CONFIG_ID;
        public final int DEPTH_SIZE;
        public final int LEVEL;
        public final int MAX_PBUFFER_WIDTH;
        public final int MAX_PBUFFER_HEIGHT;
        public final int MAX_PBUFFER_PIXELS;
        public final int NATIVE_RENDERABLE;
        public final int NATIVE_VISUAL_ID;
        public final int NATIVE_VISUAL_TYPE;        
        public final int RENDERABLE_TYPE;
        public final int SAMPLE_BUFFERS;
        public final int SAMPLES;        
        public final int STENCIL_SIZE;
        public final int SURFACE_TYPE;        
        public final int TRANSPARENT_TYPE;
        public final int TRANSPARENT_RED_VALUE;
        public final int TRANSPARENT_GREEN_VALUE;
        public final int TRANSPARENT_BLUE_VALUE;


        /**
         * Queries each attribute through one reused single-element array, copying val[0] into the
         * matching field after every call.
         */
        ConfigDescr(EGL10 egl, EGLDisplay display, EGLConfig config) {
            int[] val = new int[1];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_BUFFER_SIZE, val);
            BUFFER_SIZE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, val);
            RED_SIZE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, val);
            GREEN_SIZE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, val);
            BLUE_SIZE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, val);
            ALPHA_SIZE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_CONFIG_CAVEAT, val);
            CONFIG_CAVEAT = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_CONFIG_ID, val);
            CONFIG_ID = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, val);
            DEPTH_SIZE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_LEVEL, val);
            LEVEL = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, val);
            MAX_PBUFFER_WIDTH = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, val);
            MAX_PBUFFER_HEIGHT = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, val);
            MAX_PBUFFER_PIXELS = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_NATIVE_RENDERABLE, val);
            NATIVE_RENDERABLE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_NATIVE_VISUAL_ID, val);
            NATIVE_VISUAL_ID = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_NATIVE_VISUAL_TYPE, val);
            NATIVE_VISUAL_TYPE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, val);
            RENDERABLE_TYPE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_SAMPLE_BUFFERS, val);
            SAMPLE_BUFFERS = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_SAMPLES, val);
            SAMPLES = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, val);
            STENCIL_SIZE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_SURFACE_TYPE, val);
            SURFACE_TYPE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_TRANSPARENT_TYPE, val);
            TRANSPARENT_TYPE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_TRANSPARENT_RED_VALUE, val);
            TRANSPARENT_RED_VALUE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_TRANSPARENT_GREEN_VALUE, val);
            TRANSPARENT_GREEN_VALUE = val[0];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_TRANSPARENT_BLUE_VALUE, val);
            TRANSPARENT_BLUE_VALUE = val[0];
        }


        /**
         * Returns true when this config should replace cd2 as the choice. The tests run in order
         * and the first difference decides. A non-slow config beats a slow one, then fewer sample
         * buffers, fewer samples, smaller red, alpha, stencil and depth sizes, and a lower
         * NATIVE_RENDERABLE win. Last, a conformant config beats a non-conformant one. Configs
         * equal on all of these give false, so the caller keeps the earlier one. Example: this
         * SAMPLES 4 against cd2 SAMPLES 2, with equal caveat and sample buffers, gives false
         * before colour is compared.
         */
        boolean isBetterThan(ConfigDescr cd2) {
            boolean isBetter = true;
            if (CONFIG_CAVEAT != EGL10.EGL_SLOW_CONFIG && cd2.CONFIG_CAVEAT == EGL10.EGL_SLOW_CONFIG) {
                ;
            } else if (CONFIG_CAVEAT == EGL10.EGL_SLOW_CONFIG && cd2.CONFIG_CAVEAT != EGL10.EGL_SLOW_CONFIG) {
                isBetter = false;
            } else if (SAMPLE_BUFFERS < cd2.SAMPLE_BUFFERS) {
                ;
            } else if (SAMPLE_BUFFERS > cd2.SAMPLE_BUFFERS) {
                isBetter = false;
            } else if (SAMPLES < cd2.SAMPLES) {
              ;
            } else if (SAMPLES > cd2.SAMPLES) {
                isBetter = false;
            } else if (RED_SIZE < cd2.RED_SIZE) {
                ;
            } else if (RED_SIZE > cd2.RED_SIZE) {
                isBetter = false;
            } else if (ALPHA_SIZE < cd2.ALPHA_SIZE) {
                ;
            } else if (ALPHA_SIZE > cd2.ALPHA_SIZE) {
                isBetter = false;
            } else if (STENCIL_SIZE < cd2.STENCIL_SIZE) {
                ;
            } else if (STENCIL_SIZE > cd2.STENCIL_SIZE) {
                isBetter = false;
            } else if (DEPTH_SIZE < cd2.DEPTH_SIZE) {
                ;
            } else if (DEPTH_SIZE > cd2.DEPTH_SIZE) {
                isBetter = false;
            } else if (NATIVE_RENDERABLE < cd2.NATIVE_RENDERABLE) {
                ;
            } else if (NATIVE_RENDERABLE > cd2.NATIVE_RENDERABLE) {
                isBetter = false;
            } else if (CONFIG_CAVEAT != EGL10.EGL_NON_CONFORMANT_CONFIG && cd2.CONFIG_CAVEAT == EGL10.EGL_NON_CONFORMANT_CONFIG) {
                ;
            } else if (CONFIG_CAVEAT == EGL10.EGL_NON_CONFORMANT_CONFIG && cd2.CONFIG_CAVEAT != EGL10.EGL_NON_CONFORMANT_CONFIG) {
                isBetter = false;                
            } else {
                isBetter = false;
            }
            return isBetter;
        }        
        
        
    }
    



    /**
     * Both constructors register this view for its own surface callbacks, which drive the status
     * bits.
     */
    public GLView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public GLView(Context context, AttributeSet attr) {
        super(context, attr);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored for initRenderer, which builds the EGL window surface on this holder; mState must
        // already exist, so setRenderer has to come first.
        mState.mHolder = holder;
        setStatus(STATUS_SURFACE_CREATED_MASK);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        assert holder == mState.mHolder;
        // A zero or negative size clears the sized bit, which joins the render thread if it was
        // running, and zeroes the stored size.
        if (w <= 0 || h <= 0) {
            clearStatus(STATUS_SURFACE_SIZED_MASK);
            mState.mWidth = 0;
            mState.mHeight = 0;
        } else {
            // While the thread runs, the new size goes through notifyResize so the thread calls
            // onSurfaceChanged. Otherwise the size is stored and the sized bit set; this may start
            // the thread, and its initRenderer then passes this size to onSurfaceChanged.
            if (mStatus == STATUS_READY) {
                notifyResize(w, h);
            } else {
                mState.mWidth = w;
                mState.mHeight = h;
                setStatus(STATUS_SURFACE_SIZED_MASK);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        assert holder == mState.mHolder;
        // Clearing the created bit first stops and joins the render thread, so EGL teardown
        // finishes before the holder reference is dropped. The later clear of the sized bit then
        // finds the status no longer ready and stops nothing.
        clearStatus(STATUS_SURFACE_CREATED_MASK);
        mState.mHolder = null;
        clearStatus(STATUS_SURFACE_SIZED_MASK);
        mState.mWidth = 0;
        mState.mHeight = 0;
    }

    /**
     * Creates the shared State on the first call, or swaps the renderer into the existing one.
     * mState must exist before any other public render call, since those calls lock on it or hand
     * it to the thread.
     */
    public void setRenderer(Renderer renderer) {
        if (mState == null)
            mState = new RenderThread.State(renderer);
        else
            mState.setRenderer(renderer);
        // m_renderer_type starts at -1, so the GPU surface type is set on the holder only on the
        // first call.
        if (m_renderer_type != SurfaceHolder.SURFACE_TYPE_GPU) {
            m_renderer_type = SurfaceHolder.SURFACE_TYPE_GPU;
            getHolder().setType(m_renderer_type);
        }
    }

    /**
     * The spec is handed to each RenderThread when it is created, so a change affects EGL setup
     * only once the thread is next started; the surface format is updated right away.
     */
    public void setConfiguration(ConfigSpec cfgSpec) {
        mConfigSpec = cfgSpec;
        setSurfaceFormat();
    }

    public static enum RenderMode {
        WHEN_DIRTY,
        CONTINUOUSLY
    }

    /**
     * The notify wakes a waiting render thread; CONTINUOUSLY makes its wait condition false, so it
     * draws on every pass.
     */
    public void setRenderMode(RenderMode mode) {
        synchronized (mState) {
            mState.mRenderMode = mode;
            mState.notify();
        }
    }

    /**
     * Ignored in CONTINUOUSLY mode, where the thread draws without waiting anyway.
     */
    public void requestRender() {
        synchronized (mState) {
            if (mState.mRenderMode == RenderMode.WHEN_DIRTY) {
                mState.mRenderDirty = true;
                mState.notify();
            }
        }
    }
    
    /**
     * Requests that the screen be cleared with an empty frame after the
     * next rendered frame.
     */
    public void renderEmptyFrame() {
        // Also sets the dirty flag so the thread wakes and draws. The clear follows that frame
        // only if no new request set the dirty flag again while it was drawing; otherwise
        // mRenderEmptyFrame stays set for a later frame.
        synchronized (mState) {
            if (mState.mRenderMode == RenderMode.WHEN_DIRTY) {
                mState.mRenderEmptyFrame = true;
                mState.mRenderDirty = true;
                mState.notify();
            }
        }
    }


    /**
     * Also switches to continuous drawing, so requestRender and renderEmptyFrame do nothing until
     * setRenderMode(WHEN_DIRTY) is called.
     */
    public void startRenderer() {
        setStatus(STATUS_STARTED_MASK);
        setRenderMode(RenderMode.CONTINUOUSLY);
    }

    /**
     * Clearing a bit joins the render thread if all four bits were set; onPause does the same with
     * the active bit.
     */
    public void stopRenderer() {
        clearStatus(STATUS_STARTED_MASK);
    }


    public void onPause() {
        clearStatus(STATUS_ACTIVE_MASK);
    }

    public void onResume() {
        setStatus(STATUS_ACTIVE_MASK);
    }

  
  
    /**
     * When true, initRenderer logs the attributes of every EGL config before choosing one.
     */
    public static boolean DEBUG_TRACE = false;


    private int m_renderer_type = -1;
    /**
     * Default: OpenGL ES 1, 5 colour bits, no alpha, 16-bit depth and one sample, which yields an
     * RGB_565 surface and no multisample request.
     */
    private ConfigSpec mConfigSpec = new ConfigSpec(1, 5, 0, 16, 1);
    /**
     * Last format passed to the holder, -1 until the first call, so setSurfaceFormat never sets
     * the same format twice in a row.
     */
    private int m_last_surface_format = -1;

    private RenderThread.State mState;
    private RenderThread mRenderThread;

    /**
     * Bits are set and cleared on the UI thread by the callbacks and public methods; STATUS_READY
     * is all four, value 15.
     */
    private static final int STATUS_STARTED_MASK = 1;
    private static final int STATUS_ACTIVE_MASK = 2;
    private static final int STATUS_SURFACE_CREATED_MASK = 4;
    private static final int STATUS_SURFACE_SIZED_MASK = 8;
    private static final int STATUS_READY = STATUS_STARTED_MASK|STATUS_ACTIVE_MASK
                                                |STATUS_SURFACE_CREATED_MASK|STATUS_SURFACE_SIZED_MASK;
    /**
     * Only setStatus and clearStatus change this, and they start or stop the thread on the
     * transitions into or out of STATUS_READY.
     */
    private int mStatus;

    /**
     * Marks the state dirty so the new thread draws a first frame at once instead of waiting for a
     * request.
     */
    private void startRenderThread() {
        assert mRenderThread == null;
        mRenderThread = new RenderThread(mState, mConfigSpec);
        mState.mRenderDirty = true;
        mRenderThread.start();
    }

    /**
     * Sets the finish flag under the lock and notifies, then blocks until the thread has cleaned
     * up EGL and returned. The flag is reset afterwards so the next thread does not exit on its
     * first pass.
     */
    private void stopRenderThread() {
        synchronized (mState) {
            mState.mFinishRequested = true;
            mState.notify();
        }
        try {
            mRenderThread.join();
        } catch (InterruptedException e) {}
        mRenderThread = null;
        mState.mFinishRequested = false;
    }

    private void setSurfaceFormat() {
        // Eight or more bits per colour asks for RGBA_8888, fewer for RGB_565; the default 5 gives
        // RGB_565.
        if (mConfigSpec.mColorBits >= 8) {
            Log.i("GLView", "requesting RGBA_8888 surface");
            if (m_last_surface_format != PixelFormat.RGBA_8888) {
                m_last_surface_format = PixelFormat.RGBA_8888;
                getHolder().setFormat(PixelFormat.RGBA_8888);
            }
        } else {
            Log.i("GLView", "requesting RGB_565 surface");
            if (m_last_surface_format != PixelFormat.RGB_565) {
                m_last_surface_format = PixelFormat.RGB_565;
                getHolder().setFormat(PixelFormat.RGB_565);
            }            
        }
    }

    /**
     * Starts the thread only on the step into ready: with mStatus 7 (started, active, created),
     * setStatus(8) makes 15 and starts it, while setting a bit again at 15 starts nothing.
     */
    private void setStatus(int mask) {
        boolean prevReady = mStatus == STATUS_READY;
        mStatus |= mask;
        if (mStatus == STATUS_READY && !prevReady) {
            startRenderThread();
        }
    }

    /**
     * Stops the thread whenever the status was ready before the call: 15 with mask 8 becomes 7 and
     * the thread is joined, while from any other status nothing is stopped.
     */
    private void clearStatus(int mask) {
        boolean prevReady = mStatus == STATUS_READY;
        mStatus &= ~mask;
        if (prevReady) {
            stopRenderThread();
        }
    }

    /**
     * Flags a resize only when the size differs from the stored one, so a repeated surfaceChanged
     * with the same size causes no onSurfaceChanged call.
     */
    private void notifyResize(int w, int h) {
        synchronized (mState) {
            if (w != mState.mWidth || h != mState.mHeight) {
                mState.mWidth = w;
                mState.mHeight = h;
                mState.mResized = true;
                mState.notify();
            }
        }
    }


    /**
     * Creates the EGL objects in initRenderer and releases them in cleanupRenderer, both on this
     * thread, so every EGL and GL call in this code runs here.
     */
    private static class RenderThread extends Thread {

        RenderThread(State state, ConfigSpec cfgSpec) {
            mState = state;
            mConfigSpec = cfgSpec;
        }

        @Override
        public void run() {
        	try{
        		initRenderer();
        		while (true) {
        			int resize_width = 0, resize_height = 0;
        			boolean finishRequested;
        			synchronized (mState) {
        				// Sleeps until there is work: a render request, continuous mode, a pending
        				// resize or a finish request.
        				while (!mState.mRenderDirty && mState.mRenderMode != RenderMode.CONTINUOUSLY && !mState.mResized && !mState.mFinishRequested) {
        					try {
        						mState.wait();
        					} catch (InterruptedException e) {
        						//we do not actually interrupt this thread ever (no interrupt() calls),
        						//so it appears we don't care. 
        					}
        				}  
            
        				// Flags are read and reset under the lock, but drawing happens after the
        				// lock is released, so the UI thread is not blocked for a whole frame.
        				finishRequested = mState.mFinishRequested;
        				if (!finishRequested) {
        					if (mState.mResized) {
        						resize_width = mState.mWidth;
        						resize_height = mState.mHeight;
        						mState.mResized = false;
        					}
        					// Cleared before drawing, so a request arriving during the frame sets
        					// it again and causes another pass.
        					mState.mRenderDirty = false;
        				}
        			}

        			if (finishRequested) {
        				cleanupRenderer();
        				return;
        			}

        			// A width of 0 means no resize was pending this pass.
        			if (resize_width > 0) {
        				mState.mRenderer.onSurfaceChanged(mGl, resize_width, resize_height);
        			}            
        			boolean is_last_frame[] = {false};
        			// When onDrawFrame returns false, no swap happens for this pass.
        			boolean framePerformed = mState.mRenderer.onDrawFrame(mGl, is_last_frame);
        			if (framePerformed)
        				mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);  
        			boolean clearFrame;
        			synchronized (mState) {
        				// Because && binds before ||, the screen is cleared either when an empty
        				// frame was requested and no new request arrived, or when the renderer set
        				// is_last_frame[0]. Example: dirty false with mRenderEmptyFrame true gives
        				// true, while dirty true with is_last_frame false gives false.
        				clearFrame = (!mState.mRenderDirty)
        						&& (mState.mRenderEmptyFrame) || is_last_frame[0] == true;
        				if (clearFrame) {
        					mState.mRenderEmptyFrame = false;
        				}
        			}
        			if (Boolean.valueOf(clearFrame)) {
        				//short delay before clearing the screen
        				try {
        					Thread.sleep(250);
        				} catch (Exception e) {}
        				// Clears colour and depth to transparent black and swaps, putting an empty
        				// frame on screen.
        				mGl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        				mGl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        				mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        			}
            
        		}
        		
        	}
        	catch(Throwable e){
        		// Any error, including one during EGL setup, ends the thread; cleanup is still
        		// tried, and a failure there is only printed.
        		e.printStackTrace();
        		try{
        			Log.e("GLView", "trying to cleanup renderer");
        			cleanupRenderer();
        		}
        		catch(Exception ee){
        			ee.printStackTrace();
        		}
        	}
        }
        
        /**
         * Sets up EGL on the render thread in this order: display, initialisation, config choice,
         * context, window surface, make current, then the renderer's creation and size callbacks.
         */
        private void initRenderer() {

            mEgl = (EGL10) EGLContext.getEGL();
            mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            // Initialise EGL
            mEgl.eglInitialize(mEglDisplay, version);
            
            boolean eglinit = mEgl.eglInitialize(mEglDisplay, version);
            
            // Retries initialisation once a second until it succeeds; a finish request is seen
            // only after that, once the main loop runs.
            while(!eglinit){
                try {
                    Thread.sleep(1000);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                eglinit =  mEgl.eglInitialize(mEglDisplay, version);
            }
            

            // Query the number of configurations
            int[] num_config = new int[1];
            // The first call, with a null array, only fetches the count; the second fills an array
            // of that size.
            mEgl.eglGetConfigs(mEglDisplay, null, 0, num_config);
            int numConfigs = num_config[0];
            EGLConfig[] allConfigs = new EGLConfig[numConfigs];
            mEgl.eglGetConfigs(mEglDisplay, allConfigs, numConfigs, num_config);

            // Debug dump of each config's key attributes, surface types and caveat.
            if (DEBUG_TRACE) {
                // retrieve hardware configuration description
                for (EGLConfig config : allConfigs) {
                    ConfigDescr cd = new ConfigDescr(mEgl, mEglDisplay, config);
                    String caveatStr;
                    Log.i("GLView", "config id " + cd.CONFIG_ID + ":");
                    Log.i("GLView", "    RENDERABLE_TYPE " + cd.RENDERABLE_TYPE);
                    Log.i("GLView", "    NATIVE_RENDERABLE " + cd.NATIVE_RENDERABLE);
                    Log.i("GLView", "    RGBA " + cd.RED_SIZE + "/" + cd.GREEN_SIZE + "/" + cd.BLUE_SIZE + "/" + cd.ALPHA_SIZE
                                    + " depth/stencil " + cd.DEPTH_SIZE + "/" + cd.STENCIL_SIZE);
                    Log.i("GLView", "    sample buffers/samples " + cd.SAMPLE_BUFFERS + "/" + cd.SAMPLES);
                    String surfaceTypeStr = new String();
                    if ((cd.SURFACE_TYPE & EGL10.EGL_WINDOW_BIT) != 0)
                        surfaceTypeStr += " WINDOW";
                    if ((cd.SURFACE_TYPE & EGL10.EGL_PBUFFER_BIT) != 0)
                        surfaceTypeStr += " PBUFFER";
                    if ((cd.SURFACE_TYPE & EGL10.EGL_PIXMAP_BIT) != 0)
                        surfaceTypeStr += " PIXMAP";
                    Log.i("GLView", "    surface type " + cd.SURFACE_TYPE + " (" + surfaceTypeStr.substring(1) + ")");
                    Log.i("GLView", "    native id " + cd.NATIVE_VISUAL_ID + " type " + cd.NATIVE_VISUAL_TYPE);
                    if (cd.CONFIG_CAVEAT != EGL10.EGL_NONE) {
                        if (cd.CONFIG_CAVEAT == EGL10.EGL_SLOW_CONFIG)
                            caveatStr = "SLOW_CONFIG";
                        else if (cd.CONFIG_CAVEAT == EGL10.EGL_NON_CONFORMANT_CONFIG)
                            caveatStr = "NON_CONFORMANT";
                        else
                            caveatStr = String.valueOf(cd.CONFIG_CAVEAT);

                        Log.i("GLView", "    caveat " + caveatStr);
                    }
                }
            }
            
            int choiceSampleBuffers = 0;
            int choiceSamples = 0;
            // Multisampling is requested only for more than one sample: mSamples 4 gives 1 sample
            // buffer and 4 samples, and the default 1 gives 0 and 0.
            if (mConfigSpec.mSamples > 1) {
                choiceSampleBuffers = 1;
                choiceSamples = mConfigSpec.mSamples;
            }
            int choiceRenderType = mConfigSpec.mGlVers == 1 ? EGL14.EGL_OPENGL_ES_BIT : EGL14.EGL_OPENGL_ES2_BIT;
            
            // Key/value attribute pairs ended by EGL_NONE; colorBits is used for all three colour
            // channels.
            int[] configSpec = new int[]{ 
                    EGL10.EGL_RED_SIZE, mConfigSpec.mColorBits,
                    EGL10.EGL_GREEN_SIZE, mConfigSpec.mColorBits,
                    EGL10.EGL_BLUE_SIZE, mConfigSpec.mColorBits,
                    EGL10.EGL_ALPHA_SIZE, mConfigSpec.mAlphaBits,
                    EGL10.EGL_DEPTH_SIZE, mConfigSpec.mDepthBits,
                    EGL10.EGL_SAMPLE_BUFFERS, choiceSampleBuffers,
                    EGL10.EGL_SAMPLES, choiceSamples,
                    EGL10.EGL_RENDERABLE_TYPE, choiceRenderType,
                    EGL10.EGL_NONE
            };

            // Query the number of matching configurations
            int[] num_match_config = new int[1];
            // Counts the matches first, then fetches them into an array of that size.
            mEgl.eglChooseConfig(mEglDisplay, configSpec, null, 0, num_match_config);
            int nConfig = num_match_config[0];
            EGLConfig[] configs = new EGLConfig[nConfig];
            mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, nConfig, num_match_config);

            // find the best
            mEglConfig = configs[0];
            ConfigDescr cd1 = new ConfigDescr(mEgl, mEglDisplay, mEglConfig);
            // Scans the remaining matches, replacing the choice whenever isBetterThan ranks the
            // candidate ahead of the current best; ties keep the earlier match.
            for (int iConfig = 1; iConfig < nConfig; iConfig++) {
                ConfigDescr cd2 = new ConfigDescr(mEgl, mEglDisplay, configs[iConfig]);
                if (cd2.isBetterThan(cd1)) {
                    mEglConfig = configs[iConfig];
                    cd1 = cd2;
                }
            }

            Log.i("GLView", "selected config id " + cd1.CONFIG_ID);
            if (cd1.CONFIG_CAVEAT == EGL10.EGL_SLOW_CONFIG) {
                Log.w("GLView", "selected config has CONFIG_CAVEAT == SLOW_CONFIG");
            }

            // ES 1 contexts get no attribute list; any other version asks for client version 2.
            int[] contextAttr = mConfigSpec.mGlVers == 1 ? null : new int[]{ EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

            // Create an OpenGL ES context
            mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, contextAttr);

            // Create an OpenGL ES surface
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mState.mHolder, null);

            // Attach the OpenGL ES context to the surface
            mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

            // Renderer callbacks begin only after the context is current. The first
            // onSurfaceChanged uses the size that surfaceChanged stored before the thread started.
            mGl = (GL10) mEglContext.getGL();
            // Call the renderer initialization
            mState.mRenderer.onSurfaceCreated(mGl, mEglConfig);
            mState.mRenderer.onSurfaceChanged(mGl, mState.mWidth, mState.mHeight);

        }

        /**
         * Tears down in reverse order of setup. The renderer releases its GL objects while the
         * context is still current. Then the surface and context are unbound and destroyed, and
         * the display is terminated.
         */
        private void cleanupRenderer() {

            // Call the renderer destruction method
            mState.mRenderer.onDestroySurface(mGl);

            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            // Destroy the surface, its no longer needed
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = null;

            // Destroy the rendering context
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEglContext = null;

            // Terminate the display
            mEgl.eglTerminate(mEglDisplay);
            mEglDisplay = null;

        }

        /**
         * Shared with GLView, which locks on it to pass flags that this loop reads.
         */
        private final State mState;
        private final ConfigSpec mConfigSpec;

        private EGL10 mEgl;
        private EGLDisplay mEglDisplay;
        private EGLSurface mEglSurface;
        private EGLConfig mEglConfig;
        private EGLContext mEglContext;
        private GL10 mGl;

        /**
         * Written by the UI thread and read by the render thread; the wait loop and the flag
         * updates lock on this object, and writers call notify after each change.
         */
        private static class State {
            
            public State(Renderer renderer) {
                mRenderer = renderer;
            }

            public void setRenderer(Renderer renderer) {
                mRenderer = renderer;
            }

            private SurfaceHolder mHolder;
            private Renderer mRenderer;
            private int mWidth;
            private int mHeight;
            /**
             * Set by stopRenderThread before the join and reset by it afterwards.
             */
            private boolean mFinishRequested;
            /**
             * Set by notifyResize and cleared by the thread when it copies the new size.
             */
            private boolean mResized;
            private boolean mRenderDirty;
            private RenderMode mRenderMode = RenderMode.WHEN_DIRTY;
            /**
             * Set by renderEmptyFrame and cleared by the thread once it has chosen to draw the
             * empty frame.
             */
            private boolean mRenderEmptyFrame = false;
        }
    }
}
