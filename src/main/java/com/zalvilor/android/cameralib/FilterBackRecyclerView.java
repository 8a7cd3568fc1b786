/*
 * Shows a horizontal strip of filter items and turns the chosen style, plus optional exposure,
 * saturation, contrast, vignette and beauty adjustments, into one filter chain for a GPUBackImage.
 * Selecting an item stores it in currentFilterType and calls rebuildFilters. Each slider setter
 * maps a 0-100 progress into a range, then either updates the filter already in the chain or
 * enables it and rebuilds. rebuildFilters hands the chain to backImage, while getFilters builds
 * the same chain and returns it instead. The apply flags, values, beautyStep and intensity are
 * shared state read by every build, and init must run before the adapter-backed methods because it
 * creates the adapter.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.ad;
import jp.co.cyberagent.android.gpuimage.af;
import jp.co.cyberagent.android.gpuimage.ag;
import jp.co.cyberagent.android.gpuimage.aw;
import jp.co.cyberagent.android.gpuimage.ay;
import jp.co.cyberagent.android.gpuimage.bm;
import jp.co.cyberagent.android.gpuimage.ch;

public class FilterBackRecyclerView extends RecyclerView
{
    private Context context;
    private GPUBackImage backImage;
    private List<af> filterList;
    private ag filterGroup;
    private LinearLayoutManager layoutManager;
    private FilterAdapter adapter;
    private int scrollOffset;
    /**
     * Gates rebuildFilters, and its value at init time is also handed to the adapter when init
     * constructs it.
     */
    private boolean buildEnabled = true;
    /**
     * Each adjustment field holds the instance placed in the most recent chain, so the setters can
     * change it in place. Every rebuildFilters or getFilters call replaces these instances.
     */
    private jp.co.cyberagent.android.gpuimage.g beautyFilter;
    private jp.co.cyberagent.android.gpuimage.t contrastFilter;
    private ch vignetteFilter;
    private ad exposureFilter;
    private bm saturationFilter;
    private boolean textShow = false;
    /**
     * Public flags saying which adjustments the next build includes. The setters switch them on
     * and reset switches them off.
     */
    public boolean applyVignetteEnabled = false;
    public boolean applyExposureEnabled = false;
    public boolean applySaturationEnabled = false;
    public boolean applyContrastEnabled = false;
    /**
     * Last mapped slider values. They survive reset and are reused whenever a build recreates the
     * adjustment.
     */
    private float vignetteIntensity = 0.3f;
    private float exposureValue = 0.0f;
    private float saturationValue = 1.0f;
    private float contrastValue = 1.0f;
    /**
     * Applied to the style filter during a build only when it is an aw and the style is neither
     * NUM101 nor NUM102.
     */
    private float intensity = 1.0f;
    private af currentFilter;

    /**
     * Zero means the chain has no beauty filter; any other value adds one.
     */
    private int beautyStep = 0;

    /**
     * Starts on the original style, so a build before any selection still has an item to build
     * from.
     */
    private FilterItem currentFilterType = new FilterItem(R.string.mode_original, R.drawable.original, "filter_style_no.model");

    public FilterBackRecyclerView(final Context context)
    {
        super(context);
    }

    public FilterBackRecyclerView(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FilterBackRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Sets up the horizontal layout, the scroll offset and the adapter, which receives the
     * favourites, the items from loadFilterItems and the current buildEnabled value. The select
     * listener routes taps into rebuildFilters, which passes the chain to the backImage stored by
     * this overload.
     */
    public void init(final Context context, final GPUBackImage backimage, final FilterAdapter.FilterActionListener filterListener)
    {
        this.backImage = backimage;
        this.context = context;
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        final Point point = ImageUtils.getDisplaySize(context);
        // Half the display width plus 32.5 dp converted to pixels, used by scrollToPosition as the
        // distance from the strip's start.
        scrollOffset = point.x / 2 + ImageUtils.dpToPx(context, 32.5F);
        adapter = new FilterAdapter(context, FilterManager.getFavorites(context), FilterModelUtils.loadFilterItems(context, 0), buildEnabled, false);
        setAdapter(adapter);
        adapter.setSelectListener(filterSelectListener);
        adapter.setActionListener(filterListener);
        this.filterListener = filterListener;
    }

    /**
     * Same setup as the other overload, but it leaves backImage unchanged. getFilters never reads
     * backImage, whereas rebuildFilters passes the chain to it.
     */
    public void init(final Context context, final FilterAdapter.FilterActionListener filterListener)
    {
        this.context = context;
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        final Point point = ImageUtils.getDisplaySize(context);
        scrollOffset = point.x / 2 + ImageUtils.dpToPx(context, 32.5F);
        adapter = new FilterAdapter(context, FilterManager.getFavorites(context), FilterModelUtils.loadFilterItems(context, 0), buildEnabled, false);
        setAdapter(adapter);
        adapter.setSelectListener(filterSelectListener);
        adapter.setActionListener(filterListener);
        this.filterListener = filterListener;
    }

    public void setup(final Context context, final GPUBackImage backimage, final FilterAdapter.FilterActionListener filterListener)
    {
        init(context, backimage, filterListener);
    }

    /** Back to no adjustments, no beauty step, full intensity and the original style. */
    public void reset()
    {
        // Only the flags, step, intensity and style are reset; the slider values stay. Nothing is
        // rebuilt here, so the change reaches backImage on the next rebuildFilters.
        applyVignetteEnabled = applyExposureEnabled = applySaturationEnabled = applyContrastEnabled = false;
        beautyStep = 0;
        intensity = 1.0f;
        currentFilterType = new FilterItem(R.string.mode_original, R.drawable.original, "filter_style_no.model");
    }

    /** Reloads the favourites into the strip. */
    public void loadFilters()
    {
        refresh();
    }

    public void refresh()
    {
        adapter.setFavorites(FilterManager.getFavorites(context));
    }

    public int addModeItem(final int position, final boolean save)
    {
        return adapter.addModeItem(position, save);
    }

    public int selectFilter(final int index)
    {
        return adapter.selectFilter(index);
    }

    public int getItemCount()
    {
        return adapter.getItemCount();
    }

    /**
     * Clears the adapter selection and rebuilds from the current fields. currentFilterType is not
     * changed here, so the chain still ends with the last chosen style.
     */
    public void setNoFilter(final Context context)
    {
        adapter.clearSelection();
        rebuildFilters();
    }

    @Override
    public void scrollToPosition(final int index)
    {
        // NO_POSITION is skipped. Otherwise the item after index is placed scrollOffset pixels
        // from the strip's start.
        if (index != RecyclerView.NO_POSITION)
        {
            layoutManager.scrollToPositionWithOffset(index + 1, scrollOffset);
        }
    }

    public void setTextShow(final boolean flag)
    {
        textShow = flag;
    }

    public FilterItem getCurrentFilterType()
    {
        return currentFilterType;
    }

    /**
     * Created with the view, before init, and it reads filterListener only when called, so taps
     * after init see the listener stored there.
     */
    private final FilterAdapter.FilterSelectListener filterSelectListener = new FilterAdapter.FilterSelectListener()
    {
        @Override
        public void onFilterApplied(final FilterItem item, final Context context)
        {
            currentFilterType = item;
            rebuildFilters();
            // Only after setTextShow(true) is the item also passed to the action listener's
            // onFilterUnfavorited.
            if (textShow)
            {
                filterListener.onFilterUnfavorited(item);
            }
        }
    };

    /**
     * Example: progress 40 maps to 0.3 + 0.4 * 0.45 = 0.48. If vignette is already on, the
     * existing vignetteFilter gets the new value. Otherwise the flag is set and the chain rebuilt,
     * which creates the filter with this value.
     */
    public void setVignette(final int progress)
    {
        vignetteIntensity = toVignette(progress);
        if (applyVignetteEnabled)
        {
            vignetteFilter.a(vignetteIntensity);
        }
        else
        {
            applyVignetteEnabled = true;
            rebuildFilters();
        }
    }

    private float toVignette(final int progress)
    {
        return scaleProgress(progress, 0.3f, 0.75f);
    }

    public void setExposure(final int progress)
    {
        exposureValue = toExposure(progress);
        if (applyExposureEnabled)
        {
            exposureFilter.a(exposureValue);
        }
        else
        {
            applyExposureEnabled = true;
            rebuildFilters();
        }
    }

    /**
     * Progress 0 maps to -0.2, 50 to 0.0 and 100 to 0.2.
     */
    private float toExposure(final int progress)
    {
        return scaleProgress(progress, -0.2f, 0.2f);
    }

    public void setSaturation(final int progress)
    {
        saturationValue = toSaturation(progress);
        if (applySaturationEnabled)
        {
            saturationFilter.a(saturationValue);
        }
        else
        {
            applySaturationEnabled = true;
            rebuildFilters();
        }
    }

    /**
     * Progress 0 maps to 0.0, 50 to 1.0 and 100 to 2.0.
     */
    private float toSaturation(final int progress)
    {
        return scaleProgress(progress, 0.0f, 2.0f);
    }

    public void setContrast(final int progress)
    {
        contrastValue = toContrast(progress);
        if (applyContrastEnabled)
        {
            contrastFilter.a(contrastValue);
        }
        else
        {
            applyContrastEnabled = true;
            rebuildFilters();
        }
    }

    /**
     * Uses two ranges that meet near 1.0. Below 50, progress 25 gives 0.8 + 0.25 * 0.4 = 0.9 and
     * 49 gives 0.996. From 50 on, 50 gives 0.6 + 0.5 * 0.8 = 1.0 and 100 gives 1.4.
     */
    private float toContrast(final int progress)
    {
        if (progress < 50)
        {
            return scaleProgress(progress, 0.8f, 1.2f);
        }
        else
        {
            return scaleProgress(progress, 0.6f, 1.4f);
        }
    }

    /**
     * Step 0 rebuilds, which drops the beauty filter and nulls beautyFilter. A nonzero step
     * updates the existing filter in place, or rebuilds to add one when none exists yet.
     */
    public void setBeautyFilterStep(final int step)
    {
        beautyStep = step;
        if (beautyStep == 0)
        {
            rebuildFilters();
        }
        else if (beautyFilter != null)
        {
            beautyFilter.a(beautyStep);
        }
        else
        {
            rebuildFilters();
        }
    }

    /**
     * Linear map of progress from 0-100 onto min-max. Values outside 0-100 are not clamped and
     * extrapolate past the range.
     */
    private float scaleProgress(final int progress, final float min, final float max)
    {
        return progress / 100.0f * (max - min) + min;
    }

    /**
     * After this call rebuildFilters does nothing, though the slider setters still record values
     * and flags.
     */
    public void disableBuild()
    {
        buildEnabled = false;
    }

    /**
     * Builds the chain in a fixed order: exposure, saturation, contrast, vignette, beauty, then
     * the style filter last. Each enabled adjustment is recreated with its stored value, and the
     * new instances replace the fields the setters update in place.
     */
    public void rebuildFilters()
    {
        if (buildEnabled)
        {
            filterList = new ArrayList<>();
            if (applyExposureEnabled)
            {
                exposureFilter = new ad();
                exposureFilter.a(exposureValue);
                filterList.add(exposureFilter);
            }

            if (applySaturationEnabled)
            {
                saturationFilter = new bm();
                saturationFilter.a(saturationValue);
                filterList.add(saturationFilter);
            }

            if (applyContrastEnabled)
            {
                contrastFilter = new jp.co.cyberagent.android.gpuimage.t();
                contrastFilter.a(contrastValue);
                filterList.add(contrastFilter);
            }

            if (applyVignetteEnabled)
            {
                vignetteFilter = new ch();
                vignetteFilter.a(vignetteIntensity);
                filterList.add(vignetteFilter);
            }

            if (beautyStep != 0)
            {
                beautyFilter = new jp.co.cyberagent.android.gpuimage.g();
                beautyFilter.a(beautyStep);
                filterList.add(beautyFilter);
            }
            else
            {
                beautyFilter = null;
            }
            // For NUM102 the style is a shader that folds around the middle row. For example, y =
            // 0.3 samples 0.25 + 0.3 = 0.55 and y = 0.7 samples 1.25 - 0.7 = 0.55, so the output
            // covers only the 0.25-0.75 band of the input.
            if (currentFilterType.filterType == FilterType.NUM102)
            {
                // mirror along the y axis
                currentFilter = new ay(
                        "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform lowp float mirrorType;\n" +
                                "uniform lowp float mixturePercent;\n" +
                                "void main(){" +
                                "   highp vec2 textureCoordinateM = textureCoordinate;" +
                                "textureCoordinateM.y = 0.25 + textureCoordinate.y;" +
                                "   if(textureCoordinate.y > 0.5){textureCoordinateM.y = 1.25- textureCoordinate.y;}" +
                                "\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinateM);" +
                                "   gl_FragColor = textureColor;" +
                                "}"

                );
            }
            else
            {
                currentFilter = FilterManager.createFilter(currentFilterType.filterType, context);
            }
            // NUM101 and NUM102 never receive the stored intensity.
            if (currentFilterType.filterType != FilterType.NUM101 && currentFilterType.filterType != FilterType.NUM102)
            {
                if (currentFilter instanceof aw)
                {
                    ((aw) currentFilter).a(intensity);
                }
            }
            filterList.add(currentFilter);
            // With no adjustments the style filter is passed alone; otherwise the whole list is
            // first wrapped in an ag.
            if (filterList.size() == 1)
            {
                backImage.a(currentFilter);
            }
            else
            {
                filterGroup = new ag(filterList);
                backImage.a(filterGroup);
            }
        }
    }

    /**
     * The value is stored only when the style filter is an aw; later rebuilds then reapply it.
     */
    public void setIntensity(final float intensity)
    {
        if (currentFilter instanceof aw)
        {
            ((aw) currentFilter).a(intensity);
            this.intensity = intensity;
        }
    }

    /**
     * Builds the same chain as rebuildFilters and returns it without touching backImage, whatever
     * buildEnabled is. It differs in two ways: beautyFilter keeps its old value when beautyStep is
     * 0, and NUM102 uses a shader that folds around the middle column. Because it replaces the
     * shared filter fields, later setter calls change these returned instances.
     */
    public af getFilters()
    {
        filterList = new ArrayList<>();
        if (applyExposureEnabled)
        {
            exposureFilter = new ad();
            exposureFilter.a(exposureValue);
            filterList.add(exposureFilter);
        }

        if (applySaturationEnabled)
        {
            saturationFilter = new bm();
            saturationFilter.a(saturationValue);
            filterList.add(saturationFilter);
        }

        if (applyContrastEnabled)
        {
            contrastFilter = new jp.co.cyberagent.android.gpuimage.t();
            contrastFilter.a(contrastValue);
            filterList.add(contrastFilter);
        }

        if (applyVignetteEnabled)
        {
            vignetteFilter = new ch();
            vignetteFilter.a(vignetteIntensity);
            filterList.add(vignetteFilter);
        }

        if (beautyStep != 0)
        {
            beautyFilter = new jp.co.cyberagent.android.gpuimage.g();
            beautyFilter.a(beautyStep);
            filterList.add(beautyFilter);
        }
        // Example: x = 0.6 samples 0.6 - 0.25 = 0.35 and x = 0.4 samples 0.75 - 0.4 = 0.35, so the
        // two halves mirror each other.
        if (currentFilterType.filterType == FilterType.NUM102)
        {
            // mirror along the x axis
            currentFilter = new ay(
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float mirrorType;\n" +
                "uniform lowp float mixturePercent;\n" +
                "void main(){" +
                "   highp vec2 textureCoordinateM = textureCoordinate;" +
                "textureCoordinateM.x = -0.25 + textureCoordinate.x;" +
                "   if(textureCoordinate.x < 0.5){textureCoordinateM.x = 0.75- textureCoordinate.x;}" +
                "\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinateM);" +
                "   gl_FragColor = textureColor;" +
                "}"

                );
        }
        else
        {
            currentFilter = FilterManager.createFilter(currentFilterType.filterType, context);
        }
        if (currentFilterType.filterType != FilterType.NUM101 && currentFilterType.filterType != FilterType.NUM102)
        {
            if (currentFilter instanceof aw)
            {
                ((aw) currentFilter).a(intensity);
            }
        }
        filterList.add(currentFilter);
        // A single entry means only the style filter, so it is returned unwrapped.
        if(filterList.size() == 1){
            return currentFilter;
        }else{
            filterGroup = new ag(filterList);
            return filterGroup;
        }
    }


    /**
     * Does nothing if init never ran, since adapter is then still null.
     */
    public void release()
    {
        if (adapter != null)
        {
            adapter.unregister();
        }
    }





    /**
     * Action listener stored by init and read by the select listener when textShow is set.
     */
    FilterAdapter.FilterActionListener filterListener;
}
