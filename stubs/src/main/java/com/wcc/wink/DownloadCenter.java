/*
 * Stand-in for the Wink download manager (the library is not served). Callers reach the one
 * manager as DownloadCenter, WinkManager or Wink; each name's getInstance() returns it, null until
 * Bootstrap.init ran. Downloads run over OkHttp on one worker thread, lower priority value
 * first, into the app's "wink" directory; states and progress go to the callback.
 */
package com.wcc.wink;

import android.content.Context;
import android.net.Uri;

import com.wcc.wink.request.DownloadEntity;
import com.wcc.wink.request.DownloadRequest;
import com.wcc.wink.request.DownloadState;
import com.wcc.wink.request.DownloadTask;
import com.wcc.wink.util.WinkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadCenter {
    private static final String TAG = "Wink";
    /** download(): queued (or already queued). */
    public static final int RESULT_QUEUED = 0;
    /** download(): disabled by the options. */
    public static final int RESULT_DISABLED = -1;
    /** download(): the network sensor refused. */
    public static final int RESULT_NO_NETWORK = -6;
    /** download(): the file of this key is already downloaded. */
    public static final int RESULT_DOWNLOADED = 4096;

    private final File dir;
    private final WinkOptions options;
    private final OkHttpClient client = new OkHttpClient();
    private final AtomicInteger ids = new AtomicInteger();
    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    private final List<OnCompletedListener> completedListeners = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor worker;
    private volatile WinkCallback callback;

    DownloadCenter(Context context, WinkOptions options) {
        this.dir = context.getDir("wink", Context.MODE_PRIVATE);
        this.options = options;
        worker = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        worker.allowCoreThreadTimeOut(true);
    }

    public static DownloadCenter getInstance() {
        return Wink.getInstance();
    }

    public void setCallback(WinkCallback callback) {
        this.callback = callback;
    }

    public void addCompletedListener(OnCompletedListener listener) {
        completedListeners.add(listener);
    }

    public int download(String url, String key) {
        return downloadWithPriority(url, key, 0);
    }

    public synchronized int downloadWithPriority(String url, String key, int priority) {
        if (!options.enabled) {
            return RESULT_DISABLED;
        }
        DownloadTask old = find(key);
        if (old != null && old.getState() == DownloadState.completed.value()
                && new File(old.getFilePath()).exists()) {
            return RESULT_DOWNLOADED;
        }
        if (old != null && isPending(old)) {
            return RESULT_QUEUED;
        }
        if (options.networkSensor != null && !options.networkSensor.isNetworkAvailable()) {
            return RESULT_NO_NETWORK;
        }
        if (old != null) {
            tasks.remove(old);
        }
        int id = ids.incrementAndGet();
        File file = new File(dir, id + "_" + Uri.parse(url).getLastPathSegment());
        DownloadTask task = new DownloadTask(id, url, key, file.getPath(), priority);
        tasks.add(task);
        changeState(task, DownloadState.intialized);
        worker.execute(new Job(task));
        return RESULT_QUEUED;
    }

    /** Stops the task of this key; a queued one never starts. */
    public void cancel(String key) {
        DownloadTask task = find(key);
        if (task != null && isPending(task)) {
            changeState(task, DownloadState.stopped);
        }
    }

    public void removeTask(int id, boolean deleteFile) {
        for (DownloadTask task : tasks) {
            if (task.getId() == id) {
                remove(task, deleteFile);
            }
        }
    }

    public void deleteTask(String key, boolean deleteFile) {
        DownloadTask task = find(key);
        if (task != null) {
            remove(task, deleteFile);
        }
    }

    /** Tasks queued or running. */
    public List<DownloadTask> getPendingTasks() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (isPending(task)) {
                list.add(task);
            }
        }
        return list;
    }

    public List<DownloadTask> getDownloadedTasks() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.getState() == DownloadState.completed.value()) {
                list.add(task);
            }
        }
        return list;
    }

    public List<DownloadRequest> getRequests() {
        return new ArrayList<DownloadRequest>(tasks);
    }

    /** Stops every task not yet finished. */
    public void release() {
        for (DownloadTask task : getPendingTasks()) {
            changeState(task, DownloadState.stopped);
        }
    }

    private DownloadTask find(String key) {
        for (DownloadTask task : tasks) {
            if (task.getKey().equals(key)) {
                return task;
            }
        }
        return null;
    }

    private static boolean isPending(DownloadTask task) {
        return task.getState() == DownloadState.intialized.value()
                || task.getState() == DownloadState.active.value();
    }

    private void remove(DownloadTask task, boolean deleteFile) {
        cancel(task.getKey());
        tasks.remove(task);
        if (deleteFile) {
            new File(task.getFilePath()).delete();
        }
    }

    private void changeState(DownloadTask task, DownloadState state) {
        task.setState(state.value());
        WinkLog.d(TAG, "%s %s", task.getKey(), state);
        WinkCallback cb = callback;
        if (cb != null) {
            cb.onStatusChanged(task, state);
        }
    }

    private void run(DownloadTask task) {
        if (task.getState() != DownloadState.intialized.value()) {
            return;
        }
        changeState(task, DownloadState.active);
        File file = new File(task.getFilePath());
        File part = new File(file.getPath() + ".part");
        Request request = new Request.Builder().url(task.getUrl())
                .header("User-Agent", options.userAgent == null ? "Wink" : options.userAgent).build();
        try (Response response = client.newCall(request).execute();
             OutputStream out = new FileOutputStream(part)) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            InputStream in = body.byteStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (task.getState() != DownloadState.active.value()) {
                    part.delete();
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != task.getProgress()) {
                    task.setProgress(progress);
                    WinkCallback cb = callback;
                    if (cb != null) {
                        cb.onProgressChanged(task);
                    }
                }
            }
        } catch (IOException e) {
            WinkLog.e(TAG, "download %s failed: %s", task.getUrl(), e);
            part.delete();
            changeState(task, DownloadState.stopped);
            return;
        }
        if (!part.renameTo(file)) {
            changeState(task, DownloadState.stopped);
            return;
        }
        task.setProgress(100);
        changeState(task, DownloadState.completed);
        for (OnCompletedListener listener : completedListeners) {
            listener.onCompleted((Wink) this, task);
        }
    }

    /** One queued download; the worker takes lower priority values first, then in order. */
    private final class Job implements Runnable, Comparable<Job> {
        final DownloadTask task;

        Job(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            DownloadCenter.this.run(task);
        }

        @Override
        public int compareTo(Job other) {
            int byPriority = Integer.compare(task.getPriority(), other.task.getPriority());
            return byPriority != 0 ? byPriority : Integer.compare(task.getId(), other.task.getId());
        }
    }
}
