/*
 * Loads mask bundles from an unpacked mask folder and manages mask and frame files under the app's
 * files directory. loadMasks finds data.json, parses its entries, keeps only those whose c field
 * is Cover or Flat, rewrites their j field through h, and pairs each with bitmaps from loadFrames
 * and loadFrame. The other methods copy frame images into frame/<key>/frame, crop such a frame to
 * a bottom strip, and save, unzip or locate mask archives under mask_new.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.util.ZipUtils;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.ArrayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.mask.g;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager;
import jp.co.cyberagent.android.gpuimage.mask.controller.f;
import jp.co.cyberagent.android.gpuimage.mask.controller.h;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskType;

/**
 * @Description:
 * mask相关类
 */
public class MaskFiles {
    public static final int VERSION = 2;

    public static ArrayList<g> loadMasks(File rootFolder) {
        ArrayList<g> bundles = new ArrayList<>();
        File jsonFile = findDataJson(rootFolder);
        f[] entries = MaskJsonParser.parseMasks(MaskAssetManager.readFileText(jsonFile));
        // Returns null when parsing yields no entries, and an empty list when entries exist but
        // none is Cover or Flat.
        if (ArrayUtils.isEmpty(entries)) {
            return null;
        }
        for (f entry : entries) {
            if (MaskType.Cover.equals(entry.c)) {
                entry.j = h.b(entry.j);
            } else if (MaskType.Flat.equals(entry.c)) {
                entry.j = h.d();
            } else {
                // only Cover and Flat masks are loaded
                continue;
            }

            ArrayList<Bitmap> frames = loadFrames(rootFolder, entry);
            g bundle = new g(entry, frames);
            bundles.add(bundle);
        }

        return bundles;
    }

    public static File findDataJson(File rootFolder) {
        File jsonFile = new File(rootFolder, "data.json");
        if (!jsonFile.exists()) {
            return null;
        }

        return jsonFile;
    }

    public static ArrayList<Bitmap> loadFrames(File rootFolder, f entry) {
        ArrayList<Bitmap> frames = new ArrayList<>();
        // Loads entry.h frames; when entry.i is true names get a three-digit suffix, so base
        // "mask" at i = 7 reads "mask_007".
        for (int i = 0; i < entry.h; i++) {
            String frameName = entry.b;
            if (entry.i) {
                frameName = String.format(Locale.ENGLISH, "%s_%03d", frameName, i);
            }
            Bitmap frame = loadFrame(rootFolder, frameName, entry.c);
            // Missing or undecodable files are skipped, so the list can be shorter than entry.h.
            if (frame != null) {
                frames.add(frame);
            }
        }

        return frames;
    }

    public static Bitmap loadFrame(File rootFolder, String frameName, MaskType maskType) {
        File frameFile = new File(rootFolder, frameName);
        if (!frameFile.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(frameFile.getPath());
        // Flat frames are rotated 90 degrees counterclockwise into a new bitmap and the decoded
        // one is recycled; other types return as decoded.
        if (bitmap != null && MaskType.Flat.equals(maskType)) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-90);
            Bitmap flatMask = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return flatMask;
        }

        return bitmap;
    }

    /**
     * 安装素材
     */
    public static boolean installFrame(String originMaskPath, String md5) {
        // Frame files sit at frame/<md5>/frame under the files directory, the layout cropFrame
        // reads when given that frame folder; copyFile's result is returned.
        File frameDir = new File(HiApplication.filesDirPath, "frame/" + md5);
        if (!frameDir.exists()) {
            frameDir.mkdirs();
        }
        File frameFile = new File(frameDir, "frame");
        return FileUtils.copyFile(new File(originMaskPath), frameFile);
    }

    public static boolean installMaterial(String originMaskPath, Material material) {
        // Same layout as installFrame but keyed by the material id.
        File frameDir = new File(HiApplication.filesDirPath, "frame/" + String.valueOf(material.id));
        if (!frameDir.exists()) {
            frameDir.mkdirs();
        }
        File frameFile = new File(frameDir, "frame");
        return FileUtils.copyFile(new File(originMaskPath), frameFile);
    }

    public static Bitmap cropFrame(String frameDir, String md5, float cropValue) {
        // Keeps a strip at the bottom of the frame whose height is the width times cropValue.
        File frameFile = new File(frameDir, md5 + "/frame");
        Bitmap oriBitmap = BitmapFactory.decodeFile(frameFile.getPath());
        if (oriBitmap != null) {
            int oriWidth = oriBitmap.getWidth();
            int oriHeight = oriBitmap.getHeight();

            int width = oriWidth;
            // For a 1000×1500 frame with cropValue 1.0 the height is 1000 and topY 500, so rows
            // 500–1499 are kept; with cropValue 1.5 topY is 0, below 10, and the uncropped bitmap
            // comes back.
            int height = (int) (oriWidth * cropValue);
            int topY = oriHeight - height;

            if((topY < 10)) {
                return oriBitmap;
            }
            try {
                Bitmap bitmap = Bitmap.createBitmap(oriBitmap, 0, topY, width, height);
                oriBitmap.recycle();
                return bitmap;
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.logException(e);
                }
                return null;
            }
        }

        return null;
    }

    public static boolean unzipMask(Context context, File file, String id) {
        File destFile = new File(HiApplication.filesDirPath, "mask_new/" + id);
        try {
            String filePath = file.getAbsolutePath();
            // Archives without a .zip suffix are renamed first, and the renamed file is what gets
            // unzipped into mask_new/<id>.
            if (!filePath.endsWith(".zip")) {
                File fileZip = new File(filePath + ".zip");
                file.renameTo(fileZip);
                file = fileZip;
            }
            ZipUtils.unzip(file.getAbsolutePath(), destFile.getAbsolutePath()); //解压缩
            return true;
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
            return false;
        }
    }

    public static String findMaskZip(String md5) {
        // Returns the first .zip path in mask_new/<md5>, in listFiles order, or null when the
        // folder is absent or holds none.
        File frameDir = new File(HiApplication.filesDirPath, "mask_new/" + md5);
        if (frameDir.exists()) {
            File[] files = frameDir.listFiles();
            for (File file : files) {
                if (file.exists() && !TextUtils.isEmpty(file.getAbsolutePath()) && file.getAbsolutePath().endsWith(".zip")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    public static boolean saveMask(File file, String name) {
        File dir = new File(HiApplication.filesDirPath, "mask_new");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File destFile = new File(HiApplication.filesDirPath, "mask_new/" + name);
        try {
            // Returns true whenever copyFile does not throw.
            FileUtils.copyFile(file, destFile);
            return true;
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
            return false;
        }
    }
}
