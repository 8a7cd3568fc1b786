/*
 * Receives each RecyclerView scroll state change and switches over dragging, idle, settling and
 * any other value. Every branch just breaks, so nothing else happens on a change.
 */
package com.zalvilor.android.gallery;

import android.support.v7.widget.RecyclerView;

public class ScrollStateListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
            default:
                break;
        }
    }
}
