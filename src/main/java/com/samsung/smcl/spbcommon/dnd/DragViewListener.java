/*
 * DragView calls onCloseComplete just before removing itself from its host.
 */
package com.samsung.smcl.spbcommon.dnd;

public interface DragViewListener {

    void onShowComplete();

    void onCloseComplete();
}
