/*
 * Checks the sharing and cross-promotion actions of the megagame screen. Share sends a chooser
 * around a plain-text send intent whose text ends with the app's own store link, built from its
 * package name. The GoCandyDialog button opens a store page through a market URI and dismisses
 * itself, and Back closes the activity.
 */
package com.zalvilor.android.hicamera.megagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.dialog.GoCandyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialMegagameActivityTest {

    @Test
    public void shareSendsTheStoreLinkAndGoCandyOpensItsStorePage() {
        MaterialMegagameActivity activity = Robolectric.buildActivity(MaterialMegagameActivity.class).setup().get();
        activity.findViewById(R.id.iv_share).performClick();
        // The share click wraps the send intent in a chooser, so the real send intent is read from
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try HiCamera, the sweetest selfie camera: https://play.google.com/store/apps/details?id="
                + activity.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        GoCandyDialog dialog = new GoCandyDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.go_gp).performClick();
        assertEquals(Uri.parse("market://details?id=com.selfiecamera.sweet.selfie.camera"),
                shadowOf(activity).getNextStartedActivity().getData());
        // The dialog is dismissed once it has launched the store page.
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
