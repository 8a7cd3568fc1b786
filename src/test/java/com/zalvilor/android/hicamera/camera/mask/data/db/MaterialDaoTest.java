/*
 * Checks MaterialDao's rules for material rows: they round-trip including background music, status
 * and collect flags are shared by every row with the same id across tabs, and a server refresh
 * rewrites server fields but keeps the user's collect flag. It also checks how the auto-download
 * list is filled and emptied. Each test writes rows through the DAO and reads them back with its
 * queries.
 */
package com.zalvilor.android.hicamera.camera.mask.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.model.MateriaMusic;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaterialDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an INIT material with a name and URL derived from the id. The URL is only stored
     * here.
     */
    private static Material material(int typeId, int id) {
        Material m = new Material();
        m.typeId = typeId;
        m.id = id;
        m.name = "m" + id;
        m.url = "http://127.0.0.1/" + id + ".zip";
        m.status = DownloadStatus.INIT;
        return m;
    }

    @Test
    public void materialRowsRoundTripAndShareStatusAcrossTypes() {
        Material hot = material(-2, 100200);
        hot.autoDown = 1;
        MateriaMusic music = new MateriaMusic();
        music.event = 2;
        music.fileName = "a.mp3";
        hot.bgMusics = new MateriaMusic[]{music};
        MaterialDao.insert(context, hot);
        // The same id is stored under a second type. Together with 100150 that puts two rows under
        // type 5, which query returns.
        MaterialDao.insert(context, material(5, 100200));
        MaterialDao.insert(context, material(5, 100150));

        // An id with no row gives a null status, not INIT.
        assertNull(MaterialDao.queryStatus(context, material(5, 1)));
        assertEquals(DownloadStatus.INIT, MaterialDao.queryStatus(context, hot));
        Material back = MaterialDao.queryMaterial(context, hot);
        assertEquals("m100200", back.name);
        assertEquals("a.mp3", back.bgMusics[0].fileName);
        assertEquals(2, MaterialDao.query(context, 0, 5).size());
        // The larger of 100200 and 100150 among the type-5 rows.
        assertEquals(100200, MaterialDao.queryMaxId(context, 0, 5));
        // Only the hot row has autoDown set and is still INIT, so the list holds one row.
        assertEquals(1, MaterialDao.queryAutoDownloadStatus(context, 0).size());

        // Download and collect on one tab: every row of the material follows.
        hot.status = DownloadStatus.DOWNLOADED;
        hot.collect = 1;
        // Saved through the hot row, but the type-5 row of the same id reads back DOWNLOADED, and
        // both rows are counted as collected.
        MaterialDao.updateStatusOrCollect(context, hot);
        assertEquals(DownloadStatus.DOWNLOADED, MaterialDao.queryMaterial(context, material(5, 100200)).status);
        assertTrue(MaterialDao.isCollected(context, 0, 100200));
        assertEquals(2, MaterialDao.queryCollects(context, 0).size());
        // Once downloaded, a row leaves the auto-download list even though autoDown is still 1.
        assertTrue(MaterialDao.queryAutoDownloadStatus(context, 0).isEmpty());

        // A server refresh neither duplicates the row nor drops the user's collect flag.
        Material fresh = material(-2, 100200);
        fresh.name = "renamed";
        MaterialDao.insert(context, fresh);
        fresh.status = DownloadStatus.DOWNLOADED;
        // Inserting the same type and id again leaves one row. The name follows the refresh, while
        // collect keeps the 1 set earlier.
        MaterialDao.update(context, fresh);
        back = MaterialDao.queryMaterial(context, fresh);
        assertEquals("renamed", back.name);
        assertEquals(1, back.collect);

        // A material with no row yet gets one when its status is saved.
        Material local = material(-2, 100115);
        local.status = DownloadStatus.DOWNLOADED;
        local.collect = 1;
        MaterialDao.updateStatusOrCollect(context, local);
        assertTrue(MaterialDao.exist(context, local));

        MaterialDao.delete(context, local);
        assertFalse(MaterialDao.exist(context, local));
    }

    @Test
    public void autoDownloadResultIsStored() {
        Material auto = material(1, 100300);
        auto.autoDown = 1;
        MaterialDao.insert(context, auto);
        // A failed auto download is stored as FAILED and the row stays in the list, so it can be
        // tried again.
        MaterialDao.updateAutoDownloadStatus(context, 100300, false);
        List<Material> again = MaterialDao.queryAutoDownloadStatus(context, 0);
        assertEquals(DownloadStatus.FAILED, again.get(0).status);
        // Success removes it from the list and marks it DOWNLOADED.
        MaterialDao.updateAutoDownloadStatus(context, 100300, true);
        assertTrue(MaterialDao.queryAutoDownloadStatus(context, 0).isEmpty());
        assertEquals(DownloadStatus.DOWNLOADED, MaterialDao.queryStatus(context, auto));
    }
}
