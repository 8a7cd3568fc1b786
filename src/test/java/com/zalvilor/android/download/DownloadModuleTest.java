/*
 * Runs a real download through the Wink DownloadCenter against a local ContentServer that serves a
 * 50000-byte file from a temporary folder. Listeners on NotificationCenter collect
 * DownloadCompletedEvent and WinkEvent. The test waits for one completion, then checks the task
 * key, state and file bytes, that the status events end active then completed, and that more than
 * one progress event came. A repeat request for the same key reports RESULT_DOWNLOADED, and a
 * request for a missing file ends stopped with no second completion. The finally block unregisters
 * both listeners and stops the server.
 */
package com.zalvilor.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;
import com.wcc.wink.Bootstrap;
import com.wcc.wink.DownloadCenter;
import com.wcc.wink.request.DownloadState;
import com.wcc.wink.request.DownloadTask;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.camera.mask.download.DownloadCompletedEvent;
import com.zalvilor.stub.content.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadThroughDownloadCenterEndsInCompletedEvent() throws Exception {
        // Bytes cycle through all 256 values, so a truncated or shifted copy fails the
        // byte-for-byte comparison.
        byte[] data = new byte[50000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(new File(folder.getRoot(), "100015.zip").toPath(), data);
        ContentServer server = new ContentServer(folder.getRoot());
        String base = server.start();
        final List<DownloadCompletedEvent> completed = new ArrayList<>();
        final List<WinkEvent> winkEvents = new ArrayList<>();
        NotificationListener<DownloadCompletedEvent> onCompleted = new NotificationListener<DownloadCompletedEvent>() {
            @Override
            public void onEvent(DownloadCompletedEvent event) {
                completed.add(event);
            }
        };
        NotificationListener<WinkEvent> onWink = new NotificationListener<WinkEvent>() {
            @Override
            public void onEvent(WinkEvent event) {
                winkEvents.add(event);
            }
        };
        NotificationCenter.getInstance().register(DownloadCompletedEvent.class, onCompleted);
        NotificationCenter.getInstance().register(WinkEvent.class, onWink);
        try {
            Context app = RuntimeEnvironment.getApplication();
            NetworkHelper.getInstance().init(app);
            Bootstrap.init(app);
            DownloadCenter center = DownloadCenter.getInstance();
            assertEquals(DownloadCenter.RESULT_QUEUED, center.download(base + "files/100015.zip", "0|3|100015"));
            // Each pass idles the main looper so events posted to it reach the listeners; the loop
            // stops at the first completion or after 60 seconds.
            for (long end = System.currentTimeMillis() + 60000; completed.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, completed.size());
            DownloadTask task = completed.get(0).task;
            assertEquals("0|3|100015", task.getKey());
            assertEquals(DownloadState.completed.value(), task.getState());
            assertArrayEquals(data, Files.readAllBytes(new File(task.getFilePath()).toPath()));
            List<DownloadState> states = new ArrayList<>();
            int progressEvents = 0;
            for (WinkEvent event : winkEvents) {
                // Status-change events are kept as a list of states and every other event counts
                // as progress; only the last two states are asserted.
                if (event.event == WinkEvent.EVENT_STATUS_CHANGE) {
                    states.add(event.state);
                } else {
                    progressEvents++;
                }
            }
            assertEquals(DownloadState.active, states.get(states.size() - 2));
            assertEquals(DownloadState.completed, states.get(states.size() - 1));
            assertTrue(progressEvents > 1);
            // The same key again is already there; a missing file ends stopped, with no event.
            assertEquals(DownloadCenter.RESULT_DOWNLOADED, center.download(base + "files/100015.zip", "0|3|100015"));
            assertEquals(DownloadCenter.RESULT_QUEUED, center.download(base + "files/none.zip", "0|3|1"));
            // The missing-file request produces no completion, so it is waited on through the
            // pending task list. The main looper is then idled once so its final status event is
            // delivered before the last event is inspected.
            for (long end = System.currentTimeMillis() + 60000; center.getPendingTasks().size() > 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DownloadState.stopped, winkEvents.get(winkEvents.size() - 1).state);
            assertEquals(1, completed.size());
        } finally {
            NotificationCenter.getInstance().unregister(DownloadCompletedEvent.class, onCompleted);
            NotificationCenter.getInstance().unregister(WinkEvent.class, onWink);
            server.stop();
        }
    }
}
