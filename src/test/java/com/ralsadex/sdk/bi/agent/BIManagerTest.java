/*
 * Drives the BI SDK from saved event to upload. BIManager hands events to a DB thread that writes
 * them to a database; an upload thread then sends rows to the collect server, depending on each
 * schema's upload mode, the network type and the cycle interval. The helpers reach each
 * scheduler's private handler by reflection and idle its looper, so background work runs
 * synchronously inside the test. stored reads the rows back from EventDao and received reads what
 * the server got, so each test checks both sides for its own schema ids.
 */
package com.ralsadex.sdk.bi.agent;

import static com.ralsadex.example.bi.BIExample.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.ralsadex.example.bi.BIExample;
import com.ralsadex.sdk.bi.bean.BIRecord;
import com.ralsadex.sdk.bi.bean.CacheItem;
import com.ralsadex.sdk.bi.db.EventDao;
import com.ralsadex.sdk.bi.db.UploadModeDao;
import com.ralsadex.stub.bi.BICollectServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hosted by the example's app, whose onCreate inits the SDK against the stand-in server. The SDK
 * keeps its threads, database and singletons for the whole JVM, so each test uses its own
 * schemaIds and looks only at those.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BIExample.HostApp.class)
public class BIManagerTest {
    /**
     * Stops whichever server the static field holds now. That includes the replacement that
     * uploadDeletesAcceptedRowsAndKeepsFailedOnes puts there.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    private static Handler handler(Object scheduler) throws Exception {
        Field field = scheduler.getClass().getDeclaredField("handler");
        field.setAccessible(true);
        // Both schedulers keep a private field named "handler"; its looper is what idle drives.
        return (Handler) field.get(scheduler);
    }

    /** Waits until the DB thread and then the upload thread have nothing left to do. */
    private static void idle() throws Exception {
        // DB first, because the upload thread reads the rows that the DB thread writes.
        shadowOf(handler(DbScheduler.getInstance()).getLooper()).idle();
        shadowOf(handler(UploadScheduler.getInstance()).getLooper()).idle();
    }

    /** Runs one cycle upload now, in place of the pending one. */
    private static void cycleUpload() throws Exception {
        idle();
        Handler upload = handler(UploadScheduler.getInstance());
        // Drops any queued messages 0 and 3 before sending one 3, so exactly one cycle runs and no
        // earlier timer adds a second.
        upload.removeMessages(0);
        upload.removeMessages(3);
        upload.sendEmptyMessage(3);
        idle();
    }

    private static List<String> stored(String... schemaIds) throws Exception {
        List<String> ids = new ArrayList<>();
        // Reads up to 200 rows for the given ids; null means there are none. The batch JSON keeps
        // its events under d.et, each event with its schema id in si.
        CacheItem item = EventDao.queryBatch(-1, 200, Arrays.asList(schemaIds));
        if (item != null) {
            JSONArray et = new JSONObject(item.getData()).getJSONObject("d").getJSONArray("et");
            for (int i = 0; i < et.length(); i++) {
                ids.add(et.getJSONObject(i).getString("si"));
            }
        }
        return ids;
    }

    /** The schemaIds, starting with prefix, of the events the server got (other tests' rows may come too). */
    private static List<String> received(String prefix) throws Exception {
        List<String> ids = new ArrayList<>();
        // server.events() lists every event received since the server started, across all tests
        // that used it.
        for (JSONObject event : server.events()) {
            if (event.getString("si").startsWith(prefix)) {
                ids.add(event.getString("si"));
            }
        }
        return ids;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the given type the active connected network, which the upload policy reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void initRunsOnlyFromApplicationOnCreate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Init already ran from the host app's onCreate, so the upload looper is live on the
        // thread named BIThread.
        assertEquals("BIThread", handler(UploadScheduler.getInstance()).getLooper().getThread().getName());
        assertEquals(server.url(), BIConfig.getServerUrl());
        assertEquals("example-key", BIConfig.getAppKey());

        // An empty key or a null URL throws NullPointerException. A non-Application context, or
        // any second init, throws RuntimeException. The first URL survives all of them.
        assertThrows(NullPointerException.class, () -> BIManager.init(app, "", server.url()));
        assertThrows(NullPointerException.class, () -> BIManager.init(app, "key", null));
        assertThrows(RuntimeException.class, () -> BIManager.init(new ContextWrapper(app), "key", "http://x"));
        assertThrows(RuntimeException.class, () -> BIManager.init(app, "key", "http://x"));
        assertEquals(server.url(), BIConfig.getServerUrl());
    }

    @Test
    public void savedEventsGoIntoTheDatabase() throws Exception {
        BIManager.setSchemaUploadMode("save_a", UploadMode.CYCLE);
        BIManager.setSchemaUploadMode("save_b", UploadMode.CYCLE);
        BIManager.saveEventMap("save_a", Collections.singletonMap("k", "v"));
        BIManager.saveEvent("save_b", new BIRecord("save_b", null));
        // Common events are stored under TCL_BI_COMMON_SCHEMA_ID, with the record's own id in si.
        BIManager.saveCommonEvent(new BIRecord("common", null));
        // saveEventWithMode also records the schema's mode, which UploadModeDao reads back.
        BIManager.saveEventWithMode("save_c", null, UploadMode.ONCE_PER_USE);
        BIManager.saveEventMap("", Collections.singletonMap("k", "v"));
        idle();

        assertEquals(Arrays.asList("save_a", "save_b"), stored("save_a", "save_b"));
        assertTrue(stored("TCL_BI_COMMON_SCHEMA_ID").contains("common"));
        assertEquals(Collections.singletonList("save_c"), stored("save_c"));
        assertEquals(UploadMode.ONCE_PER_USE, UploadModeDao.getUploadMode("save_c"));
        // Nothing was sent, because no cycle ran and neither CYCLE nor ONCE_PER_USE uploads on
        // save.
        assertTrue(received("save_").isEmpty());
    }

    @Test
    public void uploadPolicyFollowsModeNetworkAndDay() throws Exception {
        // Seconds are clamped: 60 gives 90000 ms, 3000000 gives the one-day ceiling of 86400000
        // ms, and 600 gives 600000 ms unchanged.
        BIManager.setCycleInterval(60);
        assertEquals(90000L, BIConfig.getCycleIntervalMs());
        BIManager.setCycleInterval(3000000);
        assertEquals(86400000L, BIConfig.getCycleIntervalMs());
        BIManager.setCycleInterval(600);
        assertEquals(600000L, BIConfig.getCycleIntervalMs());

        // On mobile, the cycle sends the ONCE_A_DAY row but holds the INSTANT_WIFI row.
        network(ConnectivityManager.TYPE_MOBILE);
        BIManager.saveEventWithMode("policy_wifi", null, UploadMode.INSTANT_WIFI);
        BIManager.saveEventWithMode("policy_day", null, UploadMode.ONCE_A_DAY);
        cycleUpload();
        assertEquals(Collections.singletonList("policy_day"), received("policy_"));
        assertEquals(Collections.singletonList("policy_wifi"), stored("policy_wifi"));

        // A second policy_day event on the same day is kept, while switching to wifi lets the held
        // policy_wifi row go out.
        BIManager.saveEventMap("policy_day", null);
        network(ConnectivityManager.TYPE_WIFI);
        cycleUpload();
        assertEquals(Arrays.asList("policy_day", "policy_wifi"), received("policy_"));
        assertEquals(Collections.singletonList("policy_day"), stored("policy_day"));

        // setUploadMode overwrites every schema's mode, including the common one, once the DB
        // thread has run.
        BIManager.setUploadMode(UploadMode.CYCLE);
        idle();
        assertEquals(UploadMode.CYCLE, UploadModeDao.getUploadMode("policy_day"));
        assertEquals(UploadMode.CYCLE, UploadModeDao.getCommonUploadMode());
    }

    @Test
    public void uploadDeletesAcceptedRowsAndKeepsFailedOnes() throws Exception {
        // With no server, uploads fail and every row must stay in the database.
        server.stop();
        BIManager.setSchemaUploadMode("up_cycle", UploadMode.CYCLE);
        BIManager.saveEventMap("up_cycle", Collections.singletonMap("n", "1"));
        BIManager.saveEventMap("up_cycle", Collections.singletonMap("n", "2"));
        BIManager.saveEventWithMode("up_instant", null, UploadMode.INSTANT);
        cycleUpload();
        assertEquals(Arrays.asList("up_cycle", "up_cycle"), stored("up_cycle"));
        assertEquals(Collections.singletonList("up_instant"), stored("up_instant"));

        // Reassigns the statically imported BIExample.server, so the @After method stops this new
        // server.
        server = new BICollectServer();
        BIConfig.setServerUrl(server.url());
        // INSTANT uploads on idle without waiting for a cycle, and deletes its row once the server
        // accepts it.
        BIManager.saveEventWithMode("up_now", Collections.singletonMap("n", "3"), UploadMode.INSTANT);
        idle();
        assertEquals(Collections.singletonList("up_now"), received("up_"));
        assertTrue(stored("up_now").isEmpty());

        // The next cycle retries the rows that failed earlier, both up_cycle rows and up_instant,
        // then removes them.
        cycleUpload();
        List<String> got = received("up_");
        assertEquals(2, Collections.frequency(got, "up_cycle"));
        assertTrue(got.contains("up_instant"));
        assertTrue(stored("up_cycle", "up_instant").isEmpty());
    }

    @Test
    public void uploadCarriesTheDeviceHeader() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // With GPS enabled, the header takes the last known network location; the fix's two
        // coordinates come back under ln and la.
        BIManager.setGpsEnabled(true);
        BIManager.saveEventWithMode("header", null, UploadMode.INSTANT);
        idle();

        JSONObject he = server.header();
        assertEquals("example-key", he.getString("ai"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), he.getString("pa"));
        assertEquals("V3.0.0", he.getString("sv"));
        assertEquals("0", he.getString("ad"));
        // hw must be two digit runs joined by x, such as 1080x1920.
        assertTrue(he.getString("hw").matches("\\d+x\\d+"));
        assertEquals(48.5, he.getDouble("ln"), 0);
        assertEquals(2.25, he.getDouble("la"), 0);
    }
}
