/*
 * Reads, writes and transforms bitmaps for the camera app. Every save goes through writeJpeg,
 * which writes a JPEG at quality 95 into a created folder and then starts a MediaScanner on the
 * file. decodeUri decodes in two passes to pick a sample size for the memory level. The GPU paths
 * wrap the bitmap in a GPUBackImage with the filter. Callbacks are called directly on the calling
 * thread once the work is done.
 */
package com.zalvilor.android.cameralib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Bitmap input and output: decoding, saving as JPEG (then scanned into the gallery), scaling, and
 * rendering through GPU filters. Callbacks run on the calling thread.
 */
public class BitmapLoader {
    /**
     * Quality passed to every JPEG compression in this class, on a 0..100 scale.
     */
    private static final int JPEG_QUALITY = 95;

    public interface PictureCallback {
        void onPictureCreated(Bitmap bitmap);
    }

    public interface OnPictureCreatedListener {
        void onPictureCreated(Bitmap bitmap);
    }

    /** Opens path for writing, creating its folder. */
    public static OutputStream openOutputStream(Context context, String path) throws IOException {
        // The parent folder is made when missing, and FileOutputStream creates or truncates the
        // file itself.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    /**
     * Saves a camera photo turned by rotation degrees (mirrored for the front camera) in the photo
     * folder, at most ImageUtils.getMaxDimension(memLevel) on its longer side. watermark and
     * spliced tell the capture kind and change nothing in the file. Returns the saved path, or null.
     */
    public static String saveBitmap(Activity activity, Bitmap bitmap, String memLevel, int rotation, int cameraId,
                                    int watermark, int spliced) {
        // The matrix applies the front-camera mirror first, then the rotation, then the downscale,
        // so mirroring happens in the sensor's own orientation.
        Matrix matrix = new Matrix();
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // getCameraInfo throws for an unknown camera id; the photo is then saved without
            // mirroring.
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                matrix.postScale(-1, 1);
            }
        } catch (RuntimeException e) {
            LogUtils.logException(e);
        }
        matrix.postRotate(rotation);
        // With a maximum of 2048, a 4000x3000 photo scales by 0.512 to 2048x1536. Smaller photos
        // keep scale 1, so the size never grows.
        float scale = Math.min(1f, (float) ImageUtils.getMaxDimension(activity, memLevel)
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        Bitmap photo = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        String name = ImageUtils.generateFileName() + ".jpg";
        // Returns the photo folder joined with the name when the write succeeds, and null
        // otherwise.
        return writeJpeg(activity, ImageUtils.getPhotoDir(activity), name, photo) ? ImageUtils.getPhotoDir(activity) + name : null;
    }

    public static boolean saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
        return writeJpeg(context, dir, name, bitmap);
    }

    /** Saves the bitmap turned by rotation degrees in the photo folder. */
    public static void saveBitmap(Bitmap bitmap, Context context, int rotation, String name, PictureCallback callback) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap photo = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        boolean saved = writeJpeg(context, ImageUtils.getPhotoDir(context), name, photo);
        // The callback receives the rotated copy on success and null on failure.
        callback.onPictureCreated(saved ? photo : null);
    }

    public static void saveBitmap(Bitmap bitmap, Context context, String dir, String name, OnPictureCreatedListener listener) {
        // Here the listener receives the bitmap passed in, not a copy.
        listener.onPictureCreated(writeJpeg(context, dir, name, bitmap) ? bitmap : null);
    }

    private static boolean writeJpeg(Context context, String dir, String name, Bitmap bitmap) {
        // A null or recycled bitmap writes no file and counts as a failure.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // Inserts a slash only when needed: "/a/b" and "x.jpg" give "/a/b/x.jpg".
        String path = dir.endsWith("/") ? dir + name : dir + "/" + name;
        OutputStream out = null;
        try {
            out = openOutputStream(context, path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            LogUtils.logException(e);
            return false;
        } finally {
            // An error on close is ignored, and the write still counts as saved.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The scan starts only after the stream is closed, so it sees the complete file.
        new MediaScanner(context, path);
        return true;
    }

    /** Decodes the picture at uri, sampled down to the editing size of the memory level. */
    public static Bitmap decodeUri(Context context, Uri uri, String memLevel) {
        // The decode is two passes: the first reads only the dimensions, the second decodes with a
        // sample size that brings the picture near max.
        int max = ImageUtils.getDefaultImageSize(context, memLevel);
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inSampleSize = ImageUtils.calcSampleSize(opts.outWidth, opts.outHeight, max);
            opts.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, Uri uri, String memLevel) {
        return decodeUri(context, uri, memLevel);
    }

    /** Renders the bitmap through the filter; the callback gets the result. */
    public static void createPicture(Bitmap bitmap, Context context, String dir, String name, GPUImageFilter filter,
                                     PictureCallback callback) {
        // Rendering runs synchronously, and dir and name play no part in the result.
        callback.onPictureCreated(render(context, bitmap, filter));
    }

    public static void applyFilters(Bitmap bitmap, Context context, String dir, String name, GPUImageFilter filter,
                                    PictureCallback callback) {
        createPicture(bitmap, context, dir, name, filter, callback);
    }

    private static Bitmap render(Context context, Bitmap bitmap, GPUImageFilter filter) {
        GPUBackImage image = new GPUBackImage(context);
        image.a(filter);
        return image.getBitmapWithFilterApplied(bitmap);
    }

    /**
     * Keystone correction: horizontal and vertical tilt in percent of the side narrow the far edge.
     * The preview flag is kept for the caller's two uses (preview and final) that share one result.
     */
    public static Bitmap applyPerspective(Context context, Bitmap bitmap, float horizontal, float vertical, boolean preview) {
        // For w = 1000 and vertical = 10, dx is 100. A positive value pulls the top corners in to
        // x 100 and 900, and a negative value pulls in the bottom ones. horizontal does the same
        // to the left or right edge along y.
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float dx = w * Math.abs(vertical) / 100f;
        float dy = h * Math.abs(horizontal) / 100f;
        float topInset = vertical > 0 ? dx : 0;
        float bottomInset = vertical < 0 ? dx : 0;
        float leftInset = horizontal > 0 ? dy : 0;
        float rightInset = horizontal < 0 ? dy : 0;
        // Corners are listed as top-left, top-right, bottom-right, bottom-left, matching dst.
        float[] src = {0, 0, w, 0, w, h, 0, h};
        float[] dst = {topInset, leftInset, w - topInset, rightInset, w - bottomInset, h - rightInset, bottomInset, h - leftInset};
        Matrix matrix = new Matrix();
        // Four point pairs give a full perspective matrix, not just an affine one.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        // The output keeps the source size, and areas the warped image no longer covers stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, null);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height, true);
    }

    /**
     * Lays the frames out in a rows x cols grid, each with its emoji (asset emoji/id) in the lower
     * right corner, renders the grid through the filter and saves it in the photo folder as name.
     */
    public static Bitmap composeCollage(Context context, GPUImageFilter filter, List<Bitmap> frames, List<Integer> emojis,
                                       int rows, int cols, String name) {
        if (frames == null || frames.isEmpty()) {
            return null;
        }
        // Every cell takes the first frame's size, and other frames are stretched to fit it.
        int cellW = frames.get(0).getWidth();
        int cellH = frames.get(0).getHeight();
        Bitmap collage = Bitmap.createBitmap(cellW * cols, cellH * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        // Frames beyond rows x cols are left out.
        for (int i = 0; i < frames.size() && i < rows * cols; i++) {
            // Cells fill row by row: with cols 2, frame 3 lands at left = cellW and top = cellH.
            int left = i % cols * cellW;
            int top = i / cols * cellH;
            canvas.drawBitmap(frames.get(i), null, new Rect(left, top, left + cellW, top + cellH), null);
            Bitmap emoji = emojis != null && i < emojis.size()
                    ? ImageUtils.loadAssetBitmap(context, "emoji/", String.valueOf(emojis.get(i))) : null;
            if (emoji != null) {
                // The emoji square is a quarter of the cell's shorter side, drawn flush with the
                // cell's bottom-right corner.
                int size = Math.min(cellW, cellH) / 4;
                canvas.drawBitmap(emoji, null, new Rect(left + cellW - size, top + cellH - size, left + cellW, top + cellH), null);
            }
        }
        Bitmap result = render(context, collage, filter);
        // The filtered collage is returned even when writing it fails.
        writeJpeg(context, ImageUtils.getPhotoDir(context), name, result);
        return result;
    }
}
