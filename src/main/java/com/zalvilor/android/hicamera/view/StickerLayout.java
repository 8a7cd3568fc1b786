/*
 * Builds a translucent panel holding a five-column grid of stickers. At construction it lists each
 * asset folder in STICKER_DIRS and turns every file into a StickerBean. Taps in the grid reach the
 * listener set with setMaterialClickListener as the adapter's item at that position.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.hicamera.bean.StickerBean;

import java.util.ArrayList;
import java.util.List;

/** Sticker picker over the camera: a grid of the built-in sticker sets in the assets. */
public class StickerLayout extends FrameLayout implements AdapterView.OnItemClickListener {
    /** Asset folders of the sticker sets, in tab order of the editor's sticker screen. */
    private static final String[] STICKER_DIRS = {"emoji/", "msg/", "face/", "summer/", "ice/"};

    public interface MaterialClickListener {
        void onMaterialClick(StickerBean sticker);
    }

    private final StickerAdapter adapter;
    private MaterialClickListener materialClickListener;

    public StickerLayout(Context context) {
        this(context, null);
    }

    public StickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCC000000);
        // Stickers follow the order of STICKER_DIRS, then the order of each folder's listing.
        List<StickerBean> stickers = new ArrayList<>();
        for (String dir : STICKER_DIRS) {
            try {
                // AssetManager.list is given the folder name without its trailing slash; the bean
                // keeps the form with the slash.
                for (String name : context.getAssets().list(dir.substring(0, dir.length() - 1))) {
                    StickerBean sticker = new StickerBean();
                    sticker.parentFile = dir;
                    sticker.fileName = name;
                    stickers.add(sticker);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        adapter = new StickerAdapter(context);
        adapter.setStickers(stickers);
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMaterialClickListener(MaterialClickListener listener) {
        materialClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that come before a listener is set are dropped.
        if (materialClickListener != null) {
            // The grid has no headers, so the click position indexes the adapter directly.
            materialClickListener.onMaterialClick((StickerBean) adapter.getItem(position));
        }
    }
}
