/*
 * Keeps the home page's play list in step with the server and caches its images and materials.
 * syncHomePlays fetches a version string, and only when it differs from the stored one does it
 * fetch the full content. It then fills each entry's URLs, inserts or updates it through
 * HomePlayDao, and passes new or image-less entries to downloadImage. downloadImage caches the
 * image on the IO thread, then calls downloadMaterial, which fetches the zip or image material on
 * the pool and records it with MaterialDao. redownloadMissingContent runs downloadImage again for
 * rows the DAO lists as not downloaded.
 */
package com.zalvilor.android.hicamera.content;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.net.ApiBuilder;
import com.zalvilor.android.cameralib.utils.LocaleTag;
import com.zalvilor.android.cameralib.utils.NetworkUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.bean.HomeContentResponseBean;
import com.zalvilor.android.hicamera.bean.HomeContentVersion;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskFiles;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.db.camera.HomePlayDao;
import com.zalvilor.android.hicamera.user.UserPrefs;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.util.UrlUtils;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeContentManager {

    private static final String TAG = "=== HomeContentMgmt ===";

    /**
     * Serializes the body of syncHomePlays so that two overlapping syncs cannot check versions and
     * write rows at the same time. The download tasks it queues do not take this lock.
     */
    private static final Object LOCK = new Object();

    /**
     * Runs the request with a blocking execute on the calling thread. It returns the body only
     * when the body is non-null and its code is "0", and stores the fetch time in UserPrefs at
     * that moment. An empty body, any other code or an IOException yields null and leaves the
     * stored time unchanged.
     */
    public static HomeContentResponseBean fetchHomeContent() {

        // A new API proxy is built from the UrlProvider base URL on every call; nothing is kept
        // between fetches.
        RecommendPlayApi recommendPlayApi = ApiBuilder.create(HiApplication.getContext(),
                UrlProvider.getBaseUrl()).build().create(RecommendPlayApi.class);

        Call<HomeContentResponseBean> call = recommendPlayApi.getRecommendPlay();

        try {
            Response<HomeContentResponseBean> response = call.execute();
            if (response != null) {
                HomeContentResponseBean result = response.body();
                if (result != null && "0".equals(result.code)) {
                    if (LogUtils.isDebug()) {
                        LogUtils.debug(TAG, "返回的内容数据:" + new GsonBuilder().create().toJson(result));
                    }
                    long lastFetchTime = System.currentTimeMillis();
                    UserPrefs.setCameraHomeUpdateTime(lastFetchTime);
                    return result;
                }
            }
        } catch (IOException e) {
            if (LogUtils.isDebug()) {
                LogUtils.printException(e);
            }
        }
        return null;
    }

    /**
     * Follows the same blocking pattern as fetchHomeContent, with one extra rule: the result comes
     * back only if code is "0" and data is non-empty. Callers can therefore use result.data
     * without a null check. UserPrefs is not touched, and any failure returns null.
     */
    public static HomeContentVersion fetchHomeContentVersion() {

        RecommendPlayApi recommendPlayApi = ApiBuilder.create(HiApplication.getContext(),
                UrlProvider.getBaseUrl()).build().create(RecommendPlayApi.class);

        Call<HomeContentVersion> call = recommendPlayApi.getRecommendPlayVersion();

        try {
            Response<HomeContentVersion> response = call.execute();
            if (response != null) {
                HomeContentVersion result = response.body();
                if (result != null && "0".equals(result.code)) {
                    if (!TextUtils.isEmpty(result.data)) {
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(TAG, "返回的内容数据版本号:" + result.data);
                        }
                        return result;
                    }
                }
            }
        } catch (IOException e) {
            if (LogUtils.isDebug()) {
                LogUtils.printException(e);
            }
        }
        return null;
    }

    /**
     * 1.判断是否有网络并且允许同步
     * 2.判断版本号是否和本地一致
     * 3.若不一致，则获取内容
     * 4.遍历内容插入数据库
     * 5.下载精选页图片及素材
     */
    public static void syncHomePlays() {

        // Both checks run on the caller's thread before anything is queued. Without network, or
        // while UserPrefs reports the home update as not expired, no work is scheduled at all.
        if (!NetworkUtils.isNetworkAvailable(HiApplication.getContext()) || !UserPrefs.isHomeUpdateExpired()) {
            return;
        }

        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Version check, fetch and database writes all happen under LOCK. If the first run
                // stored a new version, a second sync waiting on the lock finds the versions equal
                // and skips the fetch.
                synchronized (LOCK) {
                    HomeContentVersion homeContentVersion = fetchHomeContentVersion();
                    if (homeContentVersion != null) {
                        String version = homeContentVersion.data;
                        String localVersion = UserPrefs.getHomeContentVersion();
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(TAG, "version:" + version + ",localVersion" + localVersion);
                        }
                        // version is never null here because the fetch rejects empty data, and a
                        // null stored version simply counts as different. For example, server "v5"
                        // against stored "v4" refetches, while "v5" against "v5" stops here.
                        if (!version.equals(localVersion)) {
                            HomeContentResponseBean response = fetchHomeContent();
                            // If response, data or plays is null, the loop is skipped and the
                            // stored version is left as it was, so the next sync tries again.
                            if (response != null && response.data != null && response.data.plays != null) {

                                // Every row written in this pass is stamped with the locale in
                                // force during this sync.
                                String currentLocale = LocaleTag.getLocaleTag();
                                for (HomeContent content : response.data.plays) {
                                    // The URL setters receive the server's prefixes. Entries with
                                    // typeId "1" take their material prefix from zipPrefix, and
                                    // every other type takes it from imagePrefix.
                                    content.setImgUrl(response.data.imagePrefix);
                                    content.setMaterialIconUrl(response.data.imagePrefix);
                                    if (content.typeId.equals("1")) {
                                        //zip图片
                                        content.setMaterialUrl(response.data.zipPrefix);
                                    } else {
                                        content.setMaterialUrl(response.data.imagePrefix);
                                    }
                                    // filePath and language are set before the DAO calls below
                                    // read the entry.
                                    content.filePath = content.getFileNoExtPath();
                                    content.language = currentLocale;
                                    // Each entry ends one of three ways. A new row is inserted and
                                    // its image downloaded. A known row whose image is not marked
                                    // present gets its sort and image fields updated and is
                                    // downloaded again. A row whose image is present only has its
                                    // sort order refreshed, with no network work.
                                    if (!HomePlayDao.isExist(HiApplication.getContext(), content)) {
                                        HomePlayDao.insert(HiApplication.getContext(), content);
                                        //下载内容
                                        downloadImage(content);
                                    } else {
                                        if (!HomePlayDao.isImgExist(HiApplication.getContext(), content)) {
                                            HomePlayDao.updateSortAndImg(HiApplication.getContext(), content);
                                            //下载内容
                                            downloadImage(content);
                                        } else {
                                            //只更新排序
                                            HomePlayDao.updateSort(HiApplication.getContext(), content);
                                        }
                                    }
                                }

                                // The version is saved only after every entry has been processed,
                                // so an exception in the loop keeps the old version and the next
                                // sync repeats the whole pass. Downloads are only queued at this
                                // point, so a failed download is left for redownloadMissingContent
                                // to pick up from the DAO.
                                UserPrefs.setHomeContentVersion(version);
                            }
                        }
                    }
                }

            }
        });

    }

    /**
     * Runs on the IO thread and may be called more than once for the same entry. The image's cache
     * path in home_cache is named from the image URL, and an empty path skips all work. Otherwise
     * the image is downloaded to a sibling path ending in "tmp" and renamed to the final name
     * inside the success callback.
     */
    public static void downloadImage(final HomeContent content) {
        ThreadUtils.runOnIo(new Runnable() {
            @Override
            public void run() {
                final String fileName = UrlUtils.getFileName(content.getImg());
                final String cachePath = FileUtils.resolveCachePath(fileName, "home_cache");
                if (!TextUtils.isEmpty(cachePath)) {
                    File file = new File(cachePath);
                    // A file on disk is not enough on its own: if checkImgExist is false, control
                    // falls through and the image is downloaded again through the temp path.
                    if (file != null && file.exists()) {
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(TAG, "图片存在目录中:" + cachePath);
                        }
                        //如果图片已经存在，判断数据库图片标识是否存在
                        if (HomePlayDao.checkImgExist(HiApplication.getContext(), content)) {
                            //直接更新图片已存在，走下载素材流程
                            HomePlayDao.updateImgExist(HiApplication.getContext(), content);
                            if (LogUtils.isDebug()) {
                                LogUtils.debug(TAG, "图片数据库字段标识存在:" + cachePath);
                            }
                            downloadMaterial(content);
                            return;
                        }
                    }
                    try {
                        // For example, an image named "a" is fetched into "atmp" in home_cache and
                        // then renamed to "a".
                        String tmpPath = FileUtils.resolveCachePath(fileName + "tmp", "home_cache");
                        File tmpFile = new File(tmpPath);
                        final long startTime = System.currentTimeMillis();
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(TAG, "图片开始下载:" + cachePath);
                        }
                        // downloadSync runs on this IO thread. The material download starts from
                        // inside the success callback, so it only begins once the image has been
                        // moved into place.
                        FileDownloader.downloadSync(content.getImg(), tmpFile, new DownloadCallback<File>() {
                            @Override
                            public void onSuccess(File t) {
                                if (t != null && t.exists()) {
                                    //下载成功后将文件移动到新文件
                                    File newFile = new File(cachePath);
                                    t.renameTo(newFile);
                                    //更新数据库图片标识已存在
                                    HomePlayDao.updateImgExist(HiApplication.getContext(), content);
                                    if (LogUtils.isDebug()) {
                                        LogUtils.debug(TAG, "图片下载成功:" + content.getImg());
                                        LogUtils.debug(TAG, "图片完整名称:" + UrlUtils.getFullFileName(content.getImg()));
                                        LogUtils.debug(TAG, "图片名称:" + UrlUtils.getFileName(content.getImg()));
                                        LogUtils.debug(TAG, "图片下载大小:" + t.length() / 1024 + "KB");
                                        LogUtils.debug(TAG, "图片下载耗时:" + String.valueOf(System.currentTimeMillis() - startTime));
                                        LogUtils.debug(TAG, "图片下载位置:" + t.getAbsolutePath());
                                    }
                                    //下载成功后，走下载素材流程
                                    downloadMaterial(content);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        }, false);
                    } catch (Exception e) {
                        // Any exception from the download ends up here. updateImgExist is never
                        // reached for this entry, so its image flag is not set by this attempt.
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(TAG, "图片下载异常:" + content.getImg());
                            LogUtils.printException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the thread pool and does nothing for entries without a material. Materials of type
     * "1" go to zip_cache and all others to image_cache, under a path derived from the material
     * URL. If the file already exists and checkZipExist is true, the row is marked and the task
     * stops. Otherwise the file is downloaded, saved by type and marked with updateZipExist, then
     * the downloaded file is deleted. Types other than "1" and "2" are still marked and deleted
     * without being saved.
     */
    public static void downloadMaterial(final HomeContent content) {

        ThreadUtils.runOnPool(new Runnable() {
            @Override
            public void run() {
                if (content.material != null) {
                    final String materialUrl = content.material.url;
                    String cachePath;
                    if (content.typeId.equals("1")) {
                        cachePath = FileUtils.resolveUrlCachePath(materialUrl, "zip_cache");
                    } else {
                        cachePath = FileUtils.resolveUrlCachePath(materialUrl, "image_cache");
                    }
                    if (!TextUtils.isEmpty(cachePath)) {
                        File file = new File(cachePath);
                        // This shortcut needs both the file on disk and a true DAO check; if
                        // either is missing, the material is downloaded again.
                        if (file != null && file.exists()) {
                            //检查是否已经存在
                            if (HomePlayDao.checkZipExist(HiApplication.getContext(), content)) {
                                HomePlayDao.updateZipExist(HiApplication.getContext(), content);
                                return;
                            }
                        }
                        try {
                            //素材直接下载到对应目录下
                            File newFile = new File(cachePath);
                            final long startTime = System.currentTimeMillis();
                            if (LogUtils.isDebug()) {
                                Log.v(TAG, "素材开始下载:" + materialUrl);
                            }
                            // Unlike the image, the material has no temp file, so the download
                            // target is the final cache path itself.
                            FileDownloader.downloadSync(materialUrl, newFile, new DownloadCallback<File>() {
                                @Override
                                public void onSuccess(File t) {
                                    if (t != null && t.exists()) {
                                        if (content.typeId.equals("1")) {
                                            //zip包
                                            saveZipMaterial(t, content);
                                        } else if (content.typeId.equals("2")) {
                                            //图片素材
                                            saveImageMaterial(t, content);
                                        }
                                        if (LogUtils.isDebug()) {
                                            LogUtils.debug(TAG, "素材下载成功:" + materialUrl);
                                            LogUtils.debug(TAG, "素材下载大小:" + t.length() / 1024 + "KB");
                                            LogUtils.debug(TAG, "素材下载耗时:" + String.valueOf(System.currentTimeMillis() - startTime));
                                            LogUtils.debug(TAG, "素材下载位置:" + t.getAbsolutePath());
                                        }
                                        HomePlayDao.updateZipExist(HiApplication.getContext(), content);
                                        // The cached copy is removed once it has been saved. A
                                        // later call for the same entry then finds no file and
                                        // downloads again, because the shortcut above requires the
                                        // file to be present.
                                        t.delete();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            }, false);
                        } catch (Exception e) {
                            // A failed material download never reaches updateZipExist, so the
                            // row's material flag is not set by this attempt.
                            if (LogUtils.isDebug()) {
                                LogUtils.debug(TAG, "素材下载失败:" + materialUrl);
                            }
                        }
                    }
                }
            }
        });
    }

    //移动zip图片path记录到数据库
    private static void saveZipMaterial(File file, final HomeContent content) {
        //将素材zip包移至对应目录
        String folderName = String.valueOf(content.material.id);
        // MaskFiles stores the zip under a folder named after the material id, for example id 42
        // gives folder "42". The Material row is written only when saveMask returns true: as an
        // update if it already exists, otherwise as an insert. Its url comes from oriZipUrl rather
        // than the download URL, and its status is DOWNLOADED.
        if (MaskFiles.saveMask(file, folderName)) {
            Material material = new Material();
            material.id = content.material.id;
            material.iconUrl = content.material.iconUrl;
            material.url = content.material.oriZipUrl;
            material.name = content.material.name;
            material.typeId = content.material.typeId;
            material.status = DownloadStatus.DOWNLOADED;
            if (MaterialDao.exist(HiApplication.getContext(), material)) {
                MaterialDao.update(HiApplication.getContext(), material);
            } else {
                MaterialDao.insert(HiApplication.getContext(), material);
            }
        }
    }

    //移动图片path记录到数据库
    private static void saveImageMaterial(File file, final HomeContent content) {
        // Builds the same DOWNLOADED Material as the zip case, with url taken from oriZipUrl.
        // Unlike saveZipMaterial, the row write here does not depend on any result from the
        // install step.
        Material material = new Material();
        material.id = content.material.id;
        material.iconUrl = content.material.iconUrl;
        material.url = content.material.oriZipUrl;
        material.name = content.material.name;
        material.typeId = content.material.typeId;
        material.status = DownloadStatus.DOWNLOADED;
        //移动图片文件到素材库
        MaskFiles.installMaterial(file.getAbsolutePath(), material);
        //将素材信息更新到素材库或者插入库，不走下载流程
        if (MaterialDao.exist(HiApplication.getContext(), material)) {
            MaterialDao.update(HiApplication.getContext(), material);
        } else {
            MaterialDao.insert(HiApplication.getContext(), material);
        }
    }

    /**
     * Schedules downloads again for rows the DAO lists as incomplete; each one also pulls its
     * material once its image succeeds. It returns early without network, while UserPrefs reports
     * the database check as not expired, or when the home_cache directory is missing. The results
     * of the zip_cache and image_cache getCacheDir calls are not used.
     */
    public static void redownloadMissingContent() {
        if (!NetworkUtils.isNetworkAvailable(HiApplication.getContext()) || !UserPrefs.isHomeCheckDbExpired()) {
            return;
        }
        final File cacheParent = FileUtils.getCacheDir("home_cache");
        FileUtils.getCacheDir("zip_cache");
        FileUtils.getCacheDir("image_cache");
        if (cacheParent == null || !cacheParent.exists()) {
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                //更新最后检查时间
                long lastCheckTime = System.currentTimeMillis();
                // The check time is recorded before the query, so it is stored even when the query
                // finds nothing to retry.
                UserPrefs.setCameraHomeCheckDb(lastCheckTime);
                //判断数据库是否存在没下载成功数据
                List<HomeContent> list = HomePlayDao.queryNoExists(HiApplication.getContext());
                if (list == null || list.size() == 0) {
                    if (LogUtils.isDebug()) {
                        LogUtils.debug(TAG, "==数据库中不存在没下载成功数据");
                    }
                    return;
                } else {
                    if (LogUtils.isDebug()) {
                        LogUtils.debug(TAG, "==数据库中存在没下载成功数据，条数为" + list.size());
                    }
                    // downloadImage queues its own IO task for each row, so this loop only
                    // schedules work and returns quickly.
                    for (HomeContent content : list) {
                        //重新下载内容
                        HomeContentManager.downloadImage(content);
                    }
                }
            }
        });
    }

}
