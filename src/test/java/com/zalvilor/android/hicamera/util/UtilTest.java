/*
 * Checks that ZipUtils.unzip rebuilds nested entries under a destination folder, and that string
 * lists read back from preferences exactly as they were written, including DialogPrefs' rating
 * counts, where blank entries read back as zero.
 */
package com.zalvilor.android.hicamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.dialog.DialogPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipExtractsNestedEntries() throws Exception {
        // The archive holds a top-level entry and one in a subfolder, with no separate directory
        // entry, so unzip has to create music/ itself.
        File zip = tmp.newFile("100115.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("data.json"));
        out.write("{\"masklist\":[]}".getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("music/a.mp3"));
        out.write(new byte[]{1, 2, 3});
        out.close();

        // The destination does not exist yet, so unzip must create it.
        File dest = new File(tmp.getRoot(), "mask_new/100115");
        ZipUtils.unzip(zip.getAbsolutePath(), dest.getAbsolutePath());

        assertEquals("{\"masklist\":[]}", new String(Files.readAllBytes(new File(dest, "data.json").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(3, new File(dest, "music/a.mp3").length());
    }

    @Test
    public void listsReadBackFromPrefsAsWritten() {
        Context context = RuntimeEnvironment.getApplication();
        CollectedPicPathArrayList<String> paths = new CollectedPicPathArrayList<>();
        // The paths contain a space, quotes, a comma and brackets, all of which would break a
        // naive split of the list's toString form.
        paths.add("/sdcard/DCIM/Camera/a b.jpg");
        paths.add("/sdcard/Pictures/\"quoted\", [1].jpg");
        PrefsUtils.putString2(context, "collected_pics", paths.toString());
        assertEquals(paths, PrefsUtils.getStringList(context, "collected_pics"));

        // Rating thresholds: none stored reads null; a missing count is 0.
        assertNull(DialogPrefs.getStringList(context, "test_stage"));
        // Worked example: the empty string and null each read back as "0", so the input 3, "", 1,
        // null, 0, 2 reads back as 3, 0, 1, 0, 0, 2. The last argument is the key.
        DialogPrefs.putClicks(context, "3", "", "1", null, "0", "2", "test_stage");
        assertEquals(Arrays.asList("3", "0", "1", "0", "0", "2"), DialogPrefs.getStringList(context, "test_stage"));
    }
}
