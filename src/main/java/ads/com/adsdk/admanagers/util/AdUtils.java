/*
 * Static helpers shared by the loader and the activity: reflective lookup of host resource ids, a
 * thread-per-request downloader, stream reading, the installed package list and the host app
 * version. It also writes to the private "admin" shared preferences, which record clicked packages
 * and their tracking ids.
 */
package ads.com.adsdk.admanagers.util;

import ads.com.adsdk.admanagers.callback.AdDataCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdUtils {

    // Looks up a resource id of the host app by reflection on its R class.
    public static int getResourceId(Context context, String type, String name) {
        // Stays 0 whenever the R class, the nested type or the field cannot be found.
        int result = 0;
        String packageName = context.getPackageName();
        try {
            Class<?> des = Class.forName(packageName + ".R");
            Class<?>[] childClass = des.getClasses();
            Class<?> cls = null;
            for (int i = 0; i < childClass.length; i++) {
                // Nested class names look like "pkg.R$layout", so the part after "$" is the
                // resource type; type "id" with name "plaque_close" reads the static field
                // R$id.plaque_close.
                String typeName = childClass[i].getName().split("\\$")[1];
                if (typeName.equals(type)) {
                    cls = childClass[i];
                    break;
                }
            }
            if (cls != null) {
                Field field = cls.getField(name);
                result = field.getInt(cls);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until end of stream and returns the byte count; an IOException stops
     * the copy but keeps what was already written. A null stream gives 0.
     */
    private static long copyStream(InputStream is, OutputStream os) {
        long count = 0L;
        if (is != null && os != null) {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int n = is.read(buffer);
                    if (n == -1) {
                        break;
                    }
                    os.write(buffer, 0, n);
                    count += n;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns the package name of every installed application; callers use it to hide ads for apps
     * already present.
     */
    public static List getInstalledPackageNames(Context context) {
        List mAppList = new ArrayList();
        PackageManager pckMan = context.getPackageManager();
        List<ApplicationInfo> packages = pckMan.getInstalledApplications(0);
        for (int i = 0; i < packages.size(); i++) {
            String sName = packages.get(i).packageName;
            mAppList.add(sName);
        }
        return mAppList;
    }

    /**
     * commit writes synchronously, so the flag is stored before the caller goes on to open the ad
     * URL.
     */
    public static void saveFlag(Context context, String pkg, boolean toShow) {
        SharedPreferences preferences = context.getSharedPreferences("admin", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(pkg, toShow).commit();
    }

    /**
     * Each call starts its own thread, and the callback runs on that thread, not on the caller's.
     */
    public static void downloadAsync(String url, AdDataCallback callback) {
        new Thread(new DownloadTask(url, callback)).start();
    }

    /**
     * Never returns null: on a read error the bytes read so far are returned, possibly as an empty
     * array.
     */
    public static byte[] readAllBytes(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copyStream(is, bos);
        byte[] bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Returns versionCode plus 10, e.g. 13 for versionCode 3, or 1 when the package lookup fails.
     */
    public static int getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        int version = 1;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode + 10;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * Writes to the same "admin" file as saveFlag; PlaqueActivity and ClickListener use the key
     * pkg + "ad".
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences sPre = context.getSharedPreferences("admin", Context.MODE_PRIVATE);
        sPre.edit().putString(key, value).commit();
    }
}
