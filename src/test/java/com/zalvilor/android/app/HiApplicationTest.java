/*
 * Checks, under Robolectric, what application startup leaves in place. It covers the static
 * instance and context, the external files path, an initialised Facebook SDK, network
 * availability, a registered lifecycle watcher, ad config loaded from resources and an enabled
 * downloader. It then waits for the background I/O startup to raise its flag and checks that
 * work's results: a copied filter model file and the memory level string.
 */
package com.zalvilor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.ralsadex.framework.network.NetworkHelper;
import com.wcc.wink.DownloadCenter;
import com.wcc.wink.Wink;
import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.ActivityLifecycleWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HiApplicationTest {

    @Test
    public void startsItsServicesAndRunsItsIoTasks() throws Exception {
        HiApplication app = (HiApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HiApplication.getInstance());
        assertSame(app, HiApplication.getAppContext());
        assertEquals(app.getExternalFilesDir(null).toString(), HiApplication.filesDirPath);
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(NetworkHelper.getInstance().isNetworkAvailable());
        // Reads the Application's private callback list by reflection; the loop passes if any
        // entry is an ActivityLifecycleWatcher, whatever its position or the other entries.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        boolean watched = false;
        for (Object callback : callbacks) {
            watched |= callback instanceof ActivityLifecycleWatcher;
        }
        assertTrue(watched);
        assertEquals(app.getString(R.string.ad_config), AdConfig.configJson);
        // Wink started with DownloadModule's options (enabled).
        assertNotEquals(DownloadCenter.RESULT_DISABLED, Wink.getInstance().download("http://127.0.0.1:1/none.zip", "0|0|0"));

        // Polls the static flag every 10 ms for up to 60 seconds; the assertion after the loop is
        // what fails if the background work never finishes.
        for (long end = System.currentTimeMillis() + 60000; !HiApplication.ioInitDone && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(HiApplication.ioInitDone);
        assertTrue(new File(FilterModelUtils.getModelPath(app, FilterModelUtils.C7_MODEL)).isFile());
        int memoryClass = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The memory class maps to three levels: up to 32 gives "1", 64 and above gives "3",
        // anything between gives "2", so a device reporting 48 is expected as "2".
        assertEquals(memoryClass <= 32 ? "1" : memoryClass >= 64 ? "3" : "2", HiApplication.memoryLevel);
    }
}
