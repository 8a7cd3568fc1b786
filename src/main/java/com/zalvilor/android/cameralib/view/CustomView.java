/*
 * Keeps the context and the toolbar ViewGroup it is built with; both stay fixed for the object's
 * lifetime.
 */
package com.zalvilor.android.cameralib.view;

import android.content.Context;
import android.view.ViewGroup;

/** Wraps a screen's toolbar layout. */
public class CustomView {
    private final Context context;
    private final ViewGroup toolbar;

    public CustomView(Context context, ViewGroup toolbar) {
        this.context = context;
        this.toolbar = toolbar;
    }
}
