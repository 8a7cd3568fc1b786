/*
 * Drives the rate-us flow and the share popup under Robolectric. The rate test counts real clicks
 * in the mask camera against stored per-stage thresholds. It then rates through the dialog's
 * RatingBar and checks which activity or store page starts and whether the dialog can show again.
 * The share test shows that a target app must be installed, and that the photo leaves as a content
 * uri served by the app's file provider with read permission granted.
 */
package com.zalvilor.android.hicamera.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivityTest;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.stub.content.ContentServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Holds the stub content server's files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Calls the listener directly with fromUser true, as a touch would. It then runs the main
     * looper 500 ms ahead so work the dialog posts with a delay has run before the test checks the
     * result.
     */
    private void rate(float stars) {
        RatingBar bar = (RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rb);
        // What a touch on the bar reports.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The app's file provider knows the uri as this file. */
    private void assertFile(Uri uri, String name, long size) {
        // The provider answers with one row whose display name and size must match the file
        // written on disk.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(name, cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(size, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void gradeDialogShowsAtThresholdsThenFeedbackOrStore() throws Exception {
        // The show count and the click thresholds are stored as strings.
        RateDialogHelper.setShowCounts("3");
        // Stage "one" needs one click each of four counted actions and none of the last two.
        DialogPrefs.putClicks(activity, "1", "1", "1", "1", "0", "0", "one");
        // The home camera counts a sticker (its mask), a photo, beauty and a filter.
        ContentServer server = MaskCameraActivityTest.startServer(folder);
        try {
            MaskCameraActivity camera = MaskCameraActivityTest.open(MaskCameraActivity.class, new Intent()
                    .putExtra("intent_type", 0).putExtra("material", MaskCameraActivityTest.downloadedMask(100202)));
            camera.findViewById(R.id.iv_take_picture).performClick();
            camera.findViewById(R.id.iv_beauty).performClick();
            // Sticker, photo and beauty are counted but the filter is not yet, so no dialog may
            // show.
            RateDialogHelper.maybeShowRate(activity);
            assertNull(ShadowDialog.getLatestDialog());

            camera.findViewById(R.id.iv_filter).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) camera.findViewById(R.id.rcy_filter_selector)).getChildAt(2).performClick();
        } finally {
            // In finally, so the camera and the stub server never outlive the test even if a click
            // throws.
            MaskCameraActivityTest.closeAll();
            server.stop();
        }
        // The thresholds are checked from a plain activity, after the camera has closed.
        RateDialogHelper.maybeShowRate(activity);
        GradeDialog first = (GradeDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Showing the dialog resets the photo count to zero, so counting starts over for the next
        // stage.
        assertEquals(0, RateDialogHelper.getTakePhotoClicks());
        // Three stars sends the user to FeedbackActivity and dismisses the dialog.
        rate(3);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(first.isShowing());

        // Stage two has no thresholds yet; once it has, five stars open the store for good.
        RateDialogHelper.maybeShowRate(activity);
        // No new dialog was created, so the latest one is still the first.
        assertEquals(first, ShadowDialog.getLatestDialog());
        // Zero thresholds for stages two and three are met at once, so the next check shows the
        // dialog.
        DialogPrefs.putClicks(activity, "0", "0", "0", "0", "0", "0", "two");
        DialogPrefs.putClicks(activity, "0", "0", "0", "0", "0", "0", "three");
        RateDialogHelper.maybeShowRate(activity);
        // Five stars opens the store page for this package and stores is_fivestar. From then on
        // maybeShowRate shows nothing.
        rate(5);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(PrefsUtils.getBoolean2(activity, "is_fivestar", false));
        GradeDialog second = (GradeDialog) ShadowDialog.getLatestDialog();
        assertFalse(second.isShowing());
        RateDialogHelper.maybeShowRate(activity);
        assertEquals(second, ShadowDialog.getLatestDialog());

        // Opened from settings, the confirm button leads to the same store page and dismisses the
        // dialog.
        new RateUsDialog(activity).show(activity, RateUsDialog.SETTING_SOURCE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cofirm).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharePopupSendsFileToChosenAppThroughFileProvider() throws Exception {
        // A three-byte file inside the app's save directory, where the file provider can serve it.
        // The size check below relies on these three bytes.
        File photo = new File(ImageUtils.getSaveDir(app), "share.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        SharePopupWindow popup = new SharePopupWindow(activity, photo.getPath());

        // With the package not installed, a tap only shows a toast and starts nothing.
        popup.getContentView().findViewById(R.id.ll_whatsapp).performClick();
        assertEquals(app.getString(R.string.share_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers the package with the shadow package manager, so the popup's install check
        // passes.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        popup.getContentView().findViewById(R.id.ll_whatsapp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        // The read grant lets the receiving app open the content uri without holding any storage
        // permission.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name followed by ".fileProvider"; the uri must match what
        // the provider declares.
        assertEquals(app.getPackageName() + ".fileProvider", uri.getAuthority());
        assertFile(uri, "share.jpg", 3);

        // The more option sends the same uri but names no package, so any app may take it.
        popup.getContentView().findViewById(R.id.ll_more).performClick();
        sent = shadowOf(activity).getNextStartedActivity();
        assertNull(sent.getPackage());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
