/*
 * JUnit rule that, around each test, clears the static preferences holder and runs a ContentServer
 * over a fresh temporary folder, undoing both afterwards. Tests replace server data with serve.
 * until alternates draining the IO looper, stepping the main looper 20 ms and sleeping 20 ms of
 * real time until a condition holds or 60 s pass. nextStarted builds on until to wait for an
 * activity start.
 */
package com.zalvilor.android.hicamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.stub.content.ContentServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Start-up tests' rule: fresh preferences and the content-server stand-in on 127.0.0.1 for each
 * test (its data files, overridable under a temporary root); a bounded run of the main and IO
 * loopers.
 */
public class StartRun extends ExternalResource {
    private final TemporaryFolder root = new TemporaryFolder();
    private ContentServer server;

    @Override
    protected void before() throws Throwable {
        // PrefsUtils keeps the preferences of the first test's application
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
        // The folder must exist before the server is built on it.
        root.create();
        server = new ContentServer(root.getRoot());
        server.start();
    }

    @Override
    protected void after() {
        // Cleared again so no later test sees this test's application preferences.
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
        // Stopped before the folder is deleted, so the server no longer reads from it.
        server.stop();
        root.delete();
    }

    /** Answers this data file (like "api/v1/splashScreen.json") with the given text instead. */
    public void serve(String path, String text) throws IOException {
        File file = new File(root.getRoot(), path);
        // Missing parent folders are created, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the loopers until done holds (at most 60 s) and asserts it. */
    public static void until(Callable<Boolean> done) throws Exception {
        boolean held;
        long end = System.currentTimeMillis() + 60000;
        do {
            // The IO looper is run until empty, but the main looper only 20 ms ahead on its clock,
            // so delayed main-thread work advances in steps between checks.
            shadowOf(LooperCenter.getInstance().getOrCreateLooper(LooperCenter.IO)).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            held = done.call();
        } while (!held && System.currentTimeMillis() < end && sleep());
        assertTrue(held);
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(20);
        return true;
    }

    /** The next activity started, after running the loopers until there is one. */
    public static Intent nextStarted() throws Exception {
        // A single-slot array lets the lambda keep the intent it took; getNextStartedActivity
        // removes it from the recorded queue.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
