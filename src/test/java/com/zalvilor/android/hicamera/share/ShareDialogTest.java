/*
 * Checks that share and like dialogs unlock a locked filter or material once the user goes through
 * to an external app. A listener registered on the NotificationCenter singleton collects
 * ShareEvents in order, so each step checks its own event by index. The listener is unregistered
 * in finally because the center outlives the test. A filter's lock is an int preference under its
 * key, and unlocking writes -1 to it. A material keeps its lock in the shareType of its database
 * row.
 */
package com.zalvilor.android.hicamera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;
import com.zalvilor.android.cameralib.ShareEvent;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void shareOrLikeUnlocksTheFilterOrMaterial() {
        Application app = RuntimeEnvironment.getApplication();
        // A plain Activity is enough to host the dialogs and to record the intents they start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ShareEvent> events = new ArrayList<>();
        NotificationListener<ShareEvent> listener = new NotificationListener<ShareEvent>() {
            @Override
            public void onEvent(ShareEvent event) {
                events.add(event);
            }
        };
        NotificationCenter.getInstance().register(ShareEvent.class, listener);
        try {
            // filter_7 starts out locked with the value 1.
            PrefsUtils.putInt(activity, "filter_7", 1);
            ShareDialog dialog = new ShareDialog(activity, "filter_7", ShareDialog.TYPE_SHARE, R.drawable.icon_dialog_share);
            dialog.show();
            dialog.findViewById(R.id.share_button).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // Registering this package with the shadow package manager lets the dialog address its
            // send intent directly to that app.
            PackageInfo facebook = new PackageInfo();
            facebook.packageName = "com.facebook.katana";
            shadowOf(app.getPackageManager()).installPackage(facebook);
            popup.getContentView().findViewById(R.id.ll_facebook).performClick();
            // Idling the main looper runs the work posted by the click before the started intent
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("com.facebook.katana", sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
            // The default of 1 matches the stored value, so only an actual write of -1 can pass
            // this check.
            assertEquals(-1, PrefsUtils.getInt2(activity, "filter_7", 1));
            assertEquals("filter_7", events.get(0).filterKey);
            assertFalse(dialog.isShowing());

            // Like: the page opens in the Facebook app, and the filter unlocks.
            dialog = new ShareDialog(activity, "filter_8", ShareDialog.TYPE_LIKE, R.drawable.icon_dialog_share);
            dialog.show();
            dialog.findViewById(R.id.share_text_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.parse("https://www.facebook.com/ExampleSelfieApp/"), page.getData());
            assertEquals("com.facebook.katana", page.getPackage());
            // filter_8 was never stored, and the default of 3 differs from -1, so the unlock must
            // have been written.
            assertEquals(-1, PrefsUtils.getInt2(activity, "filter_8", 3));
            assertEquals("filter_8", events.get(1).filterKey);
            assertFalse(dialog.isShowing());

            // A material locked by share keeps its unlocking in its row.
            Material material = new Material();
            material.typeId = 2;
            material.id = 505;
            material.shareType = MaterialShareDialog.TYPE_SHARE;
            // The row is inserted first so the dialog has a stored material to update. The same
            // object is used later to read that row back.
            MaterialDao.insert(app, material);
            MaterialShareDialog materialDialog = new MaterialShareDialog(activity, material);
            materialDialog.show();
            materialDialog.findViewById(R.id.share_button).performClick();
            popup = shadowOf(app).getLatestPopupWindow();
            // The "more" target sends a generic ACTION_SEND that is not tied to a package.
            popup.getContentView().findViewById(R.id.ll_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
            // Reads the row back from the database rather than trusting the in-memory object.
            assertEquals(-1, MaterialDao.queryMaterial(app, material).shareType);
            assertFalse(materialDialog.isShowing());
            // A second share from the same popup carries the store link once.
            popup.getContentView().findViewById(R.id.ll_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text.endsWith("details?id=" + app.getPackageName()));
            // If the first and last positions of the link are equal, the link appears exactly
            // once, so the second share did not add it again.
            assertEquals(text.indexOf("details?id="), text.lastIndexOf("details?id="));
        } finally {
            NotificationCenter.getInstance().unregister(ShareEvent.class, listener);
        }
    }
}
