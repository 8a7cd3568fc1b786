/*
 * Extends FilterFactory, so its static helpers can also be reached through this class, and adds
 * the lookup of the favourites stored under KEY_FAVORITES.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;

import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;

import java.util.List;

/** The filter strips' source: the saved favourites, and the filters of FilterFactory. */
public class FilterManager extends FilterFactory {
    /**
     * Preference key of the favourites list; changing it leaves favourites saved earlier unread.
     */
    public static final String KEY_FAVORITES = "filter_favorites";

    /**
     * The favourites FilterAdapter saved, resolved against the filter catalogue (loaded first, so
     * the names find their items); null when none are saved.
     */
    public static List<FilterItem> getFavorites(Context context) {
        FilterModelUtils.loadFilterItems(context, FilterModelUtils.MODE_DEFAULT);
        return PrefsUtils.getFilterItems(context, KEY_FAVORITES);
    }
}
