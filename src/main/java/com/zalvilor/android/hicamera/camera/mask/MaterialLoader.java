/*
 * Builds the lists the material screens start from. The type tabs are made in code, and the mask
 * and frame materials are found by probing fixed id ranges on disk. Masks missing from the files
 * directory are copied out of the app assets and then listed as downloaded. Each found material
 * gets a collected flag from MaterialDao. All paths are built from HiApplication.filesDirPath, so
 * it must be set before these methods run.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MaterialLoader {

    public static ArrayList<Material> getLocalMaterials() {
        return null;
    }

    /**
     * Builds the same "my" (-3) and "hot" (-2) tabs, in the same order, that createTypeList puts
     * first, and leaves out "new" and "normal".
     */
    public static ArrayList<Type> createDefaultTypes() {
        Type my = new Type();
        Type hot = new Type();
        my.id = -3;
        my.name = "my";
        hot.id = -2;
        hot.name = "hot";
        ArrayList<Type> list = new ArrayList<Type>();
        list.add(my);
        list.add(hot);
        return list;
    }

    /**
     * Returns the four built-in chartlet tabs: "my" (-3), "hot" (-2), "new" (-1), "normal" (1).
     */
    public static ArrayList<Type> createTypeList() {
        Type my = new Type();
        Type hot = new Type();
        Type newType = new Type();
        Type normal = new Type();
        my.id = -3;
        my.name = "my";
        hot.id = -2;
        hot.name = "hot";
        newType.id = -1;
        newType.name = "new";
        normal.id = 1;
        normal.name = "normal";
        ArrayList<Type> list = new ArrayList<Type>();
        list.add(my);
        list.add(hot);
        list.add(newType);
        list.add(normal);
        return list;
    }

    public static ArrayList<Material> getOnlineMaterials() {

        return null;
    }

    /**
     * Checks ids 100115 to 100126 (twelve ids, upper bound exclusive). An id is listed when
     * MaskAssetManager.hasMaskDirectory reports it for the files dir, or when assets exist under
     * mask_new/<id>, which are copied out first. Each entry has category 0, type -2 and a collected
     * flag from MaterialDao. Its iconUrl is filesDirPath/mask_new/<id>.png. An IOException skips
     * only that id.
     */
    public static ArrayList<Material> loadDownloadedMaterials(Context context) {
        ArrayList<Material> list = new ArrayList<Material>();
        AssetManager assetManager = context.getAssets();
        boolean exist;
        int material_id;
        //mask
        File file = new File(HiApplication.filesDirPath, "mask_new");
        if (!file.exists()) {
            file.mkdir();
        }
        for (int i = 100115; i < 100127; i++) {
            try {
                exist = jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasMaskDirectory(HiApplication.filesDirPath, i);
                // The collected flag is looked up for every id in the range, including ids that
                // end up not being listed.
                boolean collected = MaterialDao.isCollected(context, 0, i);
                if (exist) {
                    material_id = i;
                    Material material = new Material(0, -2, material_id, collected ? 1 : 0);
                    material.iconUrl = HiApplication.filesDirPath + "/mask_new/" + material_id + ".png";
                    // Marking the item DOWNLOADED makes the list adapter show no badge or spinner,
                    // and allows its check mark to appear.
                    material.status = DownloadStatus.DOWNLOADED;
                    list.add(material);
                } else {
                    // AssetManager.list returns the entries inside the asset folder mask_new/<id>;
                    // an id with no such folder yields no entries and is left out.
                    String[] masks = assetManager.list("mask_new/" + i);
                    if (masks != null && masks.length > 0) {
                        for (int j = 0; j < masks.length; j++) {
                            // Each asset is written flat into filesDirPath/mask_new, not into a
                            // per-id subfolder.
                            copyAssetFile(context, "mask_new/" + i + "/", masks[j]);
                        }
                        // The id is listed once the copy loop ends, even if a copy failed, because
                        // copyAssetFile prints its own IOExceptions and does not rethrow them.
                        material_id = i;
                        Material material = new Material(0, -2, material_id, collected ? 1 : 0);
                        material.iconUrl = HiApplication.filesDirPath + "/mask_new/" + material_id + ".png";
                        material.status = DownloadStatus.DOWNLOADED;
                        list.add(material);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Every ".zip" is removed from the asset name to form the target name, so "x.zip" is written
     * as "x". If a file with that name already exists, nothing is copied and the file is not
     * overwritten.
     */
    private static void copyAssetFile(Context context, String path, String name) {
        File tmp = new File(HiApplication.filesDirPath + "/mask_new", name.replace(".zip", ""));
        if (!tmp.exists()) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open(path + name);
                tmp.createNewFile();
                outputStream = new FileOutputStream(tmp);
                jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.copyStream(inputStream, outputStream);
                // Flushing before the close in finally makes sure all copied bytes are handed to
                // the file.
                outputStream.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (inputStream != null && outputStream != null) {
                    try {
                        inputStream.close();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Checks frame ids 200006 to 200010 one by one in ascending order. Each id for which
     * MaskAssetManager.hasFrameFiles returns true is added with category 1 and type -2.
     */
    public static ArrayList<Material> loadFrameMaterials(Context context) {
        // Unlike masks, frames are never copied from assets and get no status or iconUrl here, so
        // the list adapter builds their icon path as frame/<id>/icon.
        ArrayList<Material> list = new ArrayList<Material>();
        if (jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasFrameFiles(HiApplication.filesDirPath, 200006)) {
            boolean collected = MaterialDao.isCollected(context, 1, 200006);
            list.add(new Material(1, -2, 200006, collected ? 1 : 0));
        }
        if (jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasFrameFiles(HiApplication.filesDirPath, 200007)) {
            boolean collected = MaterialDao.isCollected(context, 1, 200007);
            list.add(new Material(1, -2, 200007, collected ? 1 : 0));
        }
        if (jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasFrameFiles(HiApplication.filesDirPath, 200008)) {
            boolean collected = MaterialDao.isCollected(context, 1, 200008);
            list.add(new Material(1, -2, 200008, collected ? 1 : 0));
        }
        if (jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasFrameFiles(HiApplication.filesDirPath, 200009)) {
            boolean collected = MaterialDao.isCollected(context, 1, 200009);
            list.add(new Material(1, -2, 200009, collected ? 1 : 0));
        }
        if (jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasFrameFiles(HiApplication.filesDirPath, 200010)) {
            boolean collected = MaterialDao.isCollected(context, 1, 200010);
            list.add(new Material(1, -2, 200010, collected ? 1 : 0));
        }
        return list;
    }
}
