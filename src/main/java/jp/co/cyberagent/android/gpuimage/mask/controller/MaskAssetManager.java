/*
 * Copies bundled asset files into a writable directory so they can be read as ordinary files, and
 * checks whether copies already exist. Mask and frame folders, named by the ids in the two arrays,
 * are copied under mask_new and frame below the given base path. A folder is copied again only
 * when it holds fewer than two entries. The three model .dat files go straight into the given
 * folder when missing. copyAssetDir walks an asset tree recursively, and copyAssetFile streams one
 * asset to disk through copyStream.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class MaskAssetManager {

    private static String MASK_FILE_2 = "2.dat";
    private static String MASK_FILE_1 = "1.dat";
    private static String MASK_FILE_3 = "3.dat";
    // mask asset folder names
    public static final String[] MASK_IDS = {
            "100015", "100016", "100017", "100018", "100019"
    };
    // frame asset folder names
    public static final String[] FRAME_IDS = {
            "200006", "200007", "200008", "200009", "200010"
    };

    /**
     * Returns null for a null file or a directory, and an empty string when the file cannot be
     * opened. Lines are joined without separators, so two lines "a" and "b" become "ab", and the
     * result is then trimmed.
     */
    public static String readFileText(File file) {

        String result = null;

        if (file != null && !file.isDirectory()) {

            Scanner scanner = null;
            StringBuilder sb = new StringBuilder();

            try {
                scanner = new Scanner(file, "utf-8");
                while (scanner.hasNextLine()) {
                    sb.append(scanner.nextLine());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }

            result = sb.toString().trim();
        }

        return result;
    }

    private static void copyMaskFiles(Context context, String folderName) {
        //模型文件存储路径
        File file = new File(folderName);
        //模型文件路径 2.dat
        File file2 = new File(file, MASK_FILE_2);
        //模型文件路径 1.dat
        File file3 = new File(file, MASK_FILE_1);
        //模型文件路径 3.dat
        File file4 = new File(file, MASK_FILE_3);
        // The folder is created first so each file copy has a parent directory.
        if (!file.exists()) {
            file.mkdirs();
        }

        // Only missing files are copied; an existing file is kept whatever its contents.
        if (!file2.exists()) {
            copyAssetFile(context, MASK_FILE_2, file2.toString());
        }

        if (!file3.exists()) {
            copyAssetFile(context, MASK_FILE_1, file3.toString());
        }

        if (!file4.exists()) {
            copyAssetFile(context, MASK_FILE_3, file4.toString());
        }
    }


    /**
     * Returns true even when a copy fails, because the result of copyAssetDir is not checked.
     */
    private static boolean copyMaskAssets(Context context, String animojiPath) {
        File maskPath = new File(animojiPath + "/mask_new");
        if (!maskPath.exists()) {
            maskPath.mkdirs();
        }
        for (String id : MASK_IDS) {
            boolean needFile = true;
            File file2 = new File(maskPath, id);
            if (file2.exists()) {
                File[] subFiles = file2.listFiles();
                // A folder with two or more entries counts as complete; fewer entries, or a failed
                // listing, trigger a fresh copy over it.
                if (subFiles != null && subFiles.length >= 2) {
                    needFile = false;
                }
            }
            if (needFile) {
                copyAssetDir(context, "mask_new/" + id, animojiPath + "/mask_new/" + id);
            }
        }

        return true;
    }

    /**
     * Checks only that the path exists; hasMaskDirectory makes the same check.
     */
    public static boolean hasMaskFile(String animojiPath, int size) {
        File file = new File(animojiPath + "/mask_new/" + size);
        return file.exists();
    }

    public static boolean hasMaskDirectory(String animojiPath, int size) {
        File file = new File(animojiPath + "/mask_new/" + size);
        return file.exists();
    }

    public static boolean hasFrameFile(String animojiPath, int size) {
        File file = new File(animojiPath + "/frame/" + size);
        return file.exists();
    }

    /**
     * Unlike hasFrameFile, also requires the folder to list at least one entry.
     */
    public static boolean hasFrameFiles(String animojiPath, int size) {
        File file = new File(animojiPath + "/frame/" + size);
        return file.exists() && file.listFiles() != null && file.listFiles().length >= 1;
    }

    private static void copyFrameAssets(Context context, String animojiPath) {
        File maskPath = new File(animojiPath + "/frame");
        if (!maskPath.exists()) {
            maskPath.mkdirs();
        }
        for (String id : FRAME_IDS) {
            File file = new File(maskPath, id);
            boolean needFile = true;
            if (file.exists()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null && subFiles.length >= 2) {
                    needFile = false;
                }
            }
            if (needFile) {
                copyAssetDir(context, "frame/" + id, animojiPath + "/frame/" + id);
            }

        }
    }

    public static void copyAllAssets(Context context, String animojiPath) {
        copyMaskAssets(context, animojiPath);
        copyFrameAssets(context, animojiPath);
    }

    public static void copyMaskFilesOnly(Context context, String animojiPath) {
        copyMaskFiles(context, animojiPath);
    }

    /**
     * Entries are sorted by substrings of their names: .dat and .json files keep their names, .png
     * and .jpg files are copied with those extensions removed (face.png becomes face), and any
     * other entry is treated as a subfolder and copied recursively.
     */
    public static boolean copyAssetDir(Context context, String assetPath, String dataDir) {
        boolean ret = true;
        try {
            String[] dirs = context.getAssets().list(assetPath);
            new File(dataDir).mkdirs();

            for (String d : dirs) {
                if (d.contains(".dat") || d.contains(".json")) {
                    // &= evaluates the right side every time, so later entries are still copied
                    // after one fails; the result is false if any copy failed or the listing
                    // threw.
                    ret &= copyAssetFile(context, assetPath + "/" + d, dataDir + "/" + d);
                } else if (d.contains(".png") || d.contains(".jpg")) {
                    ret &= copyAssetFile(context, assetPath + "/" + d, dataDir + "/" + d.replace(".png", "").replace(".jpg", ""));
                } else {
                    ret &= copyAssetDir(context, assetPath + "/" + d, dataDir + "/" + d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    private static boolean copyAssetFile(Context context, String assetPath, String dataFile) {
        boolean ret = true;
        AssetManager asset = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = asset.open(assetPath);
            // FileOutputStream truncates an existing file, so a repeat copy replaces the content
            // instead of appending to it.
            new File(dataFile).createNewFile();
            os = new FileOutputStream(dataFile);
            copyStream(is, os);
            os.flush();
        } catch (Exception e) {
            // Any failure, including a missing asset, is reported only through the false return.
            ret = false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException osEx) {
            }
        }
        return ret;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed, so the caller keeps
     * ownership of both.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        int BUF_SIZE = 1024;
        byte[] data = new byte[BUF_SIZE];
        int count = 0;
        while ((count = is.read(data)) != -1) {
            os.write(data, 0, count);
        }
    }
}
