/*
 * Tests AutoDownloadManager's reaction to the connection type. On mobile data nothing is queued;
 * switching to Wi-Fi downloads materials marked autoDown from a local ContentServer; switching
 * back stops pending DownloadCenter tasks. Network changes are faked by setting Robolectric's
 * active network and sending the connectivity broadcast. A handler that blocks on a latch keeps
 * one download pending long enough to be stopped.
 */
package com.zalvilor.android.hicamera.camera.mask.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.wcc.wink.DownloadCenter;
import com.wcc.wink.request.DownloadState;
import com.wcc.wink.request.DownloadTask;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.stub.content.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The connection changes to this type: NetworkHelper reads it and tells its listeners. */
    static void network(int type) {
        // Called first so the manager exists and listens before the broadcast is sent.
        AutoDownloadManager.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void downloadsAutoMaterialsOnWifiAndStopsOffWifi() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        ContentServer server = new ContentServer(folder.getRoot());
        // Holds every request under /slow/ until the latch is released, so that task stays
        // pending. It then answers 404 with an empty body.
        server.addHandler("/slow/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                return;
            }
            ContentServer.send(exchange, 404, new byte[0]);
        });
        String base = server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Material auto = new Material(0, -2, 100202, 0);
            auto.status = DownloadStatus.INIT;
            auto.autoDown = 1;
            auto.url = base + "materials/100202.zip";
            MaterialDao.insert(context, auto);

            // on mobile data a list load's auto-download queues nothing
            network(ConnectivityManager.TYPE_MOBILE);
            AutoDownloadManager.getInstance().downloadAutoMaterials();
            assertTrue(DownloadCenter.getInstance().getRequests().isEmpty());

            network(ConnectivityManager.TYPE_WIFI);
            // Moves the fake clock forward 3 s so work the manager scheduled after the change gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Auto downloads keep the zip as the file itself: it is opened as a ZipFile, not as a
            // folder.
            File mask = new File(HiApplication.filesDirPath, "mask_new/100202");
            // Polls the stored row for up to 60 s while idling the main looper so completion
            // callbacks run.
            for (long end = System.currentTimeMillis() + 60000;
                 MaterialDao.queryStatus(context, auto) != DownloadStatus.DOWNLOADED && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(DownloadStatus.DOWNLOADED, MaterialDao.queryStatus(context, auto));
            try (ZipFile zip = new ZipFile(mask)) {
                assertTrue(zip.getEntry("mask") != null && zip.getEntry("icon") != null);
            }

            DownloadCenter.getInstance().downloadWithPriority(base + "slow/100203.zip", "0|-2|100203", 1);
            // Still pending, because the slow handler is blocked on the latch.
            DownloadTask slow = DownloadCenter.getInstance().getPendingTasks().get(0);
            network(ConnectivityManager.TYPE_MOBILE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(DownloadCenter.getInstance().getPendingTasks().isEmpty());
            assertEquals(DownloadState.stopped.value(), slow.getState());
        } finally {
            // Released in finally so a blocked handler thread can return and the server can stop
            // even when an assertion fails.
            release.countDown();
            server.stop();
        }
    }
}
