/*
 * Robolectric creates HostApp as the application before the test runs, and its onCreate starts
 * BICollectServer and points BIManager at the server's url. The test switches to instant upload
 * and saves three events through three different save calls. It then waits until the server holds
 * three events or time runs out, and prints the header and every event received.
 */
package com.ralsadex.example.bi;

import android.app.Application;

import com.ralsadex.sdk.bi.agent.BIManager;
import com.ralsadex.sdk.bi.agent.UploadMode;
import com.ralsadex.sdk.bi.bean.BIRecord;
import com.ralsadex.sdk.bi.bean.BIResultType;
import com.ralsadex.sdk.bi.bean.ResultField;
import com.ralsadex.stub.bi.BICollectServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * BI SDK example: the host app inits the SDK against the stand-in collection server, saves
 * events of three schemas and prints what the server received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BIExample.HostApp.class)
public class BIExample {
    /**
     * Static because Robolectric makes the application instance, so the test reaches the server
     * only through this field, which HostApp.onCreate sets.
     */
    public static BICollectServer server;

    /** The host: inits the SDK from its onCreate against the stand-in server. */
    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            try {
                server = new BICollectServer();
            } catch (Exception e) {
                // onCreate cannot throw a checked exception, so a failed server start is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            BIManager.init(this, "example-key", server.url());
        }
    }

    @Test
    public void run() throws Exception {
        try {
            // Every event is uploaded as soon as it is saved.
            BIManager.setUploadMode(UploadMode.INSTANT);
            BIManager.saveEventMap("camera_open", Collections.singletonMap("lens", "back"));
            BIManager.saveEvent("photo_saved", new BIRecord("photo_saved",
                    Collections.singletonList(new ResultField("filter", "mono", BIResultType.STRING))));
            BIManager.saveCommonEvent(new BIRecord("app_start", null));
            // Polls at most 50 times at 100 ms, about 5 seconds, and leaves early once three
            // events arrived; if fewer arrived, they are printed as they are.
            for (int i = 0; i < 50 && server.events().size() < 3; i++) {
                Thread.sleep(100);
            }
            System.out.println("Server " + server.url() + " received " + server.events().size() + " event(s)");
            System.out.println("he: " + server.header());
            for (JSONObject event : server.events()) {
                System.out.println("et: " + event);
            }
        } finally {
            server.stop();
        }
    }

    public static void main(String[] args) {
        // Exit status 0 when every test passed, 1 otherwise.
        System.exit(JUnitCore.runClasses(BIExample.class).wasSuccessful() ? 0 : 1);
    }
}
