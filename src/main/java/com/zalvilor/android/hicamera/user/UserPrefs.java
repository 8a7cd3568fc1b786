/*
 * Builds the home content list and stores home-related settings. getHomeContents reads rows from
 * HomePlayDao and drops entries whose local file is gone, marking them in the DAO and starting a
 * re-download. It then appends the plays of a freshly built response bean and caps the list at 20.
 * The remaining methods store a per-locale content version and the update and check-DB timestamps
 * through SharePreferenceHelper, and the start count and version code through PrefsUtils. The two
 * expiry checks compare those timestamps with 5-minute and 30-second windows.
 */
package com.zalvilor.android.hicamera.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.LocaleTag;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.content.HomeContentManager;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.bean.HomeContentData;
import com.zalvilor.android.hicamera.bean.HomeContentResponseBean;
import com.zalvilor.android.hicamera.db.camera.HomePlayDao;
import com.zalvilor.android.hicamera.share.SharePreferenceHelper;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class UserPrefs {

    public static final String HOME_CACHE_DIR = "home_cache";
    public static final String ZIP_CACHE_DIR = "zip_cache";
    public static final String IMAGE_CACHE_DIR = "image_cache";

    public static final String PLAY_P001 = "P001";
    public static final String PLAY_P002 = "P002";
    public static final String PLAY_P003 = "P003";
    public static final String PLAY_P004 = "P004";
    public static final String PLAY_P005 = "P005";

    private static final String LOG_TAG = "=== ContentConfig ===";

    /**
     * 300000 ms, the window used by isHomeUpdateExpired.
     */
    private static final long CONTENT_INTERVAL_5MIN = 5 * 60 * 1000l;
    private static final long CONTENT_INTERVAL_1MIN = 1 * 60 * 1000l;
    /**
     * 30000 ms, the window used by isHomeCheckDbExpired.
     */
    private static final long CHECK_DB_INTERVAL = 30 * 1000l;

    private static final long CONTENT_INTERVAL_20S = 20 * 1000l;
    /**
     * Created lazily by getGson.
     */
    private static Gson gson;

    public static List<HomeContent> getHomeContents(Context context) {

        List<HomeContent> homeContentList = HomePlayDao.queryAllExists(context);
        boolean needResyn = false;
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<HomeContent> it = homeContentList.iterator();
        while (it.hasNext()) {
            HomeContent homeContent = it.next();

            String imgLocalPath = homeContent.getFileNoExtPath();
            // Entries with an empty path are kept without any file check.
            if (!TextUtils.isEmpty(imgLocalPath)) {
                File imgFile = new File(imgLocalPath);
                if (imgFile == null || !imgFile.exists()) {
                    // The row is marked in the database as having no image and then removed from
                    // the returned list.
                    HomePlayDao.updateImgNoExist(context, homeContent);
                    it.remove();
                    needResyn = true;
                }
            }
        }
        // A re-download starts at most once per call, however many files were missing.
        if (needResyn) {
            HomeContentManager.redownloadMissingContent();
        }

        HomeContentResponseBean homeContentResponseBean = newHomeContentResponse();
        homeContentList.addAll(homeContentResponseBean.data.plays);

        int size = homeContentList.size();
        // Keeps only the first 20 entries. For example, with 23 entries, indices 22, 21 and 20 are
        // removed. Going from the end keeps the indices still to be removed from shifting.
        if (size > 20) {
            // 从末尾删除，保留前 20 条
            for (int i = size - 1; i >= 20; i--) {
                homeContentList.remove(i);
            }
        }
        return homeContentList;

    }

    public static long getHomeUpdateTime() {
        // Read from the DAO's static field, not from preferences.
        return HomePlayDao.updateTime;
    }


    public static void setHomeContentVersion(String version) {
        String languageTag = LocaleTag.getLocaleTag();
        // The key is the locale tag followed by "homecontent_version", so each locale keeps its
        // own version.
        String key = languageTag + "homecontent_version";
        SharePreferenceHelper.putString(HiApplication.getInstance(), key, version);
    }

    public static String getHomeContentVersion() {
        String languageTag = LocaleTag.getLocaleTag();
        String key = languageTag + "homecontent_version";
        // Returns "" when no version is stored for the current locale.
        return SharePreferenceHelper.getString(HiApplication.getInstance(), key, "");
    }

    public static long getCameraHomeUpdateTime() {
        // Defaults to 0 when unset, so isHomeUpdateExpired reports expired until a time has been
        // stored.
        return SharePreferenceHelper.getLong(HiApplication.getInstance(), "camera_homecontent_update", 0l);
    }

    public static void setCameraHomeUpdateTime(long time) {
        SharePreferenceHelper.putLong(HiApplication.getInstance(), "camera_homecontent_update", time);
    }

    public static long getCameraHomeCheckDb() {
        return SharePreferenceHelper.getLong(HiApplication.getInstance(), "camera_homecontent_checkdb", 0l);
    }

    public static void setCameraHomeCheckDb(long time) {
        SharePreferenceHelper.putLong(HiApplication.getInstance(), "camera_homecontent_checkdb", time);
    }

    private static HomeContentResponseBean newHomeContentResponse() {
        HomeContentResponseBean homeContentResponseBean = new HomeContentResponseBean();
        HomeContentData homeContentData = new HomeContentData();
        homeContentResponseBean.data = homeContentData;
        return homeContentResponseBean;
    }

    public static boolean isHomeUpdateExpired() {
        long current = System.currentTimeMillis();
        // The comparison is strict. An update 4 minutes ago (240000 ms) is not expired, exactly
        // 300000 ms is not expired, and 300001 ms is.
        if (current - getCameraHomeUpdateTime() > CONTENT_INTERVAL_5MIN) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHomeCheckDbExpired() {
        long current = System.currentTimeMillis();
        // Same rule with a 30000 ms window; a never-stored check time reads as 0 and counts as
        // expired.
        if (current - getCameraHomeCheckDb() > CHECK_DB_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    private static Gson getGson() {
        // The field is checked again inside the class lock, so two threads that both see null
        // create only one instance.
        if (gson == null) {
            synchronized (UserPrefs.class) {
                if (gson == null) {
                    gson = new GsonBuilder().create();
                }
            }
        }
        return gson;
    }

    /**
     * 获取启动次数
     */
    public static int getCameraStart() {
        // Returns 1 when nothing is stored.
        int startCount =  PrefsUtils.getInt(HiApplication.getInstance(), "camera_start", 1);
        if (LogUtils.isDebugEnabled()) {
            LogUtils.debug("SelfieFaceBook", "camera_start:" + startCount);
        }
        return startCount;
    }

    /**
     * 增加启动次数
     */
    public static void incrementCameraStart() {
        int startCount =  PrefsUtils.getInt(HiApplication.getInstance(), "camera_start", 1);
        // Starts from the same default of 1, so the first call stores 2.
        startCount++;
        PrefsUtils.putInt(HiApplication.getInstance(), "camera_start", startCount);
    }


    /**
     * 获取保存的VersionCode
     */
    public static String getCameraVersionCode() {
        // Returns "" when no version code has been stored.
        String versionCode =  PrefsUtils.getString(HiApplication.getInstance(), "camera_versioncode", "");
        if (LogUtils.isDebugEnabled()) {
            LogUtils.debug("SelfieFaceBook", "camera_versioncode:" + versionCode);
        }
        return versionCode;
    }

    /**
     * 设置当前启动的VersionCode
     */
    public static void setCameraVersionCode(String versionCode) {
        PrefsUtils.putString(HiApplication.getInstance(), "camera_versioncode", versionCode);
    }
}
