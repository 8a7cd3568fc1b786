/*
 * Exercises the splash screen's start-up routes: a first run through the start button, later runs
 * that move on by themselves, campaign images with deep links, a licence refusal toast, and the
 * interstitial ad switch. The StartRun rule's helpers take the next started intent, poll a
 * condition, and set the server's answer for a path. The isFirstIn flag in the "hawk" preferences
 * decides which route a launch takes. The static HiApplication.ioInitDone flag decides whether the
 * start button goes through the loading screen.
 */
package com.zalvilor.android.hicamera.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.StartRun;
import com.zalvilor.android.hicamera.loading.LoadActivity;
import com.zalvilor.android.hicamera.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Kept as a string and compared with the component class names of started intents.
     */
    private static final String HOME = "com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity";

    @Rule
    public StartRun run = new StartRun();
    private Context app;

    @Before
    public void ioInitDone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartRun.until(() -> HiApplication.ioInitDone);
    }

    private SplashActivity launch(boolean firstRun) {
        // commit() writes synchronously, so the flag is in place before the activity is built on
        // the next line.
        app.getSharedPreferences("hawk", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", firstRun).commit();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstRunStartsHomeThroughLoadingUntilIoInitIsDone() throws Exception {
        // With the flag cleared, the start button is expected to route through LoadActivity
        // instead of going straight home.
        HiApplication.ioInitDone = false;
        SplashActivity splash = launch(true);
        for (int id : new int[]{R.id.btn_start, R.id.about_terms_text, R.id.feedback_log}) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
        }
        splash.findViewById(R.id.about_terms_text).performClick();
        assertEquals("com.zalvilor.android.hicamera.setting.privacy.PrivacyActivity",
                StartRun.nextStarted().getComponent().getClassName());
        splash.findViewById(R.id.btn_start).performClick();
        Intent load = StartRun.nextStarted();
        assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
        // intent_type 2 is handed to the loading screen and is expected to reach home unchanged.
        assertEquals(2, load.getIntExtra("intent_type", -1));
        // The default of true makes this pass only if the start click actually wrote false.
        assertFalse(app.getSharedPreferences("hawk", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
        assertTrue(splash.isFinishing());

        // The loading screen is built while the flag is still false. Setting the flag afterwards
        // is what lets it forward to home.
        Robolectric.buildActivity(LoadActivity.class, load).setup();
        HiApplication.ioInitDone = true;
        Intent home = StartRun.nextStarted();
        assertEquals(HOME, home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("intent_type", -1));

        // with the IO init done, the start button opens home at once
        launch(true).findViewById(R.id.btn_start).performClick();
        home = StartRun.nextStarted();
        assertEquals(HOME, home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("is_first_start", false));
    }

    @Test
    public void laterRunsAdvanceByThemselvesAndShowTheCampaignWithItsDeepLinks() throws Exception {
        launch(false);
        // the campaign is fetched from the content server and its image saved
        StartRun.until(() -> FileUtils.readBitmap(app, "splash_img") != null);
        // Advances the main looper clock by 2000 ms so the later-run splash moves on to home
        // without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent home = StartRun.nextStarted();
        assertEquals(HOME, home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("is_first_start", true));

        String campaign = "{\"code\": \"0\", \"data\": {\"updateTime\": \"2026-12-01 08:00:00\", "
                + "\"url\": \"{base}splash/campaign.png\", \"pageId\": \"%s\", \"endTime\": \"2099-12-31 23:59:59\", "
                + "\"clickTimes\": \"20\", \"displayTimes\": \"20\", \"skipDisplaySwitch\": \"1\"}}";
        // Each row pairs a pageId with the class-name suffix it should open. Only the first pageId
        // carries extra comma-separated parts.
        String[][] links = {{"1001,hot#3,type#7,12", HOME}, {"2001", "gallery.GalleryActivity"},
                {"2002", "gallery.album.AlbumPicActivity"}, {"3001", "edit.EditImageActivity"},
                {"4001", "web.WebActivity"}, {"5001", "setting.SettingActivity"},
                {"5002", "setting.feedback.FeedbackActivity"}};
        for (String[] link : links) {
            run.serve("api/v1/splashScreen.json", String.format(campaign, link[0]));
            SplashActivity splash = launch(false);
            ImageView image = splash.findViewById(R.id.splashImageview);
            // Confirms that the bitmap on screen is the served campaign image.
            assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            assertEquals(View.GONE, splash.findViewById(R.id.iv_title).getVisibility());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_goMask).getVisibility());
            // a tap opens the link once the campaign of this run is fetched
            StartRun.until(() -> image.performClick() && shadowOf(splash).peekNextStartedActivity() != null);
            Intent target = StartRun.nextStarted();
            if (HOME.equals(link[1])) {
                home = target;
            }
            assertTrue(target.getComponent().getClassName().endsWith(link[1]));
            // c_page is the first four characters of the pageId, so "1001,hot#3,type#7,12" gives
            // "1001".
            assertEquals(link[0].substring(0, 4), target.getStringExtra("c_page"));
        }
        // 1001's list, type and id: the text after the last '#' of each part
        assertEquals("3/7/12", home.getStringExtra("c_list") + "/" + home.getStringExtra("c_type") + "/" + home.getStringExtra("c_id"));

        // a count sent as text is not stored, and the new campaign is still taken
        run.serve("api/v1/splashScreen.json", String.format(campaign, "2001")
                .replace("\"20\", \"displayTimes", "\"many\", \"displayTimes").replace("2026-12-01", "2026-12-02"));
        launch(false);
        // The "updataTime" key is spelled as the app stores it. Waiting for the new value shows
        // that the campaign was accepted despite its non-numeric click count.
        StartRun.until(() -> "2026-12-02 08:00:00".equals(app.getSharedPreferences("hawk", Context.MODE_PRIVATE).getString("updataTime", null)));
    }

    @Test
    public void licenceRefusalShowsItsToastAndStartUpGoesOn() throws Exception {
        SplashActivity splash = launch(true);
        // The refusal appears only as a toast. The splash keeps running, and the start button
        // still leads home.
        StartRun.until(() -> "You should be authorized first!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.btn_start).performClick();
        assertEquals(HOME, StartRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void adSwitchFromTheServerDecidesTheInterstitial() throws Exception {
        // The fetch runs in the background, so the test polls until the server's type "1" has been
        // stored.
        SplashHelper.fetchSplashAd();
        StartRun.until(() -> "1".equals(SplashHelper.getAdShowType()));
        assertTrue(SplashHelper.shouldShowSplashAd());
        launch(false);
        // A launch with the ad switched on is expected to show an alert dialog.
        StartRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // "0" turns it off; another type shows it on devices whose ANDROID_ID ends in a listed character
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Each row holds the adShowType, the adShowCondition list and the expected
        // shouldShowSplashAd result. The ID set above ends in 'c', so "a,c" matches and "a,3" does
        // not.
        String[][] answers = {{"0", "a,b", "false"}, {"2", "a,c", "true"}, {"2", "a,3", "false"}};
        for (String[] answer : answers) {
            run.serve("api/v2/clouds/advertise/splashScreen.json", "{\"code\": \"0\", \"data\": {\"advertise\": {\"splashScreen\": "
                    + "{\"adShowType\": \"" + answer[0] + "\", \"adShowCondition\": \"" + answer[1] + "\"}}}}");
            SplashHelper.fetchSplashAd();
            // Each row has a distinct condition, so this wait cannot be satisfied by the previous
            // row's stored value.
            StartRun.until(() -> answer[1].equals(SplashHelper.getAdShowCondition()));
            assertEquals(Boolean.parseBoolean(answer[2]), SplashHelper.shouldShowSplashAd());
        }
    }
}
