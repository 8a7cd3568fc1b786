/*
 * Checks that MainActivity sends each incoming intent action and its settings button to the right
 * screen, and that a keep-alive service is started and rescheduled by an hourly alarm. The
 * StartRun rule supplies fresh preferences and a content server for each test. next and
 * StartRun.until run the loopers until an activity start or a keep-alive start is recorded. Each
 * read removes the recorded intent, so every assertion sees only starts that earlier reads left.
 */
package com.zalvilor.android.hicamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.android.service.KeepActiveService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StartRun run = new StartRun();

    /**
     * Waits for the next started activity and returns its class name; the test fails if none is
     * recorded within the wait limit.
     */
    private static String next() throws Exception {
        return StartRun.nextStarted().getComponent().getClassName();
    }

    private static boolean keepAliveStarted(Application app) {
        // Drains started-service intents in order and stops at the first one for
        // KeepActiveService; intents read before it are dropped.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && KeepActiveService.class.getName().equals(service.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void intentActionsAndMenuOpenTheirScreensAndKeepAliveIsScheduled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(MainActivity.ACTION_CAMERA)).setup();
        assertEquals("com.zalvilor.android.hicamera.camera.CameraActivity", next());
        main.newIntent(new Intent(MainActivity.ACTION_GLCAMERA));
        Intent mask = StartRun.nextStarted();
        assertEquals("com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity", mask.getComponent().getClassName());
        // The GL camera action must pass intent_type 2.
        assertEquals(2, mask.getIntExtra("intent_type", -1));
        main.newIntent(new Intent(MainActivity.ACTION_EDIT));
        assertEquals("com.zalvilor.android.hicamera.gallery.GalleryActivity", next());
        main.get().findViewById(R.id.iv_setting).performClick();
        assertEquals("com.zalvilor.android.hicamera.setting.SettingActivity", next());

        // the keep-alive service runs, and the hourly alarm reaches its receiver, which restarts it
        StartRun.until(() -> keepAliveStarted(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The alarm's pending intent holds the broadcast it would send; sending it directly
        // delivers it without advancing the clock by an hour.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        app.sendBroadcast(broadcast);
        // This second wait needs a new start, since the first wait already consumed the earlier
        // one.
        StartRun.until(() -> keepAliveStarted(app));
    }
}
