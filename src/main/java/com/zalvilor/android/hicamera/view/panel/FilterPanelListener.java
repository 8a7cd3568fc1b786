package com.zalvilor.android.hicamera.view.panel;

/** The filter panel listener under the name the mask camera's FilterPanel imports. */
public interface FilterPanelListener extends com.zalvilor.android.hicamera.view.listener.FilterPanelListener {
}
