/*
 * Copies model and filter asset files into the app's external files directory, where getModelPath
 * computes their paths, and builds the list of filter choices. copyAssetIfNeeded is the one copy
 * routine: getZipFiles uses it for each .zip asset, and copyAllModels uses it for a fixed set of
 * model files. loadFilterItems rebuilds the static filterItems list and findFilterItem searches
 * that same list, so lookups see only what the latest loadFilterItems call produced and find
 * nothing before the first call. PrefsUtils stores filter choices as names that findFilterItem
 * resolves back through this list.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalvilor.android.cameralib.FilterItem;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.R;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterModelUtils {
    public static final String BROOKLYN_MODEL = "filter_style_brooklyn.model";
    public static final String C7_MODEL = "filter_style_c7.model";
    public static final String T1_MODEL = "filter_style_t1.model";

    public static final String CHAPLIN_MODEL = "filter_style_chaplin.model";
    public static final String BABYPINK_MODEL = "filter_style_babypink.model";
    public static final String MODEL_779 = "filter_style_779.model";
    public static final String CITY_MODEL = "filter_style_city.model";
    public static final String ELEGANCE_MODEL = "filter_style_elegance.model";
    public static final String STAR_MODEL = "filter_style_star.model";
    public static final String SX70_MODEL = "filter_style_sx70.model";

    public static final String NO_MODEL = "filter_style_no.model";

    /**
     * MODE_NONE and MODE_DEFAULT share the value 0, so loadFilterItems treats them the same and
     * both yield the full list. MODE_ALT, like any other value, reaches the default branch and
     * yields an empty list.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALT = 1;

    private static final String ACTION_MODEL_FILE = "action_5.0.0.model";
    private static final String FACE_MODEL_FILE = "face_attribute_1.0.1.model";
    /**
     * Written by loadFilterItems, which replaces it on each call, and read by findFilterItem; it
     * stays null until the first load.
     */
    private static List<FilterItem> filterItems;

    /**
     * Copies the .zip assets into the external files directory, then returns the absolute paths of
     * the .zip files found there. It returns an empty list when the asset root cannot be listed.
     */
    public static ArrayList<String> getZipFiles(Context context) {
        ArrayList<String> pathList = new ArrayList<>();
        String[] filterFiles = null;
        try {
            AssetManager assets = context.getAssets();
            filterFiles = assets.list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (filterFiles != null) {
            String extraPath = null;
            File f = context.getExternalFilesDir(null);
            if (f != null) {
                extraPath = f.getAbsolutePath();
            }

            for (int i = 0; i < filterFiles.length; i++) {
                String filename = filterFiles[i];
                // This match is case-sensitive and may fall anywhere in the name, while the
                // listing below is case-insensitive and checks only the end. An asset
                // "pack.zip.bak" is copied but not returned, and a file "PACK.ZIP" already in the
                // folder is returned though it was never copied from assets.
                if (filename.indexOf(".zip") != -1) {
                    copyAssetIfNeeded(context, filename);
                }
            }
            // The listing covers every file in the directory, not only those just copied, so .zip
            // files placed there earlier are returned too.
            if (extraPath != null) {
                File filterFolder = new File(extraPath);
                File[] filterFolderFiles = filterFolder.listFiles();
                for (int i = 0; i < filterFolderFiles.length; i++) {
                    if (!filterFolderFiles[i].isDirectory()) {
                        String path = filterFolderFiles[i].getAbsolutePath();
                        filterFolderFiles[i].getPath();
                        if (path.trim().toLowerCase().endsWith(".zip")) {
                            pathList.add(path);
                        }
                    }
                }
            }
        }
        return pathList;
    }

    /**
     * @param context
     * @param filename asset中的文件名
     */
    public static boolean copyAssetIfNeeded(Context context, String filename) {

        // Returns true when the target path is unavailable, when the file already exists, or when
        // the copy finishes. It returns false only when an IOException occurs during the copy,
        // after removing the partial file.
        if (LogUtils.isLoggable()) {
            LogUtils.debug("copyFileIfNeed", "copy start name : %s", filename);
        }
        // The target is the asset's own name inside the external files directory; a null path,
        // when that directory is unavailable, skips the copy and still returns true.
        String path = getModelPath(context, filename);
        if(path != null) {
            // An existing file is never replaced, so an asset changed under the same name keeps
            // the old copy until that file is deleted.
            File file = new File(path);
            // Check if is saved
            if (!file.exists()) {
                try {

                    //OK, just copy the file from assets
                    if (file.exists()) {
                        file.delete();
                    }
                    // The empty file is created before the asset is opened, so if the asset cannot
                    // be opened the IOException handler deletes it again.
                    file.createNewFile();
                    InputStream localInputStream = context.getApplicationContext().getAssets().open(filename);
                    if (localInputStream == null) {
                        return false;
                    }
                    FileOutputStream localFileOutputStream = new FileOutputStream(file);

                    // Copies in 4096-byte chunks until read returns -1 at end of stream; a
                    // 10000-byte asset takes three writes of 4096, 4096 and 1808 bytes.
                    byte[] arrayOfByte = new byte[4096];
                    int offset;
                    while ((offset = localInputStream.read(arrayOfByte)) > 0)
                        localFileOutputStream.write(arrayOfByte, 0, offset);
                    localInputStream.close();
                    localFileOutputStream.close();
                    if (LogUtils.isLoggable()) {
                        LogUtils.debug("copyFileIfNeed", "copy end name : %s", filename);
                    }
                } catch (IOException e) {
                    file.delete();
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Joins the external files directory with the file name, giving for example
     * <dir>/action_5.0.0.model. It returns null when the directory is unavailable or the lookup
     * throws, and computes the path whether or not the file exists.
     */
    public static String getModelPath(Context context, String modelFileName) {
        String path = null;
        try {
            File file = context.getApplicationContext().getExternalFilesDir(null);
            if (file != null) {
                path = file.getAbsolutePath() + File.separator + modelFileName;
            }
        } catch (Exception e) {
            if (LogUtils.isLoggable()) {
                LogUtils.logException(e);
            }
        }
        return path;
    }

    /**
     * Copies the two model files and the ten filter style models in turn. Each call skips files
     * already present, and its result is ignored, so one failed copy does not stop the rest.
     */
    public static void copyAllModels(Context context) {
        copyAssetIfNeeded(context, ACTION_MODEL_FILE);
        copyAssetIfNeeded(context, FACE_MODEL_FILE);
        copyAssetIfNeeded(context, MODEL_779);
        copyAssetIfNeeded(context, ELEGANCE_MODEL);
        copyAssetIfNeeded(context, STAR_MODEL);
        copyAssetIfNeeded(context, BROOKLYN_MODEL);
        copyAssetIfNeeded(context, C7_MODEL);
        copyAssetIfNeeded(context, CHAPLIN_MODEL);
        copyAssetIfNeeded(context, SX70_MODEL);
        copyAssetIfNeeded(context, T1_MODEL);
        copyAssetIfNeeded(context, BABYPINK_MODEL);
        copyAssetIfNeeded(context, CITY_MODEL);
    }

    public static String getActionModelName() {
        return ACTION_MODEL_FILE;
    }

    public static String getActionModelPath(Context context) {
        return getModelPath(context, ACTION_MODEL_FILE);
    }

    public static String getFaceModelPath(Context context) {
        return getModelPath(context, FACE_MODEL_FILE);
    }

    /**
     * Builds a new list, assigns it to filterItems and returns that same list object, so a caller
     * that changes the returned list also changes what findFilterItem searches.
     */
    public static List<FilterItem> loadFilterItems(Context context, int mode) {
        filterItems = new ArrayList<FilterItem>();
        switch (mode) {
            case MODE_DEFAULT:
                // The first ten items are backed by model files and named by their model file
                // constant; the twenty that follow carry a FilterType instead. List order follows
                // the order of these add calls.
                filterItems.add(new FilterItem(R.string.mode_c7, R.drawable.mode_c7, C7_MODEL));
                PrefsUtils.getInt2(context, "filter_style_brooklyn.model", 1);
                filterItems.add(new FilterItem(R.string.mode_brooklyn, R.drawable.mode_brooklyn, BROOKLYN_MODEL));
                filterItems.add(new FilterItem(R.string.mode_t1, R.drawable.mode_t1, T1_MODEL));
                filterItems.add(new FilterItem(R.string.mode_chaplin, R.drawable.mode_chaplin, CHAPLIN_MODEL));
                filterItems.add(new FilterItem(R.string.mode_babypink, R.drawable.mode_babypink, BABYPINK_MODEL));
                filterItems.add(new FilterItem(R.string.mode_779, R.drawable.mode_779, MODEL_779));
                filterItems.add(new FilterItem(R.string.mode_city, R.drawable.mode_city, CITY_MODEL));
                filterItems.add(new FilterItem(R.string.mode_elegance, R.drawable.mode_elegance, ELEGANCE_MODEL));
                filterItems.add(new FilterItem(R.string.mode_star, R.drawable.mode_star, STAR_MODEL));
                filterItems.add(new FilterItem(R.string.mode_sx70, R.drawable.mode_sx70, SX70_MODEL));

                // new filter items
                filterItems.add(new FilterItem(R.string.filter_name_num9, R.drawable.icon_filter_thumb_num9,
                        FilterType.NUM9));
                filterItems.add(new FilterItem(R.string.filter_name_num8, R.drawable.icon_filter_thumb_num8,
                        FilterType.NUM8));
                filterItems.add(new FilterItem(R.string.filter_name_num36, R.drawable.icon_filter_thumb_num36,
                        FilterType.NUM36));
                filterItems.add(new FilterItem(R.string.filter_name_num32, R.drawable.icon_filter_thumb_num32,
                        FilterType.NUM32));
                filterItems.add(new FilterItem(R.string.filter_name_num31, R.drawable.icon_filter_thumb_num31,
                        FilterType.NUM31));
                filterItems.add(new FilterItem(R.string.filter_name_num38, R.drawable.icon_filter_thumb_num38,
                        FilterType.NUM38));
                filterItems.add(new FilterItem(R.string.filter_name_num1, R.drawable.icon_filter_thumb_num1,
                        FilterType.NUM1));
                filterItems.add(new FilterItem(R.string.filter_name_num2, R.drawable.icon_filter_thumb_num2,
                        FilterType.NUM2));
                filterItems.add(new FilterItem(R.string.filter_name_num6, R.drawable.icon_filter_thumb_num6,
                        FilterType.NUM6));
                filterItems.add(new FilterItem(R.string.filter_name_num7, R.drawable.icon_filter_thumb_num7,
                        FilterType.NUM7));
                filterItems.add(new FilterItem(R.string.filter_name_num27, R.drawable.icon_filter_thumb_num27,
                        FilterType.NUM27));
                filterItems.add(new FilterItem(R.string.filter_name_num21, R.drawable.icon_filter_thumb_num21,
                        FilterType.NUM21));
                filterItems.add(new FilterItem(R.string.filter_name_num25, R.drawable.icon_filter_thumb_num25,
                        FilterType.NUM25));
                filterItems.add(new FilterItem(R.string.filter_name_num80, R.drawable.icon_filter_thumb_num80,
                        FilterType.NUM80));
                filterItems.add(new FilterItem(R.string.filter_name_num81, R.drawable.icon_filter_thumb_num81,
                        FilterType.NUM81));
                filterItems.add(new FilterItem(R.string.filter_name_num68, R.drawable.icon_filter_thumb_num68,
                        FilterType.NUM68));
                filterItems.add(new FilterItem(R.string.filter_name_num3, R.drawable.icon_filter_thumb_num3,
                        FilterType.NUM3));
                filterItems.add(new FilterItem(R.string.filter_name_num11, R.drawable.icon_filter_thumb_num11,
                        FilterType.NUM11));
                filterItems.add(new FilterItem(R.string.filter_name_num12, R.drawable.icon_filter_thumb_num12,
                        FilterType.NUM12));
                filterItems.add(new FilterItem(R.string.filter_name_num15, R.drawable.icon_filter_thumb_num15,
                        FilterType.NUM15));
                break;
            default:
                break;
        }
        return filterItems;
    }

    /**
     * Returns the first item whose FilterType name or modelName equals the given name, so both
     * forms that PrefsUtils.putFilterItems writes resolve. It returns null when nothing matches or
     * when loadFilterItems has not run.
     */
    public static FilterItem findFilterItem(String modelName) {
        FilterItem item;
        if (filterItems != null) {
            Iterator iterator = filterItems.iterator();
            while (iterator.hasNext()) {
                FilterItem fi = (FilterItem) iterator.next();
                if ((fi.filterType != null && modelName.equals(fi.filterType.name())) || modelName.equals(fi.modelName)) {
                    item = fi;
                    return item;
                }
            }
        }
        return null;
    }
}
