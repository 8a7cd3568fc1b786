package com.zalvilor.android.hicamera.camera.mask.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralsadex.framework.network.NetworkHelper;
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

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What NetworkHelper tells its listeners when the connection changes. */
    static void network(NetworkHelper.NetworkStatus status) {
        AutoDownloadManager.getInstance().networkListener.onNetworkChanged(status);
    }

    @Test
    public void downloadsAutoMaterialsOnWifiAndStopsOffWifi() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        ContentServer server = new ContentServer(folder.getRoot());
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

            network(NetworkHelper.NetworkStatus.NetworkReachableViaWiFi);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            File mask = new File(HiApplication.filesDirPath, "mask_new/100202");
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
            DownloadTask slow = DownloadCenter.getInstance().getPendingTasks().get(0);
            network(NetworkHelper.NetworkStatus.NetworkReachableViaWWAN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(DownloadCenter.getInstance().getPendingTasks().isEmpty());
            assertEquals(DownloadState.stopped.value(), slow.getState());
        } finally {
            release.countDown();
            server.stop();
        }
    }
}
