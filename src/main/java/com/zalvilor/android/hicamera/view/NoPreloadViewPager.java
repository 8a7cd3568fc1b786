/*
 * Defers creating each page until ViewPager makes it the primary item. LazyAdapter answers
 * ViewPager's instantiateItem calls with empty Page placeholders and fills a placeholder with the
 * real adapter's object in setPrimaryItem. Destroy, matching and position calls reach the real
 * adapter only for filled placeholders. The real adapter is kept in its own field, so getAdapter
 * gives callers the adapter they set rather than the wrapper.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that creates only the page being shown: its neighbours are not preloaded. ViewPager
 * always asks for one page on each side, so the adapter is wrapped: a page is asked of it only
 * when it becomes the current one. getAdapter returns the adapter that was set.
 */
public class NoPreloadViewPager extends ViewPager {
    private PagerAdapter adapter;

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // Null clears the pager; any other adapter is wrapped in a new LazyAdapter on each call.
        super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
    }

    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** A page slot; the adapter's own page object once it has been shown. */
    private static class Page {
        /**
         * Position at creation, used only while the slot is still unfilled.
         */
        final int position;
        /**
         * Null until the page has been primary; from then on it holds the real adapter's page
         * object.
         */
        Object item;

        Page(int position) {
            this.position = position;
        }
    }

    private static class LazyAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        LazyAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // Forwards the real adapter's data changes, so the pager, which observes the wrapper,
            // counts its pages again.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            // Keeps the real adapter's start and finish bracket around its instantiate and destroy
            // calls.
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The neighbours ViewPager asks for stay empty placeholders, with no real page behind
            // them yet.
            return new Page(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            // The real page is made the first time this slot becomes current; later calls reuse
            // it.
            if (page.item == null) {
                page.item = adapter.instantiateItem(container, position);
            }
            adapter.setPrimaryItem(container, position, page.item);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            // A placeholder that was never shown has nothing to tear down.
            if (page.item != null) {
                adapter.destroyItem(container, position, page.item);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Page page = (Page) object;
            // An unfilled placeholder owns no view, so no child matches it.
            return page.item != null && adapter.isViewFromObject(view, page.item);
        }

        @Override
        public int getItemPosition(Object object) {
            Page page = (Page) object;
            if (page.item != null) {
                return adapter.getItemPosition(page.item);
            }
            // An unfilled slot stays while its position is still in range. For example, slot 4 is
            // dropped (POSITION_NONE) once the count falls to 4.
            return page.position < adapter.getCount() ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(position);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
