package com.zalvilor.android.hicamera.view.filter;

/** The filter panel listener under the name CameraActivity imports. */
public interface FilterPanelListener extends com.zalvilor.android.hicamera.view.listener.FilterPanelListener {
}
