/*
 * Backs a ViewPager of sticker tabs with a ready list of StickerTabFragment instances: getItem
 * returns the list entry at the page position, and getCount is the list's size.
 */
package com.zalvilor.android.hicamera.edit.mode.sticker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalvilor.android.hicamera.edit.mode.sticker.StickerTabFragment;

import java.util.ArrayList;

/**
 * One page per sticker tab, in the order of the list.
 */
public class StickerPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, so changing the list afterwards changes the pages; the pager only sees a
     * new count after notifyDataSetChanged.
     */
    private ArrayList<StickerTabFragment> fragments;

    public StickerPagerAdapter(FragmentManager fm, ArrayList<StickerTabFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
