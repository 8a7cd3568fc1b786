/*
 * Checks HomeContentManager's sync of home plays: every play is stored with its picture on disk,
 * and its material is installed in its place and marked DOWNLOADED. A picture lost from disk is
 * dropped by the reader and fetched again by a later retry. The StartRun rule supplies the
 * environment, and StartRun.until polls the background work.
 */
package com.zalvilor.android.hicamera.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.StartRun;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.db.camera.HomePlayDao;
import com.zalvilor.android.hicamera.user.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeContentManagerTest {
    @Rule
    public StartRun run = new StartRun();

    @Test
    public void syncStoresPlaysDownloadsTheirFilesAndFetchesLostOnesAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeContentManager.syncHomePlays();
        // Waits until two plays are stored with files and none remain without one.
        StartRun.until(() -> HomePlayDao.queryAllExists(context).size() == 2 && HomePlayDao.queryNoExists(context).isEmpty());
        assertEquals("3", UserPrefs.getHomeContentVersion());
        List<HomeContent> plays = HomePlayDao.queryAllExists(context);
        for (HomeContent play : plays) {
            assertTrue(play.img, new File(play.filePath).isFile());
        }
        // the zip mask (type 1) and the image frame (type 2), each with its material row
        assertTrue(new File(HiApplication.filesDirPath, "mask_new/9101").isFile());
        assertTrue(new File(HiApplication.filesDirPath, "frame/9102/frame").isFile());
        for (int id : new int[]{9101, 9102}) {
            // Only the id is set. queryStatus finds the row by id whatever its type, as
            // MaterialDaoTest shows for status shared across types.
            Material material = new Material();
            material.id = id;
            assertEquals(DownloadStatus.DOWNLOADED, MaterialDao.queryStatus(context, material));
        }

        // a picture lost from the cache: the reader drops it and the retry fetches it again
        File lost = new File(plays.get(0).filePath);
        assertTrue(lost.delete());
        // The reader skips the play whose picture is missing, so only one of the two comes back.
        assertEquals(1, UserPrefs.getHomeContents(context).size());
        // The retry downloads the picture to the same path, and both plays count as existing
        // again.
        StartRun.until(() -> lost.isFile() && HomePlayDao.queryAllExists(context).size() == 2);
    }
}
