/*
 * Callback through which a filter panel reports a touch outside it.
 */
package com.zalvilor.android.hicamera.view.listener;

/** Listener of a filter panel: a touch outside the showing panel (it is then hidden). */
public interface FilterPanelListener {
    void onOutsideTouch();
}
