package com.zalvilor.android.hicamera.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipExtractsNestedEntries() throws Exception {
        File zip = tmp.newFile("100115.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("data.json"));
        out.write("{\"masklist\":[]}".getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("music/a.mp3"));
        out.write(new byte[]{1, 2, 3});
        out.close();

        File dest = new File(tmp.getRoot(), "mask_new/100115");
        ZipUtils.unzip(zip.getAbsolutePath(), dest.getAbsolutePath());

        assertEquals("{\"masklist\":[]}", new String(Files.readAllBytes(new File(dest, "data.json").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(3, new File(dest, "music/a.mp3").length());
    }
}
