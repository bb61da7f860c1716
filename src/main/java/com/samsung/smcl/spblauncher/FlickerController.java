/*
 * Process-wide controller that coordinates the hand-off between the Android view and an OpenGL
 * fly-in or fly-out animation. Callers register the two providers and then report animation and
 * draw events. getInstance lazily creates FlickerControllerImpl.
 */
package com.samsung.smcl.spblauncher;

public abstract class FlickerController {

    /**
     * Android-side view that the controller shows, hides and asks to redraw.
     */
    interface AndroidKiteUIProvider {
        public void show();

        public void hide();

        public void invalidate();
    }

    /**
     * OpenGL animation surface that the controller shows and hides.
     */
    interface OpenGLAnimProvider {
        public void show();

        public void hide();
    }

    private static FlickerController mInstance;

    public static FlickerController getInstance() {
        if (mInstance == null) {
            mInstance = new FlickerControllerImpl();
        }
        return mInstance;
    }

    protected AndroidKiteUIProvider mAndroidKiteUIProvider;
    protected OpenGLAnimProvider mOpenGLAnimProvider;

    public abstract boolean canAndroidUIDraw();

    public abstract void onAndroidUIDraw();

    public abstract boolean onOpenGLAnim_canProceed();

    public abstract void onOpenGLAnim_cancelAnim();

    public abstract void onOpenGLAnim_flyInEnd();

    public abstract void onOpenGLAnim_flyOutEnd();

    public abstract void opOpenGLAnim_flyInBegin();

    public abstract void opOpenGLAnim_flyOutBegin();

    public void setAndroidKiteUIProvider(AndroidKiteUIProvider androidKiteUIProvider) {
        mAndroidKiteUIProvider = androidKiteUIProvider;
    }

    public void setOpenGlFlyInAnimProvider(OpenGLAnimProvider openGlFlyInProvider) {
        mOpenGLAnimProvider = openGlFlyInProvider;
    }
}
