/*
 * Exercises the app's SQLite layer under Robolectric: a shared database handle counted by
 * DatabaseHelper, plus three DAOs for mask types, per-filter progress and home plays. Every call
 * is static and takes the application context, so rows written in one step of a test are read back
 * in later steps. The first test fixes the order of get and close calls the helper relies on. The
 * last test walks two plays through their image and material flags and checks the download and
 * display lists after each change.
 */
package com.zalvilor.android.hicamera.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.camera.mask.data.db.TypeDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.db.camera.FilterDao;
import com.zalvilor.android.hicamera.db.camera.HomePlayDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The application Robolectric builds for the test; every helper and DAO call below takes it as
     * its context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseStaysOpenUntilItsLastHolderCloses() {
        // Each get adds a hold on the same open database. Closing one of two holders must leave it
        // open for the other.
        SQLiteDatabase first = DatabaseHelper.get(context);
        SQLiteDatabase second = DatabaseHelper.get(context);
        DatabaseHelper.close(second);
        assertTrue(first.isOpen());
        // A DAO call in between takes and gives back its own hold.
        TypeDao.query(context, 0);
        assertTrue(first.isOpen());
        DatabaseHelper.close(first);
        // Only the close that drops the last hold shuts the database, even though this handle was
        // the first one taken.
        assertFalse(first.isOpen());
        // A get after the count reached zero opens the database again rather than handing back the
        // closed handle. Closing it returns the count to zero for later tests.
        SQLiteDatabase again = DatabaseHelper.get(context);
        assertTrue(again.isOpen());
        DatabaseHelper.close(again);
    }

    @Test
    public void typeDaoReadsTheTypeTableByIndex() {
        Type type = new Type();
        type.id = 7;
        type.name = "cats";
        type.clickIcon = "on.png";
        type.unClickIcon = "off.png";
        ArrayList<Type> types = new ArrayList<>();
        types.add(type);
        // insert takes a list. One row is enough to check that every column round-trips.
        TypeDao.insert(context, types);

        // With the argument 0 the query returns the single row inserted above.
        List<Type> read = TypeDao.query(context, 0);
        assertEquals(1, read.size());
        Type back = read.get(0);
        assertEquals(7, back.id);
        assertEquals("cats", back.name);
        assertEquals("on.png", back.clickIcon);
        assertEquals("off.png", back.unClickIcon);
        // updateTime is never set on the bean, so a positive value shows the DAO stamps it while
        // writing.
        assertTrue(back.updateTime > 0);
    }

    @Test
    public void filterProgressIsKeptPerFilterAndReplaced() {
        // Before any insert, the lookup for a filter key gives null rather than an empty bean, so
        // callers must check for null.
        assertNull(FilterDao.queryAllProgressInfo(context, "NUM3"));
        FilterBean bean = new FilterBean();
        bean.type = "NUM3";
        bean.progress = 40;
        FilterDao.insert(context, bean);
        bean.progress = 85;
        // A second insert with the same type replaces the row: progress 40 and then 85 leaves 85,
        // one row per filter key.
        FilterDao.insert(context, bean);
        bean.type = "filter_style_c7.model";
        bean.progress = 10;
        FilterDao.insert(context, bean);

        assertEquals(85, FilterDao.queryAllProgressInfo(context, "NUM3").progress);
        assertEquals(10, FilterDao.queryAllProgressInfo(context, "filter_style_c7.model").progress);
    }

    /**
     * Builds a play with a preview image and a sort order. A null materialId leaves material null,
     * which marks a play that needs only its image.
     */
    private static HomeContent play(String img, int sort, Integer materialId) {
        HomeContent content = new HomeContent();
        content.img = img;
        content.sort = sort;
        if (materialId != null) {
            content.material = new HomeContent.PlayMaterial();
            content.material.id = materialId;
        }
        return content;
    }

    @Test
    public void homePlaysWithoutTheirFilesAreListedForDownload() {
        HomeContent zip = play("http://127.0.0.1/img/p1.png", 2, 100200);
        HomeContent image = play("http://127.0.0.1/img/p2.png", 1, null);
        // isExist is false before the insert and true after it, so it checks for a stored row, not
        // for downloaded files.
        assertFalse(HomePlayDao.isExist(context, zip));
        HomePlayDao.insert(context, zip);
        HomePlayDao.insert(context, image);
        assertTrue(HomePlayDao.isExist(context, zip));
        assertFalse(HomePlayDao.isImgExist(context, zip));
        // Neither play has its image yet, so both are listed for download and none are ready to
        // show.
        assertEquals(2, HomePlayDao.queryNoExists(context).size());
        assertTrue(HomePlayDao.queryAllExists(context).isEmpty());

        // Marking the images present completes the play without material. The other play still
        // waits for its material.
        HomePlayDao.updateImgExist(context, zip);
        HomePlayDao.updateImgExist(context, image);
        // The image play is complete; the other still misses its material.
        List<HomeContent> missing = HomePlayDao.queryNoExists(context);
        assertEquals(1, missing.size());
        assertEquals(100200, missing.get(0).material.id);
        List<HomeContent> shown = HomePlayDao.queryAllExists(context);
        // Plays ready to show come back by ascending sort: the image play (sort 1) before the zip
        // play (sort 2).
        assertEquals(image.img, shown.get(0).img);
        assertEquals(zip.img, shown.get(1).img);

        // With its material flagged as well, the zip play leaves the download list.
        HomePlayDao.updateZipExist(context, zip);
        assertTrue(HomePlayDao.checkZipExist(context, zip));
        assertTrue(HomePlayDao.queryNoExists(context).isEmpty());
        // Clearing the image flag sends that play back to the download list and removes it from
        // the shown list.
        HomePlayDao.updateImgNoExist(context, image);
        assertEquals(image.img, HomePlayDao.queryNoExists(context).get(0).img);
        assertEquals(1, HomePlayDao.queryAllExists(context).size());
    }
}
