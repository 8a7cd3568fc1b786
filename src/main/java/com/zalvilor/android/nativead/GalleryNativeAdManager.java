/*
 * Manages native ads placed among the photos of a gallery list. Ad instances come from the factory
 * pool with listeners attached. They wait in pendingAds until a load result arrives, then a
 * successful one moves to the readyAds queue, and the listener hears when the batch is done. The
 * insert methods take ads off that queue, wrap each in a PhotoInfo, splice it into the caller's
 * photo list, record it in adPhotoInfos and push the list to the adapter. Request times kept in
 * loadTimes feed the success and failure reports.
 */
package com.zalvilor.android.nativead;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkNativeAdFactory;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicAdapter;
import com.zalvilor.android.hicamera.stats.LogUploader;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class GalleryNativeAdManager {
    /**
     * Spacing between ad slots, used only by the modulo test in trackAdExposure.
     */
    private static final int adInterval = 4;
    /**
     * Ads requested per preload or refill batch; with one, the batch completes on its first
     * successful load.
     */
    private static final int adBatchSize = 1;
    private static String logTag = GalleryNativeAdManager.class.getSimpleName();
    public boolean pendingRefresh;
    public HKNativeAd currentAd;
    /**
     * Set true by insertAdAfterLastAd when the next four-step slot lies past the end of the list;
     * nothing here resets it.
     */
    public boolean enabled;
    /**
     * Every ad PhotoInfo inserted, in insertion order; the last element anchors
     * insertAdAfterLastAd and findPhotoInfo searches it.
     */
    private List<PhotoInfo> adPhotoInfos = new CopyOnWriteArrayList<>();
    /**
     * Ads requested and still awaiting a load result; refillAds does nothing while this is
     * non-empty.
     */
    private List<HKNativeAd> pendingAds = new ArrayList<>();
    /**
     * Request time per ad instance; if an ad has no entry, the reports use a start of 0, so the
     * duration equals the current epoch milliseconds.
     */
    private HashMap<HKNativeAd, Long> loadTimes = new HashMap<>();
    /**
     * FIFO of loaded ads; the insert methods consume from its head.
     */
    private Queue<HKNativeAd> readyAds = new LinkedBlockingQueue<>();
    private Context context;
    /**
     * Starting at 5 and decremented only while above 1, so at most four delayed timer resets
     * follow a run of failures; any success restores it to 5.
     */
    private int retryCount = 5;
    private AdEventListener listener;
    private String adUnitId = ResourceUtils.getString2(R.string.native_ad_unitid_gallery);
    public int lastAdIndex = -1;
    /**
     * If null, onAdLoadFailed schedules nothing after a failure.
     */
    private Handler handler;

    public GalleryNativeAdManager(Context context, AdEventListener listener, Handler handler) {
        this.context = context;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Clears pendingAds first, so an ad from an earlier batch that loads later finds the list
     * empty and is reported but never queued. Its callbacks pass preload true, so batch completion
     * fires onAdsReady.
     */
    public void preloadAds() {
        LogUploader.uploadEvent(this.context, "camera_ad_album", "1011002", "0000", "c001", "");
        pendingAds.clear();
        for (int i = 0; i < adBatchSize; i++) {
            final HKNativeAd nativeAd = HkNativeAdFactory.getAdPoolInstance(this.context, adUnitId);
            nativeAd.setNativeAdListener(new HkNativeAdListener() {
                @Override
                public void onNativeAdLoaded(Object adObject) {
                    GalleryNativeAdManager.this.onAdLoaded(nativeAd, true);
                }

                @Override
                public void onNativeAdFailed(int errorCode) {
                    onAdLoadFailed(errorCode, nativeAd);
                }

                @Override
                public void onAdClick() {
                    if (GalleryNativeAdManager.this.listener != null) {
                        GalleryNativeAdManager.this.listener.onAdClicked(nativeAd);
                    }
                }
            });
            // The ad is recorded as pending and timestamped right after its listener is set, so
            // the report methods can find its start time.
            pendingAds.add(nativeAd);
            this.loadTimes.put(nativeAd, System.currentTimeMillis());
        }
        // One upload per pending ad, which is a single event while adBatchSize is 1.
        for (HKNativeAd ad : pendingAds) {
            LogUploader.uploadEvent(this.context, "camera_ad_album", "1011002", "0001", "c001", "");
        }
    }

    /**
     * Unlike preloadAds it keeps existing pending ads, so at most one batch is outstanding; its
     * callbacks pass preload false, so completion fires onAdsExhausted instead.
     */
    public void refillAds() {
        if (pendingAds != null)
            if (pendingAds.size() > 0)
                return;
        for (int i = 0; i < adBatchSize; i++) {
            final HKNativeAd nativeAd = HkNativeAdFactory.getAdPoolInstance(this.context, adUnitId);
            nativeAd.setNativeAdListener(new HkNativeAdListener() {
                @Override
                public void onNativeAdLoaded(Object adObject) {
                    GalleryNativeAdManager.this.onAdLoaded(nativeAd, false);
                }

                @Override
                public void onNativeAdFailed(int errorCode) {
                    onAdLoadFailed(errorCode, nativeAd);
                }

                @Override
                public void onAdClick() {
                    if (GalleryNativeAdManager.this.listener != null) {
                        GalleryNativeAdManager.this.listener.onAdClicked(nativeAd);
                    }
                }
            });
            pendingAds.add(nativeAd);
            this.loadTimes.put(nativeAd, System.currentTimeMillis());
        }
        for (HKNativeAd ad : pendingAds) {
            LogUploader.uploadEvent(this.context, "camera_ad_album", "1011002", "0001", "c001", "");
        }
    }

    /**
     * Reports the failure using the time elapsed since the ad's timestamp; the ad stays in
     * pendingAds. Starting from 5, failures drop retryCount to 4, 3, 2, 1, scheduling four resets;
     * a fifth consecutive failure schedules none.
     */
    private void onAdLoadFailed(int errorCode, final HKNativeAd ad) {
        if (LogUtils.isDebug()) {
            LogUtils.debug(logTag, "原生广告加载失败,error code is:" + errorCode);
        }
        reportLoadFailure(ad, errorCode);
        if (retryCount > 1 && handler != null) {
            retryCount = retryCount - 1;
            // After a delay, restart the load timer for this ad
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refreshing the timestamp makes the next report measure from the retry time
                    // rather than the first request.
                    if (ad != null) {
                        if (loadTimes.containsKey(ad)) {
                            loadTimes.remove(ad);
                        }
                        loadTimes.put(ad, System.currentTimeMillis());
                    }
                }
            }, 2000);
        }
    }

    /**
     * Resets retries and reports first. The move to readyAds only happens if pendingAds is
     * non-empty; remove tolerates an ad that is absent from it, and such an ad is still offered to
     * the queue.
     */
    private void onAdLoaded(HKNativeAd ad, boolean preload) {
        if (LogUtils.isDebug()) {
            LogUtils.debug(logTag, "原生广告加载成功");
        }
        retryCount = 5;
        reportLoadSuccess(ad);
        if (pendingAds != null)
            if (pendingAds.size() > 0) {
                pendingAds.remove(ad);
                // The queue is unbounded, so offer succeeds.
                boolean offered = readyAds.offer(ad);
                if (LogUtils.isDebug()) {
                    LogUtils.debug(logTag, "原生广告添加成功:" + String.valueOf(offered) + ",size:" + readyAds.size());
                }
                // The listener fires only once the last pending ad of the batch has loaded.
                if (CollectionUtils.isEmpty(pendingAds)) {
                    if (this.listener != null) {
                        if (preload) {
                            this.listener.onAdsReady();
                        } else {
                            this.listener.onAdsExhausted();
                        }
                        if (LogUtils.isDebug()) {
                            Toast.makeText(this.context, "原生广告加载成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
    }

    /**
     * Needs a non-empty list, an adapter and a ready ad. The last photo must not be isVideo, and
     * ad entries are isVideo, so a trailing ad blocks insertion. Peek comes before poll so early
     * returns leave the ad queued. minAdIndex is adIndexFromShare plus 1, or 1 when there is none.
     * For example, with 10 photos, no share index and firstVisiblePosition 6, the third branch
     * inserts at 6 and refills.
     */
    public void insertAdIntoAlbum(List<PhotoInfo> photos, AlbumPicAdapter adapter, int firstVisiblePosition, int adIndexFromShare) {
        if (photos == null || photos.size() == 0 || adapter == null) {
            return;
        }
        if (getReadyAds().size() <= 0) {
            return;
        }
        PhotoInfo lastPhotoInfo = photos.get(photos.size() - 1);
        HKNativeAd curAd = getReadyAds().peek();
        if (lastPhotoInfo.isVideo || curAd == null) {
            return;
        }
        getReadyAds().poll();
        PhotoInfo photoInfo = createAdPhotoInfo(curAd);
        // A share index of 3 puts the first allowed slot at 4.
        int minAdIndex = adIndexFromShare > 0 ? adIndexFromShare + 1 : 1;
        // A list too short for the slot gets the ad appended at its end, flagged as repositioned.
        if (photos.size() < minAdIndex) {
            boolean inserted = insertPhotoAt(photos, photoInfo, photos.size());
            photoInfo.repositioned = true;
            if (inserted) {
                adapter.setPhotos(photos);
            }
        } else if (firstVisiblePosition <= minAdIndex) {
            boolean inserted = insertPhotoAt(photos, photoInfo, minAdIndex);
            if (inserted) {
                adapter.setPhotos(photos);
            }
        } else {
            boolean inserted = insertPhotoAt(photos, photoInfo, firstVisiblePosition);
            // Only this branch requests more ads, after placing the ad at the first visible row.
            refillAds();
            photoInfo.repositioned = true;
            if (inserted) {
                adapter.setPhotos(photos);
            }
        }
    }

    /**
     * List.add shifts later items right; it returns true whenever add does not throw, so callers
     * always refresh the adapter.
     */
    private boolean insertPhotoAt(List<PhotoInfo> photos, PhotoInfo photoInfo, int position) {
        photos.add(position, photoInfo);
        adPhotoInfos.add(photoInfo);
        return true;
    }

    /**
     * Replaced entries are skipped. With no share index, the first slot is 1, so indexes 1, 5 and
     * 9 report; Java's remainder also makes -3 qualify, since (-3 - 1) % 4 is 0. The second report
     * covers isVideo entries, which include ads.
     */
    public void trackAdExposure(int currentPhotoIndex, PhotoInfo photoInfo, int adIndexFromShare) {
        if (!photoInfo.replaced) {
            int firstAdIndex = 1;
            if (adIndexFromShare > 0) {
                firstAdIndex = adIndexFromShare + 1;
            }
            if (currentPhotoIndex == firstAdIndex || ((currentPhotoIndex - firstAdIndex) % adInterval == 0)) {
                LogUploader.reportEvent(context, "1001,0");
            }
            if (photoInfo.isVideo) {
                LogUploader.reportEvent(context, "1001,1");
            }
        }
    }

    /**
     * Needs a previously inserted ad and at least two photos; the trailing-isVideo check runs
     * before poll, so that return keeps the ad queued.
     */
    public void insertAdAfterLastAd(List<PhotoInfo> photos, AlbumPicAdapter adapter, int firstVisiblePosition) {
        if (adPhotoInfos.size() <= 0 || photos == null || photos.size() < 2 || adapter == null) {
            return;
        }
        PhotoInfo photoInfo = null;
        boolean inserted = false;
        if (getReadyAds().size() > 0) {
            PhotoInfo lastPhotoInfo = photos.get(photos.size() - 1);
            if (lastPhotoInfo.isVideo) {
                return;
            }
            HKNativeAd curAd = getReadyAds().poll();
            photoInfo = createAdPhotoInfo(curAd);
            // The next ad goes four items after the last inserted one
            int lastShowedAdIndex = photos.lastIndexOf(adPhotoInfos.get(adPhotoInfos.size() - 1));
            // This holds when the slot is at most the list size. With the last ad at 2 and 10
            // photos, the slot is 6; firstVisiblePosition 8 moves it to 8 and refills, while 3
            // keeps it at 6.
            if (lastShowedAdIndex + 4 < photos.size() + 1) {
                int adIndex = lastShowedAdIndex + 4;
                if (adIndex <= firstVisiblePosition) {
                    inserted = insertPhotoAt(photos, photoInfo, firstVisiblePosition);
                    refillAds();
                    photoInfo.repositioned = true;
                } else {
                    inserted = insertPhotoAt(photos, photoInfo, adIndex);
                }
            } else if (photos.size() > lastShowedAdIndex + 1) {
                inserted = insertPhotoAt(photos, photoInfo, photos.size());
                photoInfo.repositioned = true;
                enabled = true;
            } else {
                enabled = true;
            }
        }
        if (inserted) {
            adapter.setPhotos(photos);
        }
    }

    /**
     * A random UUID keeps each entry distinct; isVideo true is what the trailing-item checks and
     * trackAdExposure see for ads.
     */
    public PhotoInfo createAdPhotoInfo(HKNativeAd curAd) {
        PhotoInfo photoInfo = new PhotoInfo(UUID.randomUUID().toString());
        photoInfo.isVideo = true;
        photoInfo.nativeAd = curAd;
        return photoInfo;
    }

    /**
     * Finds the entry by ad identity and swaps the new entry in at the same index in both photos
     * and adPhotoInfos, so the two lists stay aligned. The replaced flag makes trackAdExposure
     * skip it. Any exception is swallowed and logged only in debug builds.
     */
    public void replaceAd(List<PhotoInfo> photos, AlbumPicAdapter adapter, HKNativeAd curAd, final HKNativeAd ad) {
        try {
            PhotoInfo pi = findPhotoInfo(curAd);
            if (pi != null) {
                int positionAfterRefresh = photos.indexOf(pi);
                int position2 = this.getAdPhotoInfos().indexOf(pi);
                if (ad != null && positionAfterRefresh >= 0 && position2 >= 0) {
                    PhotoInfo photoInfo = createAdPhotoInfo(ad);
                    photoInfo.replaced = true;
                    photoInfo.repositioned = true;
                    photos.remove(positionAfterRefresh);
                    photos.add(positionAfterRefresh, photoInfo);
                    this.getAdPhotoInfos().remove(position2);
                    this.getAdPhotoInfos().add(position2, photoInfo);
                    adapter.setPhotos(photos);
                    if (LogUtils.isDebug()) {
                        LogUtils.debug(logTag, "替换广告成功");
                        Toast.makeText(this.context, "替换广告成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * The parameter is "0," plus elapsed milliseconds; an ad loaded 350 ms after its timestamp
     * gives "0,350".
     */
    public void reportLoadSuccess(HKNativeAd ad) {
        long start = 0;
        if (loadTimes.containsKey(ad)) {
            start = loadTimes.get(ad);
        }
        long end = System.currentTimeMillis();
        long duration = end - start;
        String param = "0," + duration;
        LogUploader.uploadEventDetailed(
                context,
                "camera_ad_album",
                "1011002",
                "00031",
                "c001",
                param,
                true,
                0,
                end - start);
    }

    /**
     * The parameter adds the error code; 1200 ms with code 3 gives "1,1200,3".
     */
    public void reportLoadFailure(HKNativeAd ad, final int errorCode) {
        long start = 0;
        if (this.loadTimes.containsKey(ad)) {
            start = this.loadTimes.get(ad);
        }
        long end = System.currentTimeMillis();
        long durationTime = end - start;
        String param = "1," + durationTime + "," + errorCode;
        LogUploader.uploadEventDetailed(
                this.context,
                "camera_ad_album",
                "1011002",
                "00032",
                "c001",
                param,
                false,
                errorCode,
                end - start);
    }

    /**
     * Stays outside the managed state: the ad never enters pendingAds, readyAds or loadTimes, and
     * the refill flag is passed back to the callback unchanged.
     */
    public void loadAdWithCallback(final boolean refill, final AdResultCallback callback) {
        final HKNativeAd nativeAd = HkNativeAdFactory.getAdPoolInstance(this.context, adUnitId);
        nativeAd.setNativeAdListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object adObject) {
                if (callback != null) {
                    callback.onAdResult(refill, true, nativeAd);
                }
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                if (callback != null) {
                    callback.onAdResult(refill, false, nativeAd);
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClicked(nativeAd);
                }
            }
        });
    }

    /**
     * Returns the live queue, so callers that poll consume ads.
     */
    public Queue<HKNativeAd> getReadyAds() {
        return readyAds;
    }

    public List<PhotoInfo> getAdPhotoInfos() {
        return adPhotoInfos;
    }

    /**
     * Matches by reference and returns the first hit; a null ad never matches because entries with
     * a null nativeAd are skipped.
     */
    public PhotoInfo findPhotoInfo(HKNativeAd ad) {
        for (PhotoInfo info : adPhotoInfos) {
            if (info.nativeAd != null && info.nativeAd == ad) {
                return info;
            }
        }
        return null;
    }

    public interface AdResultCallback {
        void onAdResult(boolean refill, boolean success, HKNativeAd ad);
    }

    public interface AdEventListener {
        /**
         * Fired when a preloadAds batch completes.
         */
        void onAdsReady();

        void onAdClicked(HKNativeAd ad);

        /**
         * Fired when a refillAds batch completes.
         */
        void onAdsExhausted();
    }
}
