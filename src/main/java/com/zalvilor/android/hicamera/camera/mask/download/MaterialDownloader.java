/*
 * Starts, tracks and cancels downloads for a list of chartlet or frame materials shown in a grid.
 * downloadMaterials gives each undownloaded material that has a URL to the DownloadCenter under
 * the key PipeDelimiter.join(category, typeId, id). It then updates the material's status, the
 * database and the UI according to the returned code. cancelDownloads rebuilds the same keys to
 * cancel. UI work is posted to the given Handler, so the list, adapter and callback are touched
 * both on the calling thread and on the handler's thread.
 */
package com.zalvilor.android.hicamera.camera.mask.download;

import android.content.Context;
import android.os.Handler;

import com.zalvilor.android.hicamera.camera.PipeDelimiter;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskFiles;
import com.zalvilor.android.hicamera.camera.mask.MaterialActionListener;
import com.zalvilor.android.hicamera.camera.mask.MaterialListAdapter;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.hicamera.view.FooterGridView;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.notification.NotificationCenter;
import com.wcc.wink.DownloadCenter;
import com.wcc.wink.request.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaterialDownloader {

    /**
     * Category values used in download keys and events; AutoDownloadManager also builds its keys
     * with category 0.
     */
    public static final int CATEGORY_CHARTLET = 0;
    public static final int CATEGORY_FRAME = 1;

    /**
     * 下载列表中未下载的素材
     *
     * @param callback  刷新用的callback
     * @param notifyFlag 下载完成是否立即更新列表
     */
    public static void downloadMaterials(final Context context,
            final MaterialListAdapter adapter,
            final FooterGridView.RefreshCallback callback,
            final List<Material> list,
            final int category,
            final int groupIndex,
            final int notifyFlag, final MaterialActionListener listener,
            final Handler handler) {
        for (int i = 0; i < list.size(); i++) {
            // 取元素失败时跳过
            Material t = null;
            // An exception from get is logged and that index skipped, just like a null entry.
            try {
                t = list.get(i);
            } catch (Exception e) {
                if (LogUtils.isLoggable()) {
                    LogUtils.logException(e);
                }
            }
            final Material m = t;
            if (m == null) {
                continue;
            }
            if (m.url == null) { //没有url的
                continue;
            }
            if (m.status == DownloadStatus.DOWNLOADED) {
                continue;
            }
            final int position = i;
            final String key = PipeDelimiter.join(category, m.typeId, m.id);
            final DownloadCenter wink = DownloadCenter.getInstance();
            // Without a download center the method returns at once, leaving the remaining items
            // unprocessed.
            if (wink == null) {
                return;
            }
            int status = wink.download(m.url, key);
            // For code 4096 the material is marked DOWNLOADED and collected right away. Its file
            // is installed when a matching downloaded task is found, and selection events are
            // published.
            if (status == 4096) {
                m.status = DownloadStatus.DOWNLOADED;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectedPosition(position);
                    }
                });
                m.collect = 1;
                MaterialDao.updateStatusOrCollect(context, m);
                // notifyFlag gates only this first event; the later events in this branch are
                // always published.
                if (notifyFlag != 0) {
                    NotificationCenter.getInstance().publish(new MaterialEvent(4, category, groupIndex));
                }

                List<DownloadTask> downloadedTaskList = new ArrayList<DownloadTask>();
                try {
                    downloadedTaskList = DownloadCenter.getInstance().getDownloadedTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (downloadedTaskList != null) {
                    for (DownloadTask downloadedItem : downloadedTaskList
                            ) {
                        // Each downloaded task whose URL equals m.url triggers an install:
                        // chartlets through saveMask with the id as a string, frames through
                        // installMaterial with the file path.
                        if (downloadedItem.getUrl().equals(m.url)) {
                            File file = new File(downloadedItem.getFilePath());
                            if (category == CATEGORY_CHARTLET) {
                                MaskFiles.saveMask(file, String.valueOf(m.id));
                            } else if (category == CATEGORY_FRAME) {
                                MaskFiles.installMaterial(downloadedItem.getFilePath(), m);
                            }
                        }
                    }
                }

                // listener is called without a null check, so a caller that can reach this branch
                // must pass one.
                listener.onMaterialDownload(m);

                NotificationCenter.getInstance().publish(new MaterialEvent(1, category, groupIndex));
                MaterialDataCenter.getInstance().addToCustomList(context, category, groupIndex, m);
                // position is the index in list, so the selection follows the order of the list
                // passed in.
                MaterialDataCenter.getInstance().setSelectedPosition(category, groupIndex, position);
                NotificationCenter.getInstance().publish(new MaterialEvent(4, category, -3));
            } else if (status == 0) {
                if (DownloadStatus.INIT.equals(m.status)
                        || !DownloadStatus.FAILED.equals(m.status)) {
                }
                m.status = DownloadStatus.DOWNLOADING;
            } else if (status == -6) {
                m.status = DownloadStatus.DOWNLOADING;
                MaterialDao.updateStatusOrCollect(context, m);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.refresh();
                        }
                    }
                });
                final int id = m.id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Material mm = list.get(position);
                        if (id == mm.id) {
                            mm.status = DownloadStatus.FAILED;
                            MaterialDao.updateStatusOrCollect(context, mm);
                            if (callback != null) {
                                callback.refresh();
                            }
                        }
                    }
                }, 300);
            }
            // Every handled item, whatever the code, is written to the database and followed by a
            // refresh, so the status set above reaches both storage and screen.
            MaterialDao.updateStatusOrCollect(context, m);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.refresh();
                    }
                }
            });
        }
    }

    /**
     * @return 判断列表是否全部下载完成
     */
    public static boolean isAllDownloaded(ArrayList<Material> list) {
        // Stops at the first item not DOWNLOADED: statuses DOWNLOADED, FAILED give false at index
        // 1, and an empty list gives true.
        boolean isAll = false;
        for (int i = 0; i < list.size(); i++) {
            Material m = list.get(i);
            if (m.status != DownloadStatus.DOWNLOADED) {
                return isAll;
            }
        }
        isAll = true;
        return isAll;
    }

    /**
     * 取消列表中正在下载的任务
     */
    public static void cancelDownloads(int category, final FooterGridView.RefreshCallback callback, final ArrayList<Material> list, final Handler handler) {
        // Skips the same items downloadMaterials skips and rebuilds the key the same way, so the
        // keys match the tasks it started.
        for (int i = 0; i < list.size(); i++) {
            Material m = list.get(i);
            if (m.url == null) { //没有url的
                continue;
            }
            if (m.status == DownloadStatus.DOWNLOADED) {
                continue;
            }
            final String key = PipeDelimiter.join(category, m.typeId, m.id);
            DownloadCenter.getInstance().cancel(key);
        }

        // callback is used here without a null check, so it must be non-null. The refresh runs
        // once, after all cancels.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.refresh();
            }
        });
    }
}
