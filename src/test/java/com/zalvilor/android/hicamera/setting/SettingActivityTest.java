/*
 * Drives the settings screen under Robolectric against a local content server, clicking each
 * control and checking the preference, label or started intent it produces. The first test walks
 * the controls in order on one activity, so later steps see the storage path and preferences set
 * by earlier ones. Sub-screens such as the storage picker, watermark and privacy pages are built
 * from the intents the settings screen starts, and the picker's result is fed back through the
 * shadow. The second test publishes a newer release to reach the update dialog and install intent,
 * then restarts the server with the current version to get the up-to-date toast. Each test starts
 * the server before opening the activity and stops it in finally.
 */
package com.zalvilor.android.hicamera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.cameralib.utils.AppInfo;
import com.zalvilor.android.cameralib.utils.AppInfoUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.setting.privacy.PrivacyActivity;
import com.zalvilor.android.hicamera.setting.storage.SelectStorageActivity;
import com.zalvilor.android.tool.ToolSelectActivity;
import com.zalvilor.stub.content.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Gives each test a fresh root, which the content server serves from and which the update test
     * writes its package file into.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume. The c_page extra of "5001" marks the screen as opened
     * from a deep link, which the last step of the first test relies on when Back starts the
     * camera screen.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("c_page", "5001")).setup().get();
    }

    /**
     * Pops the next started intent from the shadow's queue, so each call consumes one intent. It
     * throws NullPointerException if nothing was started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Idles the main looper until the background work made the condition true. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 60 s, idling the main looper on each pass so callbacks
        // posted by background threads get to run. The condition is checked before the sleep, so a
        // condition that is already true costs nothing. The final assert evaluates the condition
        // once more, so a timeout fails the test instead of hanging it.
        for (long end = System.currentTimeMillis() + 60000; !condition.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void eachControlDoesWhatItsCodeSays() throws Exception {
        ContentServer server = new ContentServer(folder.getRoot());
        server.start();
        // Debug logging is switched on for this walk and switched back off in finally, so the
        // setting does not carry into later tests in the same process.
        LogUtils.setDebug(true);
        try {
            SettingActivity settings = open();
            TextView storage = settings.findViewById(R.id.tv_storage_path);
            // The default label shows an ellipsis followed by only the last folder of the storage
            // path.
            assertEquals(".../DCIM", storage.getText().toString());

            settings.findViewById(R.id.ll_change_storage).performClick();
            // The picker is started for a result with request code 0. The returned record holds
            // the intent needed both to build the picker and to route its result back.
            ShadowActivity.IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(0, forResult.requestCode);
            SelectStorageActivity select = Robolectric.buildActivity(SelectStorageActivity.class, forResult.intent).setup().get();
            ListView list = select.findViewById(R.id.lv_storage);
            // Clicking position 1 picks the second entry of the storage list. The test expects it
            // to be an existing Pictures directory whose path ends in a slash.
            list.performItemClick(null, 1, 1);
            assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
            String path = shadowOf(select).getResultIntent().getStringExtra("path");
            assertTrue(path, path.endsWith("/Pictures/") && new File(path).isDirectory());
            // The picker stores the choice under STORAGE_PATH_KEY itself, before settings ever
            // sees the result.
            assertEquals(path, PrefsUtils.getString3(app, SelectStorageActivity.STORAGE_PATH_KEY, null));
            // Hands the picker's result intent to the settings activity's onActivityResult, after
            // which the label and save dir are expected to follow the new path.
            shadowOf(settings).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
            String saveDir = ImageUtils.getStoragePath(app);
            assertEquals(path, ImageUtils.getSaveDir(app));
            // Worked example: for a saveDir of "/x/Pictures/", lastIndexOf('/', length - 2) skips
            // the trailing slash and finds the one before "Pictures". The substring then stops
            // before the trailing slash, giving ".../Pictures".
            assertEquals("..." + saveDir.substring(saveDir.lastIndexOf('/', saveDir.length() - 2), saveDir.length() - 1),
                    storage.getText().toString());

            settings.findViewById(R.id.ll_photo_size).performClick();
            // The size choices appear in a popup window, and the latest popup recorded on the
            // application shadow is the one just opened.
            PopupWindow sizes = shadowOf(app).getLatestPopupWindow();
            sizes.getContentView().findViewById(R.id.tv_middle).performClick();
            assertEquals("middle", ImageUtils.getPhotoSize(app));
            assertEquals(app.getString(R.string.photo_size_middle), ((TextView) settings.findViewById(R.id.tv_photo_size)).getText().toString());
            // Picking a size also dismisses the popup.
            assertFalse(sizes.isShowing());

            // Each switch click flips its preference. Mute is clicked twice to show that it turns
            // off again.
            settings.findViewById(R.id.switch_mute).performClick();
            assertTrue(ImageUtils.isMute(app));
            settings.findViewById(R.id.switch_mute).performClick();
            assertFalse(ImageUtils.isMute(app));
            settings.findViewById(R.id.switch_volume_key).performClick();
            // The default passed to getBoolean2 is always the opposite of the expected value, so
            // these asserts cannot pass on a key that was never written.
            assertTrue(PrefsUtils.getBoolean2(app, "volume_key_to_take_picture", false));
            settings.findViewById(R.id.switch_notify).performClick();
            assertTrue(PrefsUtils.getBoolean2(app, "switch_notify", false));
            // Auto download starts on, as the splash reads it.
            settings.findViewById(R.id.switch_auto_download).performClick();
            assertFalse(PrefsUtils.getBoolean2(app, "switch_auto_download", true));
            settings.findViewById(R.id.switch_auto_download).performClick();
            assertTrue(PrefsUtils.getBoolean2(app, "switch_auto_download", false));

            settings.findViewById(R.id.setting_watermark).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            // The watermark page is built from the intent that settings started. Tapping the logo
            // option stores "1" under "watermark" and marks that view as selected.
            WatermarkActivity watermark = Robolectric.buildActivity(WatermarkActivity.class, intent).setup().get();
            watermark.findViewById(R.id.tv_watermark_logo).performClick();
            assertEquals("1", PrefsUtils.getString3(app, "watermark", "0"));
            assertTrue(watermark.findViewById(R.id.tv_watermark_logo).isSelected());

            settings.findViewById(R.id.rl_feedBack).performClick();
            assertEquals(FeedbackActivity.class.getName(), started(settings));
            settings.findViewById(R.id.about_terms_text).performClick();
            intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            // The terms text loads in the background. The view is held in a final local so await's
            // lambda can poll it until the expected prefix appears.
            final TextView terms = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get().findViewById(R.id.tv_terms);
            await(() -> terms.getText().toString().startsWith("Terms of use: photos stay"));
            settings.findViewById(R.id.rl_tool_material).performClick();
            assertEquals(ToolSelectActivity.class.getName(), started(settings));

            settings.findViewById(R.id.ll_share).performClick();
            // Share wraps its send intent in a chooser. The inner send intent is read from
            // EXTRA_INTENT, and its text must end with this package's store link.
            Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
            settings.findViewById(R.id.ll_rate).performClick();
            assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(settings).getNextStartedActivity().getData());
            settings.findViewById(R.id.iv_contact_instagram).performClick();
            assertEquals(Uri.parse("https://www.instagram.com/examplephotoapp/"), shadowOf(settings).getNextStartedActivity().getData());
            settings.findViewById(R.id.iv_contact_email).performClick();
            assertEquals(Uri.parse("mailto:contact@photo-app.example"), shadowOf(settings).getNextStartedActivity().getData());

            // Opened from a deep link, Back returns to the camera.
            settings.findViewById(R.id.iv_back).performClick();
            // Because the screen was opened with c_page, Back starts the camera screen and
            // finishes settings instead of only finishing.
            assertEquals("com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity", started(settings));
            assertTrue(settings.isFinishing());
        } finally {
            LogUtils.setDebug(false);
            server.stop();
        }
    }

    @Test
    public void updateCheckShowsTheNewVersionOrTheLatestToast() throws Exception {
        // A 20000-byte file is written into the served folder, giving the download a known size to
        // compare against the installer's content URI.
        byte[] apk = new byte[20000];
        Files.write(new File(folder.getRoot(), "hicamera-2.apk").toPath(), apk);
        // AppInfo's private static cnFlag is set by reflection before the server and screen start,
        // and it is cleared again in the last finally.
        Field cn = AppInfo.class.getDeclaredField("cnFlag");
        cn.setAccessible(true);
        cn.set(null, true);
        ContentServer server = new ContentServer(folder.getRoot());
        server.start();
        try {
            // A version code one above the current one makes the release newer. The notes contain
            // a literal backslash-n, which the dialog is expected to show as a real line break.
            server.publishRelease(AppInfoUtils.getVersionCode() + 1, "2.0.0", "Faster\\nsaving", "hicamera-2.apk");
            final SettingActivity settings = open();
            // The update check runs when settings opens, and the iv_update indicator becomes
            // visible once the result arrives.
            await(() -> settings.findViewById(R.id.iv_update).getVisibility() == View.VISIBLE);
            settings.findViewById(R.id.ll_update).performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Faster\nsaving", ((TextView) dialog.findViewById(R.id.update_info)).getText().toString());

            // Update now: the package is downloaded and handed to the installer.
            dialog.findViewById(R.id.update_now).performClick();
            // Update now closes the dialog at once. The install intent is started later from the
            // application context, so the application shadow is polled with a non-consuming peek
            // before the intent is taken.
            assertFalse(dialog.isShowing());
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The content URI resolves through the resolver. Its display name is built from the
            // version name, and its size equals the served file's byte count. Try-with-resources
            // closes the cursor.
            try (Cursor cursor = app.getContentResolver().query(install.getData(), null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("2.0.0.apk", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertEquals(apk.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            }
        } finally {
            server.stop();
        }
        // A fresh server publishes the current version code, so this check finds nothing newer.
        server = new ContentServer(folder.getRoot());
        server.start();
        try {
            server.publishRelease(AppInfoUtils.getVersionCode(), "1.0", "", "hicamera-1.apk");
            final SettingActivity settings = open();
            settings.findViewById(R.id.ll_update).performClick();
            // The toast text must equal the package_version string, and the indicator stays GONE.
            await(() -> app.getString(R.string.package_version).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, settings.findViewById(R.id.iv_update).getVisibility());
        } finally {
            cn.set(null, false);
            server.stop();
        }
    }
}
