/*
 * Fetches an APK into the app's external files folder and hands it to the package installer. It is
 * a single blocking call, so it belongs off the main thread.
 */
package com.zalvilor.android.hicamera.setting.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zalvilor.android.hicamera.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DownloadUtil {
    /**
     * Subfolder under getExternalFilesDir(null) that holds downloaded APKs.
     */
    public static final String APK_DIR = "apk";

    /**
     * Blocking: downloads the APK at url to the app's apk folder as name.apk, then starts the
     * package installer on it.
     */
    public static void downloadAPK(Context context, String url, String name) throws Exception {
        byte[] data = FileUtils.download(url);
        File dir = new File(context.getExternalFilesDir(null), APK_DIR);
        dir.mkdirs();
        // A file with the same name is overwritten, so downloading the same name twice keeps only
        // the latest copy.
        File apk = new File(dir, name + ".apk");
        OutputStream out = new FileOutputStream(apk);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is needed when context
        // is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
