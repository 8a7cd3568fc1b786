/*
 * Static helpers for the camera screens: unit conversion, preference-backed sound and photo-size
 * settings, decoding of asset and file bitmaps, preview sizing, file naming, storage paths, store
 * and network checks, and slide animations. The static fields hold ratios and bitmaps that one
 * screen sets and another reads. This class neither synchronises nor clears them, so callers own
 * their lifetime.
 */
package com.zalvilor.android.cameralib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.zalvilor.android.cameralib.CameraManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image, screen and view helpers of the camera, plus the bitmaps and settings handed between
 * screens. Several names stand for one helper; they all share one body.
 */
public class ImageUtils {
    private static final String KEY_MUTE_MODE = "mute_mode";
    private static final String KEY_PHOTO_SCALE = "photo_scale";

    /**
     * Read once when the class loads, so a locale change while the process runs is not reflected.
     */
    public static String language = Locale.getDefault().getLanguage();
    public static String languageCode = Locale.getDefault().getLanguage();
    /** Camera screen ratio, "1/1" or "4/3" (set by the camera screen). */
    public static String screenRatio = "4/3";
    /**
     * Separate fields from screenRatio; nothing here keeps the three ratio strings equal.
     */
    public static String previewRatio = "4/3";
    public static String aspectRatio = "4/3";
    /** Path of the last saved photo. */
    public static String lastPhoto;
    /**
     * Static references keep these bitmaps alive until a caller sets them to null or replaces
     * them.
     */
    public static Bitmap cameraBitmap;
    public static Bitmap sharedBitmap;
    public static Bitmap previewBitmap;
    public static Bitmap pendingEditBitmap;
    public static Bitmap cachedImage;

    /** Implemented by a screen that hands out views to listen to. */
    public interface ViewListener {
        void setListener(View view);
    }

    /**
     * getMetrics on the default display gives the size in the current orientation and can leave
     * out the system bars.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before the cast so positive values round to nearest. For example, 1 dp at
        // density 2.625 gives 3.125, so 3 px rather than 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Shutter sound off: mode "2" stored by setMuteMode. */
    public static boolean isSoundDisabled(Context context) {
        // Only the stored string "2" mutes; an unset preference defaults to "1", so the sound
        // plays.
        return "2".equals(PrefsUtils.getString3(context, KEY_MUTE_MODE, "1"));
    }

    public static boolean isSilentMode(Context context) {
        return isSoundDisabled(context);
    }

    public static boolean isMute(Context context) {
        return isSoundDisabled(context);
    }

    /** "1" plays the shutter sound, "2" mutes it. */
    public static void setMuteMode(Context context, String mode) {
        PrefsUtils.putString2(context, KEY_MUTE_MODE, mode);
    }

    /** Longest side of a saved photo for the memory level "1", "2" or "3", times the photo scale. */
    public static int getMaxDimension(Context context, String memLevel) {
        // For example, level "2" at scale 0.8 gives 960 * 2 * 0.8 = 1536; the cast drops any
        // fraction.
        return (int) (getDefaultImageSize(context, memLevel) * 2 * getPhotoScale(context));
    }

    /** Side of an image loaded for editing: 640 for memory level "1", 960 for "2", else 1280. */
    public static int getDefaultImageSize(Context context, String memLevel) {
        // Context is not read; null, or any value other than "1" or "2", gives 1280.
        if ("1".equals(memLevel)) {
            return 640;
        }
        return "2".equals(memLevel) ? 960 : 1280;
    }

    public static int getBitmapSize(Context context, String memLevel) {
        return getDefaultImageSize(context, memLevel);
    }

    /** The power of two that brings the longer side of w x h to at most max. */
    public static int calcSampleSize(int w, int h, int max) {
        int sampleSize = 1;
        // Uses integer division. For example, 4000 x 3000 with max 1280 tries 4000, then 2000,
        // then 1000, and returns 4. A failed bounds decode leaves sizes of -1, so the result stays
        // 1.
        while (Math.max(w, h) / sampleSize > max) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static float getPhotoScale(Context context) {
        // Defaults to 1.0, which getPhotoSize reports as "high".
        return PrefsUtils.getFloat2(context, KEY_PHOTO_SCALE, 1.0f);
    }

    /** "high" (scale 1.0), "middle" (0.8) or "low". */
    public static String getPhotoSize(Context context) {
        float scale = getPhotoScale(context);
        // The thresholds are inclusive: 0.9 is "middle", 0.79 is "low", and anything from 1.0 up,
        // such as 1.2, is "high".
        return scale >= 1.0f ? "high" : scale >= 0.8f ? "middle" : "low";
    }

    public static void setPhotoScale(Context context, float scale) {
        PrefsUtils.putFloat(context, KEY_PHOTO_SCALE, scale);
    }

    /** Rotation of the device display, which the saved photo takes. */
    public static int getPhotoRotation(Context context) {
        // Context is not read; the value comes from the CameraManager singleton.
        return CameraManager.getInstance().getDisplayRotation();
    }

    /** Shows the asset dir + name + suffix in the view. */
    public static void loadImage(Context context, String dir, String name, ImageView view, String suffix) {
        // dir, name and suffix are joined with no separator, as in "stickers/" + "cat" + ".png". A
        // failed load sets a null bitmap, which clears the view.
        view.setImageBitmap(loadAssetBitmap(context, dir, name + suffix));
    }

    public static void loadImageAsset(Context context, String dir, String name, ImageView view, String suffix) {
        loadImage(context, dir, name, view, suffix);
    }

    public static Bitmap loadAssetBitmap(Context context, String dir, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(dir + name);
            // decodeStream returns null for data it can't decode, and nothing is logged; only
            // failures to open reach the catch.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.logException(e);
            return null;
        } finally {
            // The stream is closed on every path, and a failure to close is ignored so it can't
            // replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Bitmap loadStickerBitmap(Context context, String dir, String name) {
        return loadAssetBitmap(context, dir, name);
    }

    /** Decodes the file at path, sampled down to the default image size. */
    public static Bitmap decodeBitmap(Context context, String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the bounds, so no pixels are allocated for a large file.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Passes null as the level, so the limit is always 1280.
        opts.inSampleSize = calcSampleSize(opts.outWidth, opts.outHeight, getDefaultImageSize(context, null));
        opts.inJustDecodeBounds = false;
        // The second pass decodes at the chosen sample size; it returns null if the file is
        // missing or unreadable.
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap decodeFile(Context context, String path) {
        return decodeBitmap(context, path);
    }

    public static Bitmap decodeImage(Context context, String path) {
        return decodeBitmap(context, path);
    }

    /** {width, height}; {0, 0} for no bitmap. */
    public static int[] getSize(Bitmap bitmap) {
        return bitmap == null ? new int[]{0, 0} : new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    /**
     * Sizes preview to the largest imgW:imgH box inside w x h; container is the view measured.
     */
    public static void fitPreview(int w, int h, View container, View preview, int imgW, int imgH) {
        // Zero or negative sizes leave the layout unchanged, which also keeps the divisions below
        // from dividing by zero.
        if (w <= 0 || h <= 0 || imgW <= 0 || imgH <= 0) {
            return;
        }
        // The preview must already have layout params, since they are changed in place and then
        // set back.
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        // Compares w/h with imgW/imgH by multiplying across in long, which avoids both division
        // and int overflow. For example, a 1080 x 1920 area and a 3:4 image give 4320 <= 5760, so
        // the width is 1080 and the height 1440.
        if ((long) w * imgH > (long) h * imgW) {
            params.height = h;
            params.width = (int) ((long) h * imgW / imgH);
        } else {
            params.width = w;
            params.height = (int) ((long) w * imgH / imgW);
        }
        preview.setLayoutParams(params);
    }

    public static void fitPreviewSize(int w, int h, View container, View preview, int imgW, int imgH) {
        fitPreview(w, h, container, preview, imgW, imgH);
    }

    public static void fitPreviewToImage(int w, int h, View container, View preview, int imgW, int imgH) {
        fitPreview(w, h, container, preview, imgW, imgH);
    }

    public static void fitViewToImage(int w, int h, View container, View preview, int imgW, int imgH) {
        fitPreview(w, h, container, preview, imgW, imgH);
    }

    public static void adjustPreviewSize(int w, int h, View container, View preview, int imgW, int imgH) {
        fitPreview(w, h, container, preview, imgW, imgH);
    }

    public static void layoutPreview(int w, int h, View container, View preview, int imgW, int imgH) {
        fitPreview(w, h, container, preview, imgW, imgH);
    }

    /** A name from the current time, for example "IMG_20170714_093012_123". */
    public static String generateFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale; two calls in the same
        // millisecond give the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static String createFileName() {
        return generateFileName();
    }

    public static String newFileName() {
        return generateFileName();
    }

    /** The folder photos are saved in (the device's DCIM folder), ending with "/". */
    /** The folder chosen in the storage setting ("storage_path"), else DCIM; ends with "/". */
    public static String getSaveDir(Context context) {
        // The DCIM fallback is built on every call, even when the preference is set, because it is
        // the default argument.
        return PrefsUtils.getString3(context, "storage_path",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/");
    }

    public static String getPhotoDir(Context context) {
        return getSaveDir(context);
    }

    public static String getStoragePath(Context context) {
        return getSaveDir(context);
    }

    /** Deletes the file and its media store row. */
    public static void deleteImage(Context context, String path) {
        // The row is deleted by an exact match on the DATA column whether or not the file was
        // deleted, so path must be the same string the media store holds.
        new File(path).delete();
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    public static void deleteMediaFile(Context context, String path) {
        deleteImage(context, path);
    }

    /** Opens the app's store page, in the market app if there is one, else in the browser. */
    public static void openMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Needed when context is not an Activity, since a plain context can't start an activity
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    public static void openAppMarket(Context context, String pkg) {
        openMarket(context, pkg);
    }

    public static boolean isNetworkAvailable(Context context) {
        // init runs on every call before the query, so NetworkHelper is ready whichever helper is
        // used first.
        NetworkHelper.getInstance().init(context);
        return NetworkHelper.getInstance().isNetworkAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** True when Google Play is installed. */
    public static boolean check(Context context) {
        try {
            // Looks up the store's package name; flags 0 fetch only the basic package info.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Slides the view up into place from its own height below. */
    public static Animator createShowAnimator(final View view) {
        // The animator is not started here. The start offset is the height at creation, so a view
        // not yet laid out (height 0) doesn't move.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only when the animation starts, so a start delay keeps the view
                // hidden until then.
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /** Slides the view down by its height, then hides it. */
    public static Animator createHideAnimator(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // The translation is reset after hiding, so the view sits in place when it is next
                // made visible.
                view.setTranslationY(0);
            }
        });
        return animator;
    }

    /** side 0 slides the view in from the top, 1 from the bottom. */
    public static void showWithAnimation(final View view, int side) {
        // Any side other than 0 counts as the bottom. The animator starts at once and isn't
        // returned, so it can't be cancelled.
        float from = side == 0 ? -view.getHeight() : view.getHeight();
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "translationY", from, 0).start();
    }

    public static void hideWithAnimation(final View view, int side) {
        // Uses the same side rule; the view is hidden and its translation reset only when the
        // slide ends.
        float to = side == 0 ? -view.getHeight() : view.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, to);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setTranslationY(0);
            }
        });
        animator.start();
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /** Distance between the first two pointers. */
    public static float getFingerSpacing(MotionEvent event) {
        // Needs at least two pointers, or getX(1) throws. For example, pointers 3 px apart on one
        // axis and 4 px apart on the other give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
