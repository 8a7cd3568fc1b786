/*
 * Assembles an image filter from optional adjustment stages followed by a base filter created by
 * FilterFactory for the current FilterItem. Each setter maps a 0..100 slider value to a level; the
 * first call for a stage enables it and rebuilds the chain, and later calls pass the new level to
 * the existing stage object. buildFilter creates fresh instances for every enabled stage and
 * returns the base filter alone or, when the chain holds more than one, all of them passed
 * together to a new ag. setCurrentFilter only stores the item, so it takes effect at the next
 * rebuild or buildFilter.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.ad;
import jp.co.cyberagent.android.gpuimage.af;
import jp.co.cyberagent.android.gpuimage.ag;
import jp.co.cyberagent.android.gpuimage.aw;
import jp.co.cyberagent.android.gpuimage.bm;
import jp.co.cyberagent.android.gpuimage.ch;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.t;

public class FilterPipeline {

    /**
     * No method here changes it, so the check in rebuildChain always passes.
     */
    private boolean dirty = true;
    public boolean softnessEnabled = false;
    public boolean brightnessEnabled = false;
    public boolean saturationEnabled = false;
    public boolean contrastEnabled = false;

    /**
     * The defaults equal what the setters produce at softness progress 0 (0.3) and at brightness,
     * saturation and contrast progress 50 (0.0, 1.0 and 1.0).
     */
    private float softnessLevel = 0.3f;
    private float brightnessLevel = 0.0f;
    private float saturationLevel = 1.0f;
    private float contrastLevel = 1.0f;
    private float intensityLevel = 1.0f;
    private FilterItem currentFilter = new FilterItem(R.string.mode_original,
            R.drawable.original, "filter_style_no.model");
    private int extraLevel = 0;

    private af baseFilter;
    private ch softnessFilter;
    private ad brightnessFilter;
    private bm saturationFilter;
    private t contrastFilter;
    private g extraFilter;
    private ag groupFilter;
    private List<af> filterChain;

    private Context context;

    public FilterPipeline(Context context) {
        this.context = context;
    }

    /**
     * Stages are added in a fixed order: brightness, saturation, contrast, softness, extra, then
     * base. It refreshes filterChain without returning anything, and it clears extraFilter when
     * extraLevel is 0 so setExtraLevel creates a new one later.
     */
    public void rebuildChain() {
        if (dirty) {
            filterChain = new ArrayList<>();
            if (brightnessEnabled) {
                brightnessFilter = new ad();
                brightnessFilter.a(brightnessLevel);
                filterChain.add(brightnessFilter);
            }

            if (saturationEnabled) {
                saturationFilter = new bm();
                saturationFilter.a(saturationLevel);
                filterChain.add(saturationFilter);
            }

            if (contrastEnabled) {
                contrastFilter = new t();
                contrastFilter.a(contrastLevel);
                filterChain.add(contrastFilter);
            }

            if (softnessEnabled) {
                softnessFilter = new ch();
                softnessFilter.a(softnessLevel);
                filterChain.add(softnessFilter);
            }

            if (extraLevel != 0) {
                extraFilter = new g();
                extraFilter.a(extraLevel);
                filterChain.add(extraFilter);
            } else {
                extraFilter = null;
            }

            if (currentFilter.filterType != null) {
                baseFilter = FilterFactory.createFilter(currentFilter.filterType, context);
                // NUM101 and NUM102 never receive intensityLevel, and other types get it only when
                // the created filter is an aw.
                if (currentFilter.filterType != FilterType.NUM101 && currentFilter.filterType != FilterType.NUM102
                        && baseFilter instanceof aw) {
                    ((aw) baseFilter).a(intensityLevel);
                }
            }
            filterChain.add(baseFilter);
        }
    }

    public FilterItem getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Example: progress 100 gives 0.30 + 0.45 = 0.75.
     */
    public void setSoftness(int progress) {
        softnessLevel = toSoftness(progress);
        if (softnessEnabled) {
            softnessFilter.a(softnessLevel);
        } else {
            // The flag must be set before rebuildChain, which creates stages only for flags
            // already enabled.
            softnessEnabled = true;
            rebuildChain();
        }
    }

    private float toSoftness(int progress) {
        return scaleProgress(progress, 0.30f, 0.75f);
    }

    /**
     * Enabling rebuilds the chain with the filter. Example: progress 50 gives 0.0.
     */
    public void setBrightness(int progress) {
        brightnessLevel = toBrightness(progress);
        if (brightnessEnabled) {
            brightnessFilter.a(brightnessLevel);
        } else {
            brightnessEnabled = true;
            rebuildChain();
        }
    }

    private float toBrightness(int progress) {
        return scaleProgress(progress, -0.2f, 0.2f);
    }

    /**
     * Example: progress 25 gives 0.5 and progress 100 gives 2.0.
     */
    public void setSaturation(int progress) {
        saturationLevel = toSaturation(progress);
        if (saturationEnabled) {
            saturationFilter.a(saturationLevel);
        } else {
            saturationEnabled = true;
            rebuildChain();
        }
    }

    private float toSaturation(int progress) {
        return scaleProgress(progress, 0.0f, 2.0f);
    }

    public void setContrast(int progress) {
        contrastLevel = toContrast(progress);
        if (contrastEnabled) {
            contrastFilter.a(contrastLevel);
        } else {
            contrastEnabled = true;
            rebuildChain();
        }
    }

    /**
     * Level 0 rebuilds so the stage is left out; a nonzero level updates the existing extra stage,
     * or rebuilds to create it when there is none.
     */
    public void setExtraLevel(int level) {
        extraLevel = level;
        if (extraLevel == 0) {
            rebuildChain();
        } else {
            if (extraFilter != null) {
                extraFilter.a(level);
            } else {
                rebuildChain();
            }
        }
    }

    /**
     * Below 50 it maps onto 0.8..1.2, and from 50 up onto 0.6..1.4, so both halves sit near 1.0 at
     * the middle. Example: 0 gives 0.8, 49 gives 0.996, 50 gives 1.0 and 100 gives 1.4.
     */
    private float toContrast(int progress) {
        return progress < 50 ? scaleProgress(progress, 0.8f, 1.2f) : scaleProgress(progress, 0.6f, 1.4f);
    }

    // Maps a 0..100 progress value linearly onto [from, to]
    private float scaleProgress(int progress, float from, float to) {
        return progress / 100.0f * (to - from) + from;
    }

    /**
     * intensityLevel is stored only when a base filter exists; rebuildChain and buildFilter then
     * apply it to each new base filter.
     */
    public void setIntensity(float intensity) {
        if (baseFilter != null) {
            ((aw) baseFilter).a(intensity);
            intensityLevel = intensity;
        }
    }

    public af buildFilter() {
        filterChain = new ArrayList<>();
        if (brightnessEnabled) {
            brightnessFilter = new ad();
            brightnessFilter.a(brightnessLevel);
            filterChain.add(brightnessFilter);
        }

        if (saturationEnabled) {
            saturationFilter = new bm();
            saturationFilter.a(saturationLevel);
            filterChain.add(saturationFilter);
        }

        if (contrastEnabled) {
            contrastFilter = new t();
            contrastFilter.a(contrastLevel);
            filterChain.add(contrastFilter);
        }

        if (softnessEnabled) {
            softnessFilter = new ch();
            softnessFilter.a(softnessLevel);
            filterChain.add(softnessFilter);
        }

        // Unlike rebuildChain, a zero level here leaves the previous extraFilter reference in
        // place.
        if (extraLevel != 0) {
            extraFilter = new g();
            extraFilter.a(extraLevel);
            filterChain.add(extraFilter);
        }

        if (currentFilter.filterType != null) {
            this.baseFilter = FilterFactory
                    .createFilter(currentFilter.filterType, context);
            if (currentFilter.filterType != FilterType.NUM101 && currentFilter.filterType != FilterType.NUM102
                    && baseFilter instanceof aw) {
                ((aw) baseFilter).a(intensityLevel);
            }
        }
        filterChain.add(baseFilter);

        af filter;

        // A single filter is used directly, several are wrapped in a group
        if (filterChain.size() == 1) {
            filter = baseFilter;
        } else {
            // groupFilter keeps the most recently built group.
            groupFilter = new ag(filterChain);
            filter = groupFilter;
        }
        return filter;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Takes effect at the next rebuildChain or buildFilter.
     */
    public void setCurrentFilter(FilterItem item) {
        currentFilter = item;
    }

}
