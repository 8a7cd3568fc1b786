/*
 * Builds a five-column grid of one sticker set when the view is created, listing file names from a
 * folder on disk or from an asset folder chosen by type, and reports taps to the
 * OnMaterialSelectListener. path and type are also kept in the arguments Bundle, so they survive
 * recreation. The grid icons and the selection callback both index the same names list, so grid
 * position and reported which always agree.
 */
package com.zalvilor.android.hicamera.edit.mode.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.ui.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of the sticker screen: a grid of the stickers of one set. Type 0 lists the files of a
 * downloaded material folder and hands back their absolute paths; types 1 to 5 list the asset
 * folders emoji/, msg/, face/, summer/, ice/ and hand back the file names.
 */
public class StickerTabFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Indexed by type. Slot 0 is null because type 0 reads the path folder, and each name ends
     * with a slash for building asset file paths.
     */
    private static final String[] ASSET_DIRS = {null, "emoji/", "msg/", "face/", "summer/", "ice/"};
    private static final String ARG_PATH = "path";
    private static final String ARG_TYPE = "type";

    public interface OnMaterialSelectListener {
        void onMaterialSelected(String path, int type, int which);
    }

    private String path;
    private int type;
    /**
     * Starts empty, so a failed listing gives an empty grid instead of null.
     */
    private List<String> names = new ArrayList<>();
    private OnMaterialSelectListener materialSelectListener;

    public static StickerTabFragment newInstance(String path, int type) {
        StickerTabFragment fragment = new StickerTabFragment();
        // Set directly as well as in the arguments; onCreateView rereads the arguments, so they
        // are what counts after recreation.
        fragment.path = path;
        fragment.type = type;
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMaterialSelectListener(OnMaterialSelectListener listener) {
        materialSelectListener = listener;
    }

    /**
     * Drops the listener, so later taps report nothing.
     */
    public void release() {
        materialSelectListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString(ARG_PATH);
            type = args.getInt(ARG_TYPE);
        }
        String[] files = null;
        try {
            // For type 0, path must end with a separator, because names are appended to it. The
            // asset branch strips the trailing slash, so "emoji/" lists "emoji". A type outside 0
            // to 5 throws here; the exception is caught and logged, and the grid stays empty.
            files = type == 0 ? new File(path).list()
                    : inflater.getContext().getAssets().list(ASSET_DIRS[type].substring(0, ASSET_DIRS[type].length() - 1));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // File.list gives null for a missing or unreadable folder, and names then stays empty.
        if (files != null) {
            // Keeps the order the listing returned, so positions match the which passed to the
            // selection callback.
            names = Arrays.asList(files);
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(5);
        // Resource id 0 is harmless because getView builds its own ImageView and never inflates
        // it.
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses recycled cells but decodes the bitmap again on every bind, on the UI
                // thread.
                ImageView icon = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                icon.setLayoutParams(new GridView.LayoutParams(ImageUtils.dpToPx(getContext(), 56), ImageUtils.dpToPx(getContext(), 56)));
                icon.setImageBitmap(loadSticker(getItem(position)));
                return icon;
            }
        });
        grid.setOnItemClickListener(this);
        rootView = grid;
        return grid;
    }

    private Bitmap loadSticker(String name) {
        // Disk stickers decode from path + name; asset stickers pass the folder and the name to
        // ImageUtils.
        return type == 0 ? BitmapFactory.decodeFile(path + name) : ImageUtils.loadStickerBitmap(activity, ASSET_DIRS[type], name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (materialSelectListener != null) {
            String name = names.get(position);
            // Type 0 reports the absolute file path, other types only the file name; which is the
            // grid position.
            materialSelectListener.onMaterialSelected(type == 0 ? path + name : name, type, position);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
