/*
 * State machine that hides the moment when the OpenGL animation and the Android view swap places.
 * In fly-in, the GL layer is shown first. After the GL end event, the Android UI is shown, and on
 * its second counted draw the GL layer is hidden and the state returns to IDLE. In fly-out, the GL
 * layer polls onOpenGLAnim_canProceed. The third poll blanks the Android UI on the handler thread.
 * On the second blank draw, canProceed is set so the animation continues. onOpenGLAnim_flyOutEnd
 * hides both and returns to IDLE.
 */
package com.samsung.smcl.spblauncher;

import android.os.Handler;

class FlickerControllerImpl extends FlickerController {
    enum State {
        IDLE, FLY_IN, FLY_OUT
    }

    boolean called_onOpenGLAnim_flyInEnd;
    private volatile int count_onOpenGLAnim_canProceed;
    int mAndroidUIDrawCount;
    /**
     * Polled by the animation, so volatile makes writes from the handler thread visible to the
     * polling thread.
     */
    private volatile boolean mCanProceed;
    private volatile State mState = State.IDLE;
    Handler mH = new Handler();
    private volatile boolean m_called_mAndroidKiteUIProvider_hide;
    long m_time_flyOutBegin;

    @Override
    public boolean canAndroidUIDraw() {
        // During fly-in, the Android UI may draw only after the GL end event. During fly-out, it
        // may draw only until the blanking task has run. In IDLE it always may draw.
        boolean canDraw = true;
        if (mState == State.FLY_IN) {
            canDraw = called_onOpenGLAnim_flyInEnd;
        } else if (mState == State.FLY_OUT) {
            canDraw = !m_called_mAndroidKiteUIProvider_hide;
        }
        return canDraw;
    }

    /* Draw Sequence */
    @Override
    public void onAndroidUIDraw() {

        // Example: the first draw after fly-in ends triggers another invalidate. The second hides
        // the GL layer and resets to IDLE, so later draws are ignored.
        if (mState == State.FLY_IN && called_onOpenGLAnim_flyInEnd) {
            ++mAndroidUIDrawCount;
            switch (mAndroidUIDrawCount) {
                case 1:
                    this.mAndroidKiteUIProvider.invalidate();
                    break;
                case 2:
                    this.mOpenGLAnimProvider.hide();
                    this.finish();
                    break;
            }
        }
        // The first draw after blanking paints the blank UI and requests another pass. The second
        // means the blank frame is ready, so the animation may go on.
        if (mState == State.FLY_OUT && this.m_called_mAndroidKiteUIProvider_hide) {
            ++mAndroidUIDrawCount;
            switch (mAndroidUIDrawCount) {
                case 1:
                    // android UI drawn BLANK
                    this.mAndroidKiteUIProvider.invalidate();
                    break;
                case 2:
                    // android UI bitmap is ready for drawing
                    this.mCanProceed = true;
                    unfreezeDisplay();
                    break;
            }
        }
    }

    /**
     * The unfreeze is posted only when leaving fly-in. Resetting to IDLE makes later draw
     * callbacks do nothing.
     */
    private void finish() {

        if (this.mState == State.FLY_IN) {
            this.mH.post(new Runnable() {
                @Override
                public void run() {
                    unfreezeDisplay();
                }
            });
        }
        this.mState = State.IDLE; // reset
    }

    @Override
    public void opOpenGLAnim_flyInBegin() {
        this.mState = State.FLY_IN;
        mAndroidUIDrawCount = 0;
        this.called_onOpenGLAnim_flyInEnd = false;

        this.mOpenGLAnimProvider.show();
    }

    @Override
    public void opOpenGLAnim_flyOutBegin() {
        this.mState = State.FLY_OUT;
        this.mCanProceed = false;
        this.m_called_mAndroidKiteUIProvider_hide = false;
        this.mAndroidUIDrawCount = 0;
        // Counters are reset so that the third poll of each fly-out, not of the run, triggers
        // blanking.
        this.count_onOpenGLAnim_canProceed = 0;
        this.m_time_flyOutBegin = System.currentTimeMillis();
        this.freezeDisplay();
        this.mOpenGLAnimProvider.show();
    }

    @Override
    public void onOpenGLAnim_cancelAnim() {
        // Cancelling fly-in runs the end steps, then hides GL and resets at once, without waiting
        // for the two draws.
        if (this.mState == State.FLY_IN) {
            this.onOpenGLAnim_flyInEnd();
            this.mOpenGLAnimProvider.hide();
            this.finish();
        } else if (mState == State.FLY_OUT) {
            this.onOpenGLAnim_flyOutEnd();
        }
    }

    @Override
    public void onOpenGLAnim_flyInEnd() {
        // freeze the display
        this.freezeDisplay();
        if (this.mState == State.FLY_IN) {
            mAndroidKiteUIProvider.show();
        }
        // Set even outside fly-in, but only read while the state is FLY_IN.
        this.called_onOpenGLAnim_flyInEnd = true;
    }

    @Override
    public void onOpenGLAnim_flyOutEnd() {
        this.mAndroidKiteUIProvider.hide();
        this.mOpenGLAnimProvider.hide();
        this.finish();
    }

    @Override
    public boolean onOpenGLAnim_canProceed() {
        boolean bResult = true;
        if (this.mState == State.FLY_OUT) {
            ++this.count_onOpenGLAnim_canProceed;
            // Example: polls 1 and 2 return false. Poll 3 posts the blanking task and still
            // returns false. Every poll returns false until the second blank draw sets
            // mCanProceed.
            switch (this.count_onOpenGLAnim_canProceed) {
                case 3:
                    // on the third check, blank the Android UI on the UI thread
                    this.mH.post(new Runnable() {
                        @Override
                        public void run() {
                            m_called_mAndroidKiteUIProvider_hide = true;
                            mAndroidKiteUIProvider.invalidate();
                        }
                    });

                    break;

            }
            bResult = this.mCanProceed;
        }
        return bResult;
    }

    private void unfreezeDisplay() {
        // The display freeze is a system-only call that an app cannot make: nothing to undo.
    }

    private void freezeDisplay() {
        // The display freeze is a system-only call that an app cannot make: the animation goes on unfrozen.
    }
}
