/*
 * Hosts the camera's filter picker: a scrolling filter list, an intensity slider, an "original"
 * button and buttons that jump to either end of the list. `setup` must run before any selection,
 * click or slider callback, because it stores the pipeline, renderer, tip helper and name view
 * those paths use, and then loads the list. Choosing a filter, by tap through `filterListener` or
 * in code through `selectPosition`, puts the renderer in mode 0 with a model path or mode 1 with a
 * built filter object. It then restores that filter's saved intensity from `FilterDao`, or 70, and
 * records analytics. Slider moves send progress/100 to the renderer, and releasing the slider
 * stores the value under the current filter's key.
 */
package com.zalvilor.android.hicamera.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.FilterAdapter;
import com.zalvilor.android.cameralib.FilterAnimations;
import com.zalvilor.android.cameralib.FilterFactory;
import com.zalvilor.android.cameralib.FilterItem;
import com.zalvilor.android.cameralib.FilterPipeline;
import com.zalvilor.android.cameralib.FilterRecyclerView;
import com.zalvilor.android.cameralib.FilterSelection;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.TipHelper;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.camera.mask.FilterPanel;
import com.zalvilor.android.hicamera.db.camera.FilterDao;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.view.bubble.BubbleSeekBar;
import com.zalvilor.android.sense.display.BeautyFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.af;

/**
 * Serves as its own click listener. The progress strip and the original frame are registered too,
 * but their ids have no case in `onClick`, so clicks on them do nothing here.
 */
public class FilterLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LinearLayout filterContainer;
    private RelativeLayout collectionLayout;
    /**
     * `filterNameView` is supplied by `setup` and is used only as the anchor view for tips from
     * `hintPresenter`.
     */
    private TextView filterNameView, collectInfo, originalLabel;
    private ImageView originalImage, selectedIcon, gotoFirstButton, gotoLastButton, collectHand, collectStat, collectBlank;
    private View selectedBg;
    private BubbleSeekBar intensitySeekBar;
    private FilterRecyclerView filterRecycler;
    /**
     * Assigned only when the collect guide plays, so `release` checks it for null before
     * cancelling.
     */
    private AnimatorSet animatorSet;
    public LinearLayout progressLayout;
    /**
     * Taken from `setup` and applied to the selector container only when its height is more than
     * 112dp.
     */
    private LinearLayout.LayoutParams layoutParams;
    private View selectorContainer;
    /**
     * A value of 0 selects the white theme and any other value the dark one;
     * `setSeekBarVisibility` reads it as well.
     */
    public int themeType;
    private TipHelper hintPresenter;
    private FrameLayout originalContainer;
    /**
     * Asked for the current filter during `selectPosition` and on every slider change, so it must
     * be set before either runs.
     */
    private FilterPipeline currentFilterSource;
    public View splitLine;
    /**
     * May be null. It is told false when the collect guide starts and true when the guide ends.
     */
    private FilterPanel.CollectStateListener callBackListener;
    /**
     * Holds the key of the selected filter (its model name, or else its type name). The slider
     * stores its progress here when released, and the bean is written out with `FilterDao.insert`.
     */
    private FilterBean currentBean;
    private BeautyFilter renderer;

    public FilterLayout(Context context) {
        this(context, null);
    }

    public FilterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Keeps the context in a field because later callbacks and helpers load resources and
     * preferences through it.
     */
    public FilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * Inflates into `this`, so the layout's children attach straight to this `LinearLayout`. The
     * slider starts at 70 and hidden, and the strip behind it starts transparent.
     */
    private void initViews(Context context) {
        currentBean = new FilterBean();
        View view = LayoutInflater.from(context).inflate(R.layout.ll_maskcamera_filter, this);
        filterContainer = (LinearLayout) view.findViewById(R.id.lyt_filter);
        splitLine = view.findViewById(R.id.filter_split_line);
        progressLayout = (LinearLayout) view.findViewById(R.id.ll_filter_progress);
        progressLayout.setOnClickListener(this);
        originalLabel = (TextView) view.findViewById(R.id.tv_original);
        originalImage = (ImageView) view.findViewById(R.id.original);
        gotoFirstButton = (ImageView) view.findViewById(R.id.iv_gotoFirst);
        gotoFirstButton.setOnClickListener(this);
        gotoLastButton = (ImageView) view.findViewById(R.id.iv_gotoLast);
        gotoLastButton.setOnClickListener(this);
        originalContainer = (FrameLayout) view.findViewById(R.id.fl_original);
        originalImage.setOnClickListener(this);
        originalContainer.setOnClickListener(this);
        selectorContainer = view.findViewById(R.id.rl_rcy_filter_selector);
        selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
        selectedBg = view.findViewById(R.id.filter_thumb_selected_bg);
        collectHand = (ImageView) view.findViewById(R.id.collect_hand);
        collectStat = (ImageView) view.findViewById(R.id.collect_stat);
        collectBlank = (ImageView) view.findViewById(R.id.collect_blank);
        collectionLayout = (RelativeLayout) view.findViewById(R.id.rl_collection);
        collectInfo = (TextView) view.findViewById(R.id.collect_info);
        intensitySeekBar = (BubbleSeekBar) view.findViewById(R.id.seekbar_filter_intensity);
        intensitySeekBar.setProgress(70);
        intensitySeekBar.setVisibility(View.INVISIBLE);
        // Passing false only uses the transparent colour, so this works before `setup` has given
        // `themeType` its value.
        setSeekBarVisibility(false);
        filterRecycler = (FilterRecyclerView) view.findViewById(R.id.rcy_filter_selector);
    }

    /**
     * Must run once, before any other public method except the constructors. The renderer field is
     * assigned here, and the click, selection and slider paths all call it without a null check.
     */
    public void setup(FilterPipeline source, LinearLayout.LayoutParams layoutParams, TextView nameView, TipHelper presenter,
                      int theme, BeautyFilter renderer) {
        this.currentFilterSource = source;
        this.layoutParams = layoutParams;
        filterNameView = nameView;
        hintPresenter = presenter;
        themeType = theme;
        applyTheme(themeType);
        this.renderer = renderer;
        renderer.setFilterEnabled(true);
        // The given params replace the XML size only when taller than 112dp; for example, a 100dp
        // height keeps the inflated layout's size.
        if (this.layoutParams.height > ImageUtils.dp2px(context, 112)) {
            selectorContainer.setLayoutParams(this.layoutParams);
        }
        intensitySeekBar.setOnProgressChangedListener(progressListener);
        // The list gets the pipeline and the selection listener before the no-filter state and the
        // filter load, since both rely on them.
        filterRecycler.init(context, currentFilterSource, filterListener);
        filterRecycler.setNoFilter(context);
        filterRecycler.setTextShow(true);
        filterRecycler.setOnScrollListener(scrollListener);
        filterRecycler.loadFilters();
        applyTheme(themeType);
        // The "original" label is white for a "16/9" aspect ratio and black for any other;
        // `refreshTheme` repeats this same check.
        if (ImageUtils.aspectRatio.equals("16/9")) {
            originalLabel.setTextColor(Color.WHITE);
        } else {
            originalLabel.setTextColor(Color.BLACK);
        }
    }

    /**
     * Afterwards `selectorContainer` is null, so `applyTheme` and `setRltBackgroundColor` must not
     * be called again. Cancelling a running guide also calls its end listener, which hides the
     * guide views and reports true.
     */
    public void release() {
        selectorContainer = null;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (filterRecycler != null) {
            filterRecycler.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gotoFirst:
                filterRecycler.scrollToPosition(0);
                break;
            case R.id.iv_gotoLast:
                // Targets the second-to-last adapter position; for example, with 20 items it
                // scrolls to position 18.
                filterRecycler.scrollToPosition(filterRecycler.getItemCount() - 2);
                break;
            // Clears the renderer's model path and shows the "original" selection marker. It
            // resets the list to its no-filter state and hides the slider, leaving its background
            // transparent.
            case R.id.original:
                renderer.setModelPath(null);
                selectedIcon.setVisibility(VISIBLE);
                selectedBg.setVisibility(VISIBLE);
                filterRecycler.setNoFilter(context);
                hintPresenter.showTip(filterNameView, (context.getResources().getString(R.string.camera_original)));
                intensitySeekBar.setVisibility(INVISIBLE);
                setSeekBarVisibility(false);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the list items and the label colour only; the panel and slider colours come from
     * `applyTheme`.
     */
    public void refreshTheme() {
        filterRecycler.refreshItems();
        if (ImageUtils.aspectRatio.equals("16/9")) {
            originalLabel.setTextColor(Color.WHITE);
        } else {
            originalLabel.setTextColor(Color.BLACK);
        }
    }

    /**
     * Shows the same marker as an "original" click but leaves the renderer and list selection
     * alone. It uses GONE, so the slider also gives up its layout space.
     */
    public void showOriginalState() {
        selectedIcon.setVisibility(VISIBLE);
        selectedBg.setVisibility(VISIBLE);
        intensitySeekBar.setVisibility(GONE);
        setSeekBarVisibility(false);
    }

    /**
     * Asks the list to select `position` and takes back the position actually used (-1 when none)
     * and its item. The renderer is configured from the pipeline's current filter, not from the
     * returned item. An item with a type switches to mode 1 and builds the filter on the calling
     * thread. Otherwise a model name on the current filter switches to mode 0.
     */
    public void selectPosition(int position) {
        selectedIcon.setVisibility(INVISIBLE);
        selectedBg.setVisibility(INVISIBLE);
        FilterSelection filterSelection = filterRecycler.selectAt(position);
        int newPosition = filterSelection.position;
        FilterItem filterItem = filterSelection.item;
        FilterItem filterType = currentFilterSource.getCurrentFilter();
        if (null != filterItem && null != filterItem.type) {
            renderer.setFilterMode(1);
            af filter = FilterFactory.createFilter(filterType.type, context);
            renderer.setFilter(filterType.type, filter);
        } else if (null != filterType.modelName) {
            renderer.setFilterMode(0);
            renderer.setModelPath(FilterModelUtils.getModelPath(context, filterType.modelName));
        }
        // The "filter_style_no.model" entry hides the slider. Every other case shows it with a
        // restored value: the saved progress, 70 if nothing was saved, or 70 when there is no item
        // but the position is valid. With no item and position -1, the slider keeps its last
        // value.
        if ("filter_style_no.model".equals(filterType.modelName)) {
            intensitySeekBar.setVisibility(GONE);
            setSeekBarVisibility(false);
        } else {
            FilterBean filterBean;
            if (null != filterItem) {
                if (null != filterItem.modelName) {
                    currentBean.type = filterItem.modelName;
                    filterBean = FilterDao.queryAllProgressInfo(context, filterItem.modelName);
                } else {
                    currentBean.type = filterItem.type.name();
                    filterBean = FilterDao.queryAllProgressInfo(context, filterItem.type.name());
                }

                if (null != filterBean) {
                    intensitySeekBar.setProgress(filterBean.progress);
                } else {
                    intensitySeekBar.setProgress(70);
                }
            } else if (newPosition != -1) {
                intensitySeekBar.setProgress(70);
            }
            intensitySeekBar.setVisibility(VISIBLE);
            setSeekBarVisibility(true);
        }
        filterRecycler.scrollToPosition(newPosition);
        // Analytics fire only for a real selection with an item; the id sent is the item's model
        // name.
        if (newPosition != -1 && null != filterItem) {
            HashMap<String, String> map = new HashMap<>();
            map.put("st_filter_slide_id", filterItem.modelName); //NON-NLS
            Analytics.getInstance().onEvent(context, "st_filter_slide", map);
        }
    }

    /**
     * Hides the jump button on the side being scrolled toward and brings one back when scrolling
     * stops. Only the first `onScrolled` after a fling begins settling is acted on:
     * `pendingScroll` arms on SETTLING and clears after one use. For example, a fling with dx =
     * +12 hides `gotoLastButton`, and at idle `gotoLastButton` animates back in.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private boolean pendingScroll = false;
        private int lastDx = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Drags without a fling never set `pendingScroll`, so they hide nothing. `lastDx`
            // keeps its earlier sign, which decides which button animates in at idle.
            if (pendingScroll) {
                lastDx = dx;
                if (dx > 0) {
                    gotoLastButton.setVisibility(INVISIBLE);
                    FilterAnimations.animateLastOut(gotoLastButton);
                } else {
                    gotoFirstButton.setVisibility(INVISIBLE);
                    FilterAnimations.animateFirstOut(gotoFirstButton);
                }
                pendingScroll = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (lastDx > 0) {
                        FilterAnimations.animateLastIn(gotoLastButton);
                    } else {
                        FilterAnimations.animateFirstIn(gotoFirstButton);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    pendingScroll = true;
                    break;
            }
        }
    };

    public void recycleList() {
        filterRecycler.recycle();
    }

    /**
     * Receives taps on list items. Model-name items update the renderer at once. Type items set
     * mode 1 right away, but build and install the filter later on the "io" looper thread, so
     * `renderer.setFilter` runs after this method returns.
     */
    FilterAdapter.FilterActionListener filterListener = new FilterAdapter.FilterActionListener() {
        @Override
        public void onFilterSelected(final FilterItem filterItem, int position) {
            if (null != filterItem.modelName) {
                renderer.setFilterMode(0);
                renderer.setModelPath(FilterModelUtils.getModelPath(context, filterItem.modelName));
            } else {
                renderer.setFilterMode(1);
                LooperCenter.getInstance().post("io", new Runnable() { //NON-NLS
                    @Override
                    public void run() {
                        af filter = FilterFactory.createFilter(filterItem.type, context);
                        renderer.setFilter(filterItem.type, filter);
                    }
                });
            }
            String modelName;
            if (null != filterItem.modelName) {
                modelName = filterItem.modelName;
            } else {
                modelName = filterItem.type.name();
            }
            // Items with a positive level pass an int read from `PrefsUtils` (under the model key,
            // with the level as argument) to the renderer. Other items pass 0.
            if (filterItem.level > 0) {
                int progress = PrefsUtils.getInt2(context, modelName, filterItem.level);
                renderer.setFilterLevel(progress, modelName, filterItem.label);
            } else {
                renderer.setFilterLevel(0, modelName, filterItem.label);
            }
            // The "isFirstTouch" flag defaults to true. `playCollectGuide` sets it to false, so
            // the guide plays on the first selection only.
            if (PrefsUtils.getBoolean2(HiApplication.getInstance(), "isFirstTouch", true)) {
                playCollectGuide();
            }
            selectedIcon.setVisibility(INVISIBLE);
            selectedBg.setVisibility(INVISIBLE);
            intensitySeekBar.setVisibility(VISIBLE);
            setSeekBarVisibility(true);
            HashMap<String, String> map = new HashMap<>();
            String progress;
            if (null != filterItem.modelName) {
                modelName = filterItem.modelName;
            } else {
                modelName = filterItem.type.name();
            }
            // Reloads the saved intensity by the same key used elsewhere, falling back to 70 when
            // nothing was saved.
            FilterBean filterBean = FilterDao.queryAllProgressInfo(context, modelName);
            if (null != filterBean) {
                intensitySeekBar.setProgress(filterBean.progress);
                progress = String.valueOf(filterBean.progress);
                map.put("st_filter_adjust_type", progress);
            } else {
                intensitySeekBar.setProgress(70);
                progress = String.valueOf(70);
                map.put("st_filter_adjust_type", progress);
            }
            map.put("funcam_filt_type", modelName); //NON-NLS
            // This put replaces the progress-only value stored under the same key, so the event
            // carries "key,progress", for example "name,70".
            map.put("st_filter_adjust_type", modelName + "," + progress); //NON-NLS
            Analytics.getInstance().onEvent(context, "st_filter_choose", map);
            // Recording the key here makes a later slider release save under this filter, and
            // `getBeanType` reports it.
            currentBean.type = modelName;
            RateDialogHelper.setFilterClicks(RateDialogHelper.getFilterClicks() + 1);
        }

        @Override
        public void onFilterFavorited(FilterItem filterItem) {
            HashMap<String, String> map = new HashMap<>();
            String filterType;
            if (null != filterItem.modelName) {
                filterType = filterItem.modelName;
            } else {
                filterType = filterItem.type.name();
            }
            map.put("filterType", filterType); //NON-NLS
            Analytics.getInstance().onEvent(context, "st_filter_favorite", map); //NON-NLS
            Bundle b = new Bundle();
            b.putString("filterType", filterType); //NON-NLS
        }

        @Override
        public void onFilterUnfavorited(FilterItem filterItem) {
            hintPresenter.showFilterTip(filterNameView, filterItem);
        }

        @Override
        public void onFilterCleared() {
            Analytics.getInstance().onSimpleEvent(context, "st_filter_favorite_cancel");
        }
    };

    /**
     * Shows the collect gesture guide over the list. Positions are measured from the recycler's
     * third attached child view, not from adapter position 2. The hand and star sit 88dp right of
     * that child and the blank marker 80dp right of it. The hand is at half the list height, with
     * the star 18dp above.
     */
    private void playCollectGuide() {
        if (null != callBackListener) {
            callBackListener.onCollectStateChanged(false);
        }
        collectHand.setVisibility(VISIBLE);
        collectBlank.setVisibility(VISIBLE);
        collectStat.setVisibility(VISIBLE);
        collectionLayout.setVisibility(VISIBLE);
        collectInfo.setVisibility(VISIBLE);
        LinearLayoutManager manager = (LinearLayoutManager) filterRecycler.getLayoutManager();
        int index = manager.findFirstVisibleItemPosition();
        View no1_View = filterRecycler.getChildAt(2);
        float recyclerHeight = filterRecycler.getHeight();
        float x = no1_View.getX();
        float x1 = ImageUtils.dp2px(context, 88);
        float x2 = ImageUtils.dp2px(context, 80);
        float y = ImageUtils.dp2px(context, 18);

        // Worked example: a child at x = 300px on a 2x density screen gives hand and star x =
        // 476px and blank x = 460px.
        collectHand.setX(x + x1);
        collectHand.setY(recyclerHeight / 2);
        collectStat.setX(x + x1);
        collectStat.setY(recyclerHeight / 2 - y);
        collectBlank.setX(x + x2);

        // Over the shared 3-second linear run, the hand shrinks to 0.6 and ends at 0.9, while the
        // star returns to full size.
        ValueAnimator handAnimator = ValueAnimator.ofFloat(1f, 0.6f, 0.9f);
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                collectHand.setScaleX(value);
                collectHand.setScaleY(value);
            }
        });

        ValueAnimator statAnimator = ValueAnimator.ofFloat(1f, 0.6f, 1f);
        statAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                collectStat.setScaleX(value);
                collectStat.setScaleY(value);
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.play(statAnimator).with(handAnimator);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(3000);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                collectHand.setVisibility(INVISIBLE);
                collectBlank.setVisibility(INVISIBLE);
                collectStat.setVisibility(INVISIBLE);
                collectionLayout.setVisibility(INVISIBLE);
                collectInfo.setVisibility(INVISIBLE);
                filterRecycler.setEnabled(true);
                if (null != callBackListener) {
                    callBackListener.onCollectStateChanged(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

        // The flag is cleared as soon as the animation starts, so an interrupted guide is still
        // not shown again.
        PrefsUtils.putBoolean(HiApplication.getInstance(), "isFirstTouch", false);
        Analytics.getInstance().onSimpleEvent(context, "guide_fil_collect_pv");
    }

    /**
     * Maps the slider to renderer intensity and saves the final value for the current filter.
     */
    BubbleSeekBar.OnProgressChangedListener progressListener = new BubbleSeekBar.ProgressListenerAdapter() {

        @Override
        public void onProgressChanged(int progress, float progressFloat, int fromUser) {
            FilterItem filterType = currentFilterSource.getCurrentFilter();
            // The check fails only when the filter's model is "filter_style_no.model" and its type
            // is also `NUM101`. Otherwise the intensity is progress/100; for example, 70 becomes
            // 0.7.
            if (!"filter_style_no.model".equals(filterType.modelName) || !FilterType.NUM101.equals(filterType.type)) {
                if (null != filterRecycler) {
                    renderer.setIntensity(progress / 100f);
                }
            }
        }

        @Override
        public void onProgressFinished(int progress, float progressFloat, int fromUser) {
            HashMap<String, String> map = new HashMap<>();
            int p = progress;
            map.put("funcam_filt_adjust_type", String.valueOf(p)); //NON-NLS
            MobclickAgent.onEvent(context, "funcam_filt_adjust", map); //NON-NLS
            currentBean.progress = progress;
            FilterDao.insert(context, currentBean);
        }
    };

    /**
     * Returns the key recorded by the most recent tap or `selectPosition` call that had an item: a
     * model name or a type name.
     */
    public String getBeanType() {
        return currentBean.type;
    }

    public void setCallBackListener(FilterPanel.CollectStateListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void setRltBackgroundColor(int color) {
        selectorContainer.setBackgroundColor(color);
    }

    /**
     * Theme 0 gives a white panel, the standard progress drawable, beauty track colours and full
     * track alpha. Any other value gives the dark background, the white drawable and white tracks
     * at alpha 127, about half of 255.
     */
    public void applyTheme(int themeType) {
        this.themeType = themeType;
        if (themeType == 0) {
            setRltBackgroundColor(getResources().getColor(R.color.white));
            ResourceUtils.setProgressDrawable(R.drawable.seekbar_progress_drawable);
            intensitySeekBar.setTrackColor(ContextCompat.getColor(context, R.color.beauty_track_color));
            intensitySeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.beauty_track_second_color));
            intensitySeekBar.setTrackAlpha(255);
            intensitySeekBar.postInvalidate();
        } else {
            setRltBackgroundColor(getResources().getColor(R.color.beauty_win_bg));
            ResourceUtils.setProgressDrawable(R.drawable.seekbar_progress_drawable_whi);
            intensitySeekBar.setTrackColor(ContextCompat.getColor(context, R.color.white));
            intensitySeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.white));
            intensitySeekBar.setTrackAlpha(127);
            intensitySeekBar.postInvalidate();
        }

        // Syncs the strip background with the slider's current state; INVISIBLE and GONE both
        // count as hidden and give a transparent strip.
        setSeekBarVisibility(intensitySeekBar.getVisibility() == VISIBLE);
    }

    /**
     * Changes only the background colours of the progress strip and split line, never the slider's
     * visibility. Callers set the slider's visibility first, then call this so the strip colour
     * matches.
     */
    private void setSeekBarVisibility(boolean isVisibled) {
        if (isVisibled) {
            if (themeType == 0) {
                progressLayout.setBackgroundColor(getResources().getColor(R.color.white));
                splitLine.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                progressLayout.setBackgroundColor(getResources().getColor(R.color.beauty_win_bg));
                splitLine.setBackgroundColor(getResources().getColor(R.color.beauty_win_bg));
            }
        } else {
            progressLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            splitLine.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }
    public interface VisibilityListener {
        void onVisibilityChanged(boolean isShowing);
    }

}
