/*
 * Checks that NoPreloadViewPager builds a page's view only when that page is shown. A four-page
 * FragmentPagerAdapter hands out Page fragments, and each Page records its position in the shared
 * static list when its view is created. The test reads that list after the first layout and again
 * after jumping to another page. It idles the main looper before each check so that pending layout
 * and fragment work has finished.
 */
package com.zalvilor.android.hicamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoPreloadViewPagerTest {
    /**
     * Static because Page is a static nested fragment with no reference to the test instance. The
     * list outlives a single run, so the test clears it first.
     */
    static final List<Integer> created = new ArrayList<>();

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Reads the position that getItem stored in the arguments. Without setArguments,
            // getArguments returns null and this line would throw.
            created.add(getArguments().getInt("p"));
            return new TextView(inflater.getContext());
        }
    }

    @Test
    public void onlyTheShownPageIsCreated() {
        created.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoPreloadViewPager pager = new NoPreloadViewPager(activity);
        pager.setId(View.generateViewId());
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Page page = new Page();
                Bundle args = new Bundle();
                args.putInt("p", position);
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        // Drains the main looper so that layout and any posted fragment work has run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(adapter, pager.getAdapter());
        assertEquals("[0]", created.toString());

        // Passing false jumps straight to page 2, so page 1 is never shown and must not be
        // recorded. The list goes from [0] to [0, 2].
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0, 2]", created.toString());
        // Page 0 left the kept range, so only page 2's view is in the pager.
        assertEquals(1, pager.getChildCount());
    }
}
