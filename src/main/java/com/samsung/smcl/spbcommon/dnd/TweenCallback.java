/*
 * Receives start, per-tick clamped time and interpolated value, and finish notifications from
 * LinearTween.
 */
package com.samsung.smcl.spbcommon.dnd;

public interface TweenCallback {

    public void onTweenValueChanged(float time, float value);

    public void onTweenStarted();

    public void onTweenFinished();
}
