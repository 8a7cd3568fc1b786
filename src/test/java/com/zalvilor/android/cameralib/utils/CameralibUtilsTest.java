/*
 * Tests the cameralib utilities under BaseApplication: the filter catalogue and model files, the
 * preference helpers, and the resource, app info and locale readers. In the default mode
 * loadFilterItems gives 30 items, with C7 first, BROOKLYN_MODEL second and the NUM9 type at index
 * 10; the alternate mode gives none. copyAllModels must write the face model and the city model
 * but nothing for NO_MODEL. The resource test runs under an en-US xhdpi configuration so density
 * and locale results are fixed.
 */
package com.zalvilor.android.cameralib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvilor.android.cameralib.FilterItem;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.MaterialItemData;
import com.zalvilor.android.cameralib.R;
import com.zalvilor.android.cameralib.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CameralibUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filterCatalogueListsModelsAndStylesAndCopiesTheModelFiles() {
        List<FilterItem> items = FilterModelUtils.loadFilterItems(context, FilterModelUtils.MODE_DEFAULT);
        assertEquals(30, items.size());
        assertEquals(FilterModelUtils.C7_MODEL, items.get(0).modelName);
        assertEquals(FilterType.NUM9, items.get(10).type);
        // findFilterItem returns the very instances loadFilterItems produced, looked up by model
        // name or by type name; an unknown name gives null.
        assertSame(items.get(1), FilterModelUtils.findFilterItem(FilterModelUtils.BROOKLYN_MODEL));
        assertSame(items.get(10), FilterModelUtils.findFilterItem("NUM9"));
        assertNull(FilterModelUtils.findFilterItem("NUM101"));
        assertTrue(FilterModelUtils.loadFilterItems(context, FilterModelUtils.MODE_ALT).isEmpty());

        // No zip files exist before the models are copied.
        assertTrue(FilterModelUtils.getZipFiles(context).isEmpty());
        FilterModelUtils.copyAllModels(context);
        assertTrue(new File(FilterModelUtils.getFaceModelPath(context)).length() > 0);
        assertTrue(new File(FilterModelUtils.getModelPath(context, FilterModelUtils.CITY_MODEL)).exists());
        assertFalse(new File(FilterModelUtils.getModelPath(context, FilterModelUtils.NO_MODEL)).exists());
    }

    @Test
    public void prefsRoundTripValuesAndLists() {
        PrefsUtils.putInt(context, "i", 7);
        PrefsUtils.putString(context, "s", "v");
        PrefsUtils.putBoolean(context, "b", true);
        PrefsUtils.putLong(context, "l", 9L);
        assertEquals(7, PrefsUtils.getInt(context, "i", 0));
        assertEquals("v", PrefsUtils.getString3(context, "s", null));
        assertTrue(PrefsUtils.getBoolean(context, "b", false));
        assertEquals(9L, PrefsUtils.getLong(context, "l", 0L));

        List<FilterItem> items = FilterModelUtils.loadFilterItems(context, 0);
        // A list of filter items round-trips in order under one key; a key never written reads
        // back as null, not as an empty list.
        PrefsUtils.putFilterItems(context, "filter_favorites", Arrays.asList(items.get(2), items.get(12)));
        assertEquals(Arrays.asList(items.get(2), items.get(12)), PrefsUtils.getFilterItems(context, "filter_favorites"));
        assertNull(PrefsUtils.getFilterItems(context, "none"));

        // One path holds a space, so list storage must keep such entries intact.
        PrefsUtils.putStringList(context, "paths", Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/b c.jpg"));
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/b c.jpg"), PrefsUtils.getStringList(context, "paths"));

        ArrayList<MaterialItemData> materials = new ArrayList<>();
        materials.add(new MaterialItemData(3, 1, "cat", "http://127.0.0.1/c.png"));
        // After the round trip only the fragment number and the cover URL are checked.
        PrefsUtils.putMaterialItems(context, "materials", materials);
        MaterialItemData back = PrefsUtils.getMaterialItems(context, "materials").get(0);
        assertEquals(1, back.getFragmentNum());
        assertEquals("http://127.0.0.1/c.png", back.getCoverImgUrl());
    }

    @Test
    @Config(qualifiers = "en-rUS-xhdpi")
    public void resourcesAppInfoAndLocaleTagReadTheApplication() {
        assertEquals("C7", ResourceUtils.getString(R.string.mode_c7));
        // Resource id 0 yields an empty string.
        assertEquals("", ResourceUtils.getString(0));
        // At xhdpi the density is 2, so 10 dp becomes 20 px.
        assertEquals(20, ResourceUtils.dpToPx(10));
        assertEquals("1.0", AppInfoUtils.getVersionName());
        assertEquals(1, AppInfo.getVersionCode());
        assertEquals("hawkGP", AppInfo.getChannel());
        assertFalse(AppInfo.isCn());
        // The tag joins language and country with an underscore, here en and US.
        assertEquals("en_US", LocaleTag.getLocaleTag());
    }
}
