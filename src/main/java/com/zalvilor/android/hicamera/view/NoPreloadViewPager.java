package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.ralsadex.framework.log.LogUtils;

import java.lang.reflect.Field;

/**
 * ViewPager that creates only the current page: its neighbours are not preloaded. ViewPager
 * clamps setOffscreenPageLimit to at least 1, so the limit field is set to 0 directly.
 */
public class NoPreloadViewPager extends ViewPager {

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field limit = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
            limit.setAccessible(true);
            limit.setInt(this, 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
