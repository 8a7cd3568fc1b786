/*
 * Lets a web page start a material download and follows its progress through download events. A
 * "downMaterial" call reads the type id, material id and URL from JSON, subscribes the shared
 * subscriber to download events, and starts a download tagged with category, type and material id.
 * Progress and start results go back to the page as "downloading" events through the web view
 * saved on the last call. When a category-0 download completes, a material record is written on
 * the "io" looper and the finished task is removed. The isComplete flag stops event handling until
 * the next "downMaterial" call.
 */
package com.zalvilor.android.hicamera.web.webview.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.camera.PipeDelimiter;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.web.webview.HawkWebView;
import com.zalvilor.android.hicamera.web.webview.JSInterface;
import com.ralsadex.framework.notification.EventSubscriber;
import com.ralsadex.framework.notification.NotificationCenter;
import com.wcc.wink.WinkManager;
import com.wcc.wink.request.DownloadState;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadJsbridge implements JSInterface {
    private static final String TAG = "DownLoadJsbridge";

    private static final int CATEGORY_CHARLET = 0;

    private static final String EVENT_NAME = "downloading";

    /**
     * Reused for every event sent to the page, so each send overwrites the single "progress" key.
     */
    private JSONObject eventParemeter = new JSONObject();
    private HawkWebView mWebContext;

    /**
     * Set on a completed event and cleared by each "downMaterial" call; while set, the subscriber
     * drops all download events.
     */
    private boolean isComplete = false;
    private EventSubscriber<WinkEvent> downloadEventSubscriber = new EventSubscriber<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent event) {
            if (event != null && !isComplete) {
                onStatusChanged(event);
            }
        }
    };

    @Override
    public void excute(HawkWebView webcontext, String func, String params, int callbackId) {
        // Kept for later event callbacks, which need it to reach the page; it is set before the
        // subscription below, so callbacks find it set.
        mWebContext = webcontext;
        if (!TextUtils.isEmpty(func)) {
            int typeID = -1;
            int materialID = -1;
            String url = "";
            if (func.equalsIgnoreCase("downMaterial")) {
                // Cleared before subscribing so events for this new download are handled again
                // after an earlier one completed.
                isComplete = false;
                try {
                    JSONObject temp = new JSONObject(params);
                    typeID = temp.getInt("typeid");
                    materialID = temp.getInt("materialid");
                    url = temp.getString("materialurl");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returns before subscribing or downloading, so malformed params send nothing
                    // to the page.
                    return;
                }
                NotificationCenter.getInstance().subscribe(WinkEvent.class, downloadEventSubscriber);
                // Category, type id and material id go into the tag, which comes back on each
                // event and is split again in onStatusChanged.
                String tag = PipeDelimiter.join(CATEGORY_CHARLET, typeID, materialID);

                WinkManager wink = WinkManager.getInstance();
                if (wink != null) {
                    int requestId = wink.download(url, tag);
                    // A nonzero request id sends -1 to the page and zero sends 0; real progress
                    // values follow from active-state events.
                    if (requestId != 0) {
                        sendEvent(-1);
                    } else {
                        sendEvent(0);
                    }
                }
            }
        }
    }

    /** Called when the page's view goes: the center stops holding this bridge. */
    public void release() {
        NotificationCenter.getInstance().unsubscribe(WinkEvent.class, downloadEventSubscriber);
    }

    private void sendEvent(int progress) {
        Log.i(TAG, "sendEvent");
        try {
            eventParemeter.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWebContext.fireEvent(EVENT_NAME, eventParemeter.toString());
    }

    private void onStatusChanged(WinkEvent event) {
        final Context context = mWebContext.getContext();
        final com.wcc.wink.request.DownloadInfo entity = event.entity;
        if (entity != null) {
            int status = entity.getState();
            String tag = entity.getTag();
            int category = -1;
            final String[] parts = PipeDelimiter.split(tag);
            // parts is read as the inverse of the join in excute: parts[0] is the category,
            // parts[1] the type id and parts[2] the material id.
            if (!TextUtils.isEmpty(tag) && parts != null) {
                // Numeric categories come from this class's own tags; the "chartlet" and "frame"
                // words map to 0 and 1, and any other word leaves -1.
                if (TextUtils.isDigitsOnly(parts[0])) {
                    category = Integer.parseInt(parts[0]);
                } else if (parts[0].equals("chartlet")) {
                    category = CATEGORY_CHARLET;
                } else if (parts[0].equals("frame")) {
                    category = 1;
                }

                if (status == DownloadState.completed.value()) {
                    Log.i(TAG, "DownloadState.completed");
                    // Set before the category check, so a completed download of any category stops
                    // further event handling.
                    isComplete = true;
                    // charlet download completed
                    if (category == 0) {
                        File srcFile = new File(entity.getLocalPath());
                        // The record is built on the "io" looper rather than the web view thread;
                        // the task is deleted once that work is queued, without waiting for it.
                        mWebContext.post(new Runnable() {
                            @Override
                            public void run() {

                                WinkEvent completedEvent = event;
                                LooperCenter.getInstance().post("io", new Runnable() {
                                    @Override
                                    public void run() {
                                        Material material = new Material();
                                        material.category = CATEGORY_CHARLET;
                                        // Needs a tag of at least three parts; for typeid 7 and
                                        // materialid 42 this gives id 42 and typeId 7.
                                        material.id = Integer.valueOf(parts[2]);
                                        material.typeId = Integer.valueOf(parts[1]);
                                        material.addTime = System.currentTimeMillis();
                                        // status correction
                                        DownloadStatus status = MaterialDao.queryStatus(context, material);
                                        // A status already in the store is kept; with none, the
                                        // record becomes DOWNLOADED if a mask file for this id
                                        // exists under the app files directory, otherwise INIT.
                                        if (status == null) {
                                            material.status = DownloadStatus.INIT;
                                            if (MaskAssetManager.hasMaskFile(HiApplication.filesDirPath, material.id)) {
                                                material.status = DownloadStatus.DOWNLOADED;
                                            }
                                        } else {
                                            material.status = status;
                                        }
                                        MaterialDao.insert(context, material);
                                    }
                                });
                                WinkManager.getInstance().deleteTask(entity.getKey(), true);
                            }
                        });
                    }
                } else if (status == DownloadState.active.value()) {
                    // Sent as-is for each active event, so the page sees the download's own
                    // progress value.
                    int progress = entity.getProgress();
                    sendEvent(progress);
                }
            }
        }
    }
}
