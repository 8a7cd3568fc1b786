/*
 * Downloads chartlet materials in the background and installs them as they finish. Network changes
 * and the two schedule methods post delayed start or stop messages to one Handler, and each first
 * removes pending messages of both kinds, so only the latest request survives its delay. A start
 * queues every material the database lists for auto-download, keyed by PipeDelimiter.join(0,
 * typeId, id). The DownloadCompletedEvent listener parses that key back, saves the file as a mask
 * on the "io" looper, updates the database, publishes a MaterialEvent and removes the task.
 */
package com.zalvilor.android.hicamera.camera.mask.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.camera.PipeDelimiter;
import com.zalvilor.android.hicamera.camera.mask.MaskFiles;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;
import com.wcc.wink.DownloadCenter;
import com.wcc.wink.request.DownloadState;
import com.wcc.wink.request.DownloadTask;

import java.io.File;
import java.util.List;

public class AutoDownloadManager {

    private static final int MSG_START_DOWNLOAD = 0;

    private static final int MSG_STOP_DOWNLOAD = 1;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first creates the instance, and that thread must have one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_START_DOWNLOAD:
                    downloadAutoMaterials();
                    break;

                case MSG_STOP_DOWNLOAD:
                    cancelAllTasks();
                    break;
            }
        }
    };
    
    /**
     * Holder idiom: INSTANCE is created, and its listeners registered, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        final static AutoDownloadManager INSTANCE = new AutoDownloadManager();
    }
    
    public static AutoDownloadManager getInstance () {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Registering in the constructor means the singleton starts listening as soon as it exists;
     * unregister reverses it.
     */
    public AutoDownloadManager (){
        register ();
    }

    public void register () {
        if (downloadListener != null) {
            NotificationCenter.getInstance().register(DownloadCompletedEvent.class, downloadListener);
        }

        NetworkHelper.getInstance().addListener(networkListener);
    }

    public void unregister () {
        if (downloadListener != null) {
            NotificationCenter.getInstance().unregister(DownloadCompletedEvent.class, downloadListener);
        }

        if (networkListener != null) {
            NetworkHelper.getInstance().removeListener(networkListener);
        }
    }

    /**
     * Replaces any pending start or stop with a start after 2 s. A stop followed by this call
     * within 2 s means only the start runs.
     */
    public void scheduleWifiDownload (){
        handler.removeMessages(MSG_START_DOWNLOAD);
        handler.removeMessages(MSG_STOP_DOWNLOAD);
        handler.sendEmptyMessageDelayed(MSG_START_DOWNLOAD, 2000);
    }

    /**
     * Replaces any pending start or stop with a stop after 2 s, so a start scheduled just before
     * never runs.
     */
    public void scheduleStopDownload (){
        handler.removeMessages(MSG_START_DOWNLOAD);
        handler.removeMessages(MSG_STOP_DOWNLOAD);
        handler.sendEmptyMessageDelayed(MSG_STOP_DOWNLOAD, 2000);
    }

    public void downloadAutoMaterials (){
        // Checks connectivity only, not the kind of network.
        if(NetworkHelper.getInstance().isConnected()){
            List<Material> materials = MaterialDao.queryAutoDownloadStatus(HiApplication.getContext(), 0);
            for(Material ma : materials){
                // Category 0 in the key marks these as chartlets; the completion listener reads
                // the id back from the third part of this key.
                final String key = PipeDelimiter.join(0, ma.typeId, ma.id);
                DownloadCenter wink = DownloadCenter.getInstance();
                if(wink != null){
                    // Each material is queued on its own with priority 1. A failure is logged and
                    // the loop moves on to the next one.
                    try{
                        wink.downloadWithPriority(ma.url, key, 1);
                    } catch (Exception e){
                        if(LogUtils.isLoggable()){
                            LogUtils.logException(e);
                        }
                    }
                }
            }  
        }
    }

    /**
     * Cancels every pending task the download center reports, not only those queued by
     * downloadAutoMaterials, because the list is not filtered by key.
     */
    public void cancelAllTasks (){
        DownloadCenter wink = DownloadCenter.getInstance();
        if (wink != null) {
            List<DownloadTask> list = wink.getPendingTasks();
            if (list != null) {
                for (DownloadTask info : list) {
                    wink.cancel(info.getKey());
                }
            }
        }
    }

    private NotificationListener<DownloadCompletedEvent> downloadListener = new NotificationListener() {
        @Override
        public void onEvent(Object data) {
            handleCompleted((DownloadCompletedEvent) data);
        }

        public void handleCompleted(final DownloadCompletedEvent event) {
            if (event != null) {
                final DownloadTask task = event.task;
                if (task != null) {
                    final String url = task.getKey();
                    if (url != null) {
                        // 解析自动下载的tag
                        final String[] parts = PipeDelimiter.split(url);
                        if (parts == null) {
                            return;
                        }
                        if(TextUtils.isDigitsOnly(parts[2])){
                            final File file = new File(task.getFilePath());
                            // 已经下载完成; a file the home camera has already installed and
                            // removed (a tapped material) is not saved or reported again.
                            if (task.getState() == DownloadState.completed.getValue() && file.isFile()) {
                                // Saving the file and writing the database run on the "io" looper
                                // rather than on the thread that delivered the event.
                                LooperCenter.getInstance().post("io", new Runnable() {
                                    @Override
                                    public void run() {
                                        final Context context = HiApplication.getContext();
                                        boolean success = MaskFiles.saveMask(file, parts[2]);
                                        // The database records whether saveMask succeeded, so a
                                        // failed save is stored too.
                                        MaterialDao.updateAutoDownloadStatus(context, Integer.parseInt(parts[2]), success);

                                        MaterialEvent materialEvent = new MaterialEvent();
                                        materialEvent.category = 0;
                                        // The event carries category 0, action 3 and the task's
                                        // status change. The task is then removed from the
                                        // download center with the true flag.
                                        materialEvent.action = 3;
                                        materialEvent.winkEvent = WinkEvent.statusChanged(task, null);
                                        NotificationCenter.getInstance().publish(materialEvent);
                                        DownloadCenter.getInstance().removeTask(task.getId(), true);
                                        if (LogUtils.isLoggable()) {
                                            LogUtils.logFormat("AutoCompleteEvent", "key : %s", url);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Any status other than Wi-Fi, a disconnect included, schedules a stop after 3 s; Wi-Fi
     * schedules a start. Both message kinds are cleared first, so quick flapping ends with only
     * the last status acted on.
     */
    NetworkHelper.NetworkListener networkListener = new NetworkHelper.NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
            boolean isWifi = status.equals(NetworkHelper.NetworkStatus.NetworkReachableViaWiFi);
            handler.removeMessages(MSG_START_DOWNLOAD);
            handler.removeMessages(MSG_STOP_DOWNLOAD);
            if(!isWifi){
                handler.sendEmptyMessageDelayed(MSG_STOP_DOWNLOAD, 3000);
            }else{
                handler.sendEmptyMessageDelayed(MSG_START_DOWNLOAD, 3000);
            }
        }
    };

}
