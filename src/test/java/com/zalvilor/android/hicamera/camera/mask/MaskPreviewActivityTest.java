/*
 * Runs MaskPreviewActivity through one photo's life: it is saved as a JPEG in the photo folder,
 * shared through a popup, handed to the editor and then deleted after confirmation. The photo
 * comes in through the static ImageUtils.previewBitmap, which must be set before the activity is
 * built. The same save button acts as "delete" once the photo has been written, so the order of
 * clicks below matters.
 */
package com.zalvilor.android.hicamera.camera.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.adsdk.ads.AdSdkTest;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.dialog.SharePopupWindow;
import com.zalvilor.android.hicamera.edit.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MaskPreviewActivityTest {

    @Test
    public void savesSharesEditsAndDeletesThePhoto() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted before building the activity, so the save writes to the photo folder without a
        // permission prompt.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity reads this static bitmap during setup. It has no other input.
        ImageUtils.previewBitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        MaskPreviewActivity preview = Robolectric.buildActivity(MaskPreviewActivity.class).setup().get();
        File dir = new File(ImageUtils.getPhotoDir(preview));
        // the camera_result ad is bound into its container, which shows
        AdSdkTest.settle();
        ViewGroup ad = (ViewGroup) preview.findViewById(R.id.ad_container);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.isShown());

        preview.findViewById(R.id.preview_save_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts only JPEGs, so other files in the photo folder do not affect the count of one.
        File[] photos = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos.length);
        assertTrue(photos[0].length() > 0);
        // After the first save, the same button is relabelled as delete.
        assertEquals(preview.getString(R.string.delete), ((TextView) preview.findViewById(R.id.preview_save_tv)).getText().toString());

        preview.findViewById(R.id.preview_share_img).performClick();
        assertTrue(app.getLatestPopupWindow() instanceof SharePopupWindow);
        preview.findViewById(R.id.preview_edit_img).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is given the saved file's path, so editing only works once the photo is on
        // disk.
        assertEquals(photos[0].getPath(), edit.getStringExtra("photoPath"));
        assertEquals("1", edit.getStringExtra("intent_gp_show_edit"));

        // A second tap on the save button now asks before deleting. The file goes only after the
        // dialog's confirm button is tapped and the looper runs.
        preview.findViewById(R.id.preview_save_img).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_cofirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photos[0].exists());
    }
}
