package com.zalvilor.android.hicamera.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.camera.mask.data.db.TypeDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.db.camera.FilterDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseStaysOpenUntilItsLastHolderCloses() {
        SQLiteDatabase first = DatabaseHelper.get(context);
        SQLiteDatabase second = DatabaseHelper.get(context);
        DatabaseHelper.close(second);
        assertTrue(first.isOpen());
        // A DAO call in between takes and gives back its own hold.
        TypeDao.query(context, 0);
        assertTrue(first.isOpen());
        DatabaseHelper.close(first);
        assertFalse(first.isOpen());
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
        TypeDao.insert(context, types);

        List<Type> read = TypeDao.query(context, 0);
        assertEquals(1, read.size());
        Type back = read.get(0);
        assertEquals(7, back.id);
        assertEquals("cats", back.name);
        assertEquals("on.png", back.clickIcon);
        assertEquals("off.png", back.unClickIcon);
        assertTrue(back.updateTime > 0);
    }

    @Test
    public void filterProgressIsKeptPerFilterAndReplaced() {
        assertNull(FilterDao.queryAllProgressInfo(context, "NUM3"));
        FilterBean bean = new FilterBean();
        bean.type = "NUM3";
        bean.progress = 40;
        FilterDao.insert(context, bean);
        bean.progress = 85;
        FilterDao.insert(context, bean);
        bean.type = "filter_style_c7.model";
        bean.progress = 10;
        FilterDao.insert(context, bean);

        assertEquals(85, FilterDao.queryAllProgressInfo(context, "NUM3").progress);
        assertEquals(10, FilterDao.queryAllProgressInfo(context, "filter_style_c7.model").progress);
    }
}
