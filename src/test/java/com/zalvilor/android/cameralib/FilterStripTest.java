/*
 * Covers the filter pipeline and the two filter strips. FilterPipeline.buildFilter returns the
 * chosen filter alone when no slider is set, and a group with slider filters ahead of it when they
 * are. FilterRecyclerView is checked for click selection, selectAt stepping, long-click favourites
 * stored in preferences, and the share-count reset on a ShareEvent. FilterBackRecyclerView builds
 * the edit chain, and its reset drops back to the chosen filter alone. Each strip is released at
 * the end.
 */
package com.zalvilor.android.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsadex.framework.notification.NotificationCenter;
import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.ad;
import jp.co.cyberagent.android.gpuimage.af;
import jp.co.cyberagent.android.gpuimage.ag;
import jp.co.cyberagent.android.gpuimage.aw;
import jp.co.cyberagent.android.gpuimage.ay;
import jp.co.cyberagent.android.gpuimage.bm;
import jp.co.cyberagent.android.gpuimage.ch;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.t;

@RunWith(RobolectricTestRunner.class)
public class FilterStripTest {

    @Test
    public void pipelineChainsTheSlidersBeforeTheStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterPipeline pipeline = new FilterPipeline(activity);
        // With only a filter chosen and no slider touched, buildFilter yields that filter itself
        // rather than a group.
        pipeline.setCurrentFilter(new FilterItem(0, 0, FilterType.NUM9));
        assertTrue(pipeline.buildFilter() instanceof aw);

        pipeline.setBrightness(100);
        pipeline.setSaturation(50);
        pipeline.setContrast(25);
        pipeline.setSoftness(50);
        pipeline.setExtraLevel(3);
        // Five slider settings give six entries in a fixed order, with the chosen filter last. The
        // expected values pin the slider scaling: brightness 100 becomes exposure 0.2, saturation
        // 50 becomes 1.0, contrast 25 becomes 0.9 and softness 50 a vignetteStart of 0.525.
        List<GPUImageFilter> chain = ((ag) pipeline.buildFilter()).getFilters();
        assertEquals(6, chain.size());
        assertEquals(0.2f, ((ad) chain.get(0)).exposure, 1e-4);
        assertEquals(1.0f, ((bm) chain.get(1)).saturation, 1e-4);
        assertEquals(0.9f, ((t) chain.get(2)).contrast, 1e-4);
        assertEquals(0.525f, ((ch) chain.get(3)).vignetteStart, 1e-4);
        assertEquals(3, ((g) chain.get(4)).level);
        // Setting intensity after the chain was built changes the entry already returned, so the
        // pipeline updates that same filter object.
        pipeline.setIntensity(0.4f);
        assertEquals(0.4f, ((aw) chain.get(5)).intensity, 1e-4);
    }

    @Test
    public void cameraStripSelectsKeepsFavouritesAndClearsShareMarks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterPipeline pipeline = new FilterPipeline(activity);
        RecordingListener listener = new RecordingListener();
        FilterRecyclerView strip = new FilterRecyclerView(activity);
        activity.setContentView(strip);
        strip.init(activity, pipeline, listener);
        layout(strip);
        // The strip starts with the 30 catalogue items; favouriting adds one entry, removing the
        // favourite takes it away again.
        assertEquals(30, strip.getItemCount());
        FilterItem shared = FilterModelUtils.findFilterItem("NUM8");

        // Clicking the child at index 2 selects the T1 model in the pipeline and reports it to the
        // listener. selectAt(1) after that yields position 3, and its filter, its item and the
        // pipeline's current filter are one object.
        strip.getChildAt(2).performClick();
        assertEquals(FilterModelUtils.T1_MODEL, pipeline.getCurrentFilter().modelName);
        assertEquals(FilterModelUtils.T1_MODEL, listener.selected.get(0).modelName);
        FilterSelection next = strip.selectAt(1);
        assertEquals(3, next.position);
        assertSame(next.filter, next.item);
        assertSame(next.item, pipeline.getCurrentFilter());

        // A long click on the first child favourites it: the strip gains an entry and the C7 model
        // name is saved under filter_favorites. A second long click at that position unfavourites
        // it.
        strip.getChildAt(0).performLongClick();
        layout(strip);
        assertEquals(31, strip.getItemCount());
        assertEquals(FilterModelUtils.C7_MODEL, PrefsUtils.getString(activity, "filter_favorites", null));
        assertEquals(1, FilterManager.getFavorites(activity).size());
        strip.getChildAt(0).performLongClick();
        layout(strip);
        assertEquals(30, strip.getItemCount());

        // Publishing a ShareEvent for the item's name sets its shareCount to -1, here from 2.
        shared.shareCount = 2;
        NotificationCenter.getInstance().publish(new ShareEvent("NUM8"));
        assertEquals(-1, shared.shareCount);
        strip.release();
    }

    @Test
    public void editStripBuildsTheChainOfTheEditedPicture() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        FilterBackRecyclerView strip = new FilterBackRecyclerView(context);
        // reset is called before setup and again after a later selection; after the last reset,
        // getFilters returns the chosen filter alone.
        strip.reset();
        strip.setup(context, new GPUBackImage(context), new RecordingListener());
        strip.setTextShow(true);
        // Exposure 0 on this strip gives -0.2, and the chain holds exposure, then level, then the
        // chosen filter, for which index 10 gives the NUM9 type.
        strip.setExposure(0);
        strip.setBeautyFilterStep(2);
        strip.selectFilter(10);
        List<GPUImageFilter> chain = ((ag) strip.getFilters()).getFilters();
        assertEquals(-0.2f, ((ad) chain.get(0)).exposure, 1e-4);
        assertEquals(2, ((g) chain.get(1)).level);
        assertTrue(chain.get(2) instanceof aw);
        assertEquals(FilterType.NUM9, strip.getCurrentFilterType().type);

        strip.selectFilter(29);
        strip.reset();
        assertTrue(strip.getFilters() instanceof aw);
        strip.release();
    }

    /**
     * Lays the strip out 4000 by 300, wide enough that the children used by index exist, then
     * idles the main looper so posted updates are applied.
     */
    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 4000, 300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records each selected item in order; the other callbacks do nothing.
     */
    static class RecordingListener implements FilterAdapter.FilterActionListener {
        final List<FilterItem> selected = new ArrayList<>();

        @Override
        public void onFilterSelected(FilterItem item, int position) {
            selected.add(item);
        }

        @Override
        public void onFilterCleared() {
        }

        @Override
        public void onFilterFavorited(FilterItem item) {
        }

        @Override
        public void onFilterUnfavorited(FilterItem item) {
        }
    }
}
