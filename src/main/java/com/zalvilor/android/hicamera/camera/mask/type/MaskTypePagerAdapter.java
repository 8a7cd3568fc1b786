/*
 * Supplies one MaterialFragment page per Type and a matching tab icon per position for
 * PagerSlidingTabIconStrip. The icon list starts with built-in tabs, two or four depending on the
 * category, and then takes the Types' own icons. Created fragments are kept by position so that
 * setMaterial can push a new Material into pages that already exist. A page's new-item dot is
 * decided by matching its Type id against the display beans.
 */
package com.zalvilor.android.hicamera.camera.mask.type;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaterialActionListener;
import com.zalvilor.android.hicamera.camera.mask.MaterialFragment;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type.ChartletTypeDisplayBean;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MaskTypePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabIconStrip.TabIconProvider {

    private List<Type> types;
    private List<ChartletTypeDisplayBean> displayBeans;
    private int materialCategory;
    /**
     * Filled by getItem, so it holds only pages the pager has created so far.
     */
    private SparseArray<MaterialFragment> fragments = new SparseArray<MaterialFragment>();
    private Material material;
    private List<MaskTypeIcon> tabIcons;
    private MaterialActionListener callback = null;

    /**
     * Stays -1 when the listener constructor is used; getItem hands it to each fragment as its
     * source type.
     */
    private int selectedIndex = -1;

    public MaskTypePagerAdapter(FragmentManager fm, int catory, List<Type> types, Material material, int selectedIndex) {
        super(fm);
        this.materialCategory = catory;
        this.types = types;
        this.selectedIndex = selectedIndex;
        tabIcons = new ArrayList<MaskTypeIcon>();
        // Needs materialCategory and types already assigned, because buildTabIcons reads both.
        buildTabIcons();
        this.material = material;
    }

    public MaskTypePagerAdapter(FragmentManager fm, int catory, List<Type> types, Material material, MaterialActionListener callback) {
        super(fm);
        this.materialCategory = catory;
        this.types = types;
        tabIcons = new ArrayList<MaskTypeIcon>();
        buildTabIcons();
        this.material = material;
        this.callback = callback;
    }
    public SparseArray<MaterialFragment> getFragments() {
        return this.fragments;
    }

    /**
     * Rebuilds the icon list so index i lines up with types index i: positions 0 and 1 always use
     * built-in drawables, and in category 0 so do 2 and 3. With category 0 and 6 types, for
     * example, types 4 and 5 supply icons 4 and 5.
     */
    private void buildTabIcons() {
        tabIcons.clear();
        tabIcons.add(new MaskTypeIcon(R.drawable.mask_my_holo, R.drawable.mask_my_dark));
        tabIcons.add(new MaskTypeIcon(R.drawable.mask_hot_holo, R.drawable.mask_hot_dark));
        int offset = 2;
        // category 0 has two more built-in tabs
        if (materialCategory == 0) {
            tabIcons.add(new MaskTypeIcon(R.drawable.mask_new_holo, R.drawable.mask_new_dark));
            tabIcons.add(new MaskTypeIcon(R.drawable.mask_rabbit_holo, R.drawable.mask_rabbit_dark));
            offset = 4;
        }
        // Types at positions below the offset never supply an icon, because the built-in drawables
        // already fill those slots.
        if (types.size() > offset) {
            for (int i = offset; i < types.size(); ++i) {
                tabIcons.add(new MaskTypeIcon(types.get(i).clickIcon, types.get(i).unClickIcon));
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The icons are rebuilt before the base notify so that tabs built again afterwards read
        // the new list.
        buildTabIcons();
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment for the position; the Type id at that index picks which materials
        // the page shows.
        MaterialFragment frag = MaterialFragment.newInstance(materialCategory, position, types.get(position).id, material);
        frag.setListener(callback);
        frag.setSourceType(selectedIndex);
        // Overwrites any earlier fragment stored under this position.
        fragments.put(position, frag);
        return frag;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public MaskTypeIcon getTabIcon(int position) {
        return tabIcons.get(position);
    }

    /**
     * A null material is ignored and leaves the current one and every page unchanged.
     */
    public void setMaterial(Material material) {
        if (material != null) {
            this.material = material;
            for (int i = 0; i < fragments.size(); i++) {
                // valueAt(i) reads by index, so every stored fragment is visited whatever its key.
                Fragment frag = fragments.valueAt(i);
                if (frag instanceof MaterialFragment) {
                    ((MaterialFragment) frag).setPushMaterial(material);
                }
            }
        }
    }

    @Override
    public boolean isTypeVisible(int position){
        // Returns true only when a display bean has the same id as the Type at this position and
        // its display flag is set; with null or empty beans every tab reports false.
        if (!CollectionUtils.isEmpty(displayBeans)){
            Type type=types.get(position);
            for (ChartletTypeDisplayBean bean:displayBeans){
                if (type.id==bean.id && bean.display){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }

    }

    /**
     * Takes effect only when the strip next calls isTypeVisible, which happens while it populates
     * its tabs.
     */
    public void setDisplayBeans(List<ChartletTypeDisplayBean> displayBeans){
        this.displayBeans=displayBeans;
    }

    public List<ChartletTypeDisplayBean> getDisplayBeans(){
        return displayBeans;
    }
}
