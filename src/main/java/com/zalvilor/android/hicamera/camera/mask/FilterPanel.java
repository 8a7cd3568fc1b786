/*
 * Drives a bottom pop-up panel for choosing and tuning camera filters. The panel is built once in
 * the constructor, placed with showBelow and slid in and out by translationY animators whose
 * listeners callers supply. Picking a list item, tapping the original thumbnail or calling
 * selectFilter applies a model to the BeautyFilter display, toggles the original-selected markers
 * and restores that filter's saved intensity. Dragging the seek bar changes intensity live and, on
 * release, stores the value in FilterDao under the current filter type. A selection made while the
 * isFirstTouch preference is still true or absent plays a one-time favorite guide animation.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.FilterAdapter;
import com.zalvilor.android.cameralib.FilterItem;
import com.zalvilor.android.cameralib.FilterPipeline;
import com.zalvilor.android.cameralib.FilterRecyclerView;
import com.zalvilor.android.cameralib.FilterSelection;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.FilterAnimations;
import com.zalvilor.android.cameralib.TipHelper;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.db.camera.FilterDao;
import com.zalvilor.android.hicamera.view.panel.FilterPanelListener;
import com.zalvilor.android.sense.display.BeautyFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @Description:
 * 滤镜面板
 */

public class FilterPanel implements View.OnClickListener {

    private Context context;

    private View contentView;

    private PopupWindow popupWindow;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private AnimatorSet collectAnimator;

    /**
     * Receives false when the favorite guide animation starts and true when it finishes.
     */
    public static interface CollectStateListener {
        void onCollectStateChanged(boolean enabled);
    }

    private FilterPipeline pipeline;
    private FilterRecyclerView filterRecycler;
    private FilterPanelListener panelListener;
    /**
     * Holds the type key of the last selected filter plus its last intensity; onStopTrackingTouch
     * writes this bean to FilterDao, so the progress is stored under whatever type the last
     * selection wrote here.
     */
    private FilterBean currentFilter;

    private FrameLayout originalFrame;
    private ImageView originalImage;
    private ImageView selectedIcon;
    private View thumbSelectedBg;
    private SeekBar intensitySeekBar;
    private ImageView gotoFirstButton;
    private ImageView gotoLastButton;

    private TipHelper tipPresenter;
    private TextView hintView;
    public int theme;

    /**
     * Panel height in pixels (151dp), used both as the pop-up height and as the slide distance of
     * the show and hide animations.
     */
    private int panelHeight;

    private ImageView collectHand;
    private ImageView collectStat;
    private ImageView collectBlank;
    private RelativeLayout collectionLayout;
    private TextView collectInfo;

    public View splitLine;
    public LinearLayout progressLayout;
    private TextView progressText;

    private CollectStateListener collectListener;

    private View selectorBg;

    private LinearLayout.LayoutParams selectorParams;

    private BeautyFilter filterDisplay;


    public FilterPanel(Context context, FilterPipeline pipeline,
                       LinearLayout.LayoutParams selectorParams, TextView hintView, TipHelper tipPresenter,
                       int theme, BeautyFilter filterDisplay) {
        // Display filtering is switched on before the views exist; initViews must run before the
        // animators are created because they read contentView and panelHeight, which would
        // otherwise still be null and 0.
        this.context = context;
        this.pipeline = pipeline;
        this.selectorParams = selectorParams;
        this.hintView = hintView;
        this.tipPresenter = tipPresenter;
        this.theme = theme;
        this.filterDisplay = filterDisplay;
        this.filterDisplay.setFilterEnabled(true);
        initViews();
        createShowAnimation();
        createHideAnimation();
    }

    private void initViews() {
        currentFilter = new FilterBean();
        // Inflates the panel, wires clicks, sets the seek bar to 70 and hides it until a filter is
        // chosen, starts the list with no filter and colors the selector by theme.
        contentView = LayoutInflater.from(context).inflate(R.layout.ll_maskcamera_filter, null);
        splitLine = contentView.findViewById(R.id.filter_split_line);
        progressLayout = contentView.findViewById(R.id.ll_filter_progress);
        progressLayout.setOnClickListener(this);
        originalImage = contentView.findViewById(R.id.original);
        progressText = contentView.findViewById(R.id.moveNumber);
        gotoFirstButton = (ImageView) contentView.findViewById(R.id.iv_gotoFirst);
        gotoFirstButton.setOnClickListener(this);
        gotoLastButton = (ImageView) contentView.findViewById(R.id.iv_gotoLast);
        gotoLastButton.setOnClickListener(this);
        originalFrame = (FrameLayout) contentView.findViewById(R.id.fl_original);
        originalImage.setOnClickListener(this);
        originalFrame.setOnClickListener(this);
        selectorBg = contentView.findViewById(R.id.rl_rcy_filter_selector);
        // The supplied selector layout params replace the inflated ones only when taller than
        // 112dp; shorter requests keep the XML layout.
        if (selectorParams.height > ImageUtils.dip2px(context, 112)) {
            selectorBg.setLayoutParams(selectorParams);
        }
        selectedIcon = (ImageView) contentView.findViewById(R.id.iv_selected);
        thumbSelectedBg = contentView.findViewById(R.id.filter_thumb_selected_bg);
        collectHand = contentView.findViewById(R.id.collect_hand);
        collectStat = contentView.findViewById(R.id.collect_stat);
        collectBlank = contentView.findViewById(R.id.collect_blank);
        collectionLayout = contentView.findViewById(R.id.rl_collection);
        collectInfo = contentView.findViewById(R.id.collect_info);

        intensitySeekBar = (SeekBar) contentView.findViewById(R.id.seekbar_filter_intensity);
        intensitySeekBar.setProgress(70);
        intensitySeekBar.setOnSeekBarChangeListener(intensityListener);
        intensitySeekBar.setVisibility(View.INVISIBLE);
        filterRecycler = (FilterRecyclerView) contentView.findViewById(R.id.rcy_filter_selector);
        filterRecycler.init(context, pipeline, filterItemListener);
        filterRecycler.setNoFilter(context);
        filterRecycler.setTextShow(true);
        filterRecycler.setOnScrollListener(scrollListener);
        // Theme 0 gives the selector a white background and a visible divider; any other theme
        // makes both transparent.
        if (theme == 0) {
            progressLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            setSelectorBackground(context.getResources().getColor(R.color.white));
            splitLine.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
        } else {
            progressLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            setSelectorBackground(context.getResources().getColor(R.color.transparent));
            splitLine.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        panelHeight = ResourceUtils.dpToPx(151);
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, panelHeight);
        popupWindow.setOutsideTouchable(false);
    }

    private void createShowAnimation() {
        if (showAnimator == null) {
            // Slides from panelHeight below the resting place up to 0 in 200 ms; built once and
            // reused for every show.
            showAnimator = ObjectAnimator.ofFloat(contentView, "translationY", panelHeight, 0);
            showAnimator.setDuration(200);
        }
    }

    private void createHideAnimation() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(contentView, "translationY", 0, panelHeight);
            hideAnimator.setDuration(200);
        }
    }

    public void showBelow(View parent) {
        if (popupWindow != null) {
            // Anchors the pop-up directly under parent with no offset; the show animator is not
            // started here.
            popupWindow.showAsDropDown(parent, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public ObjectAnimator getShowAnimator() {
        return showAnimator;
    }

    public ObjectAnimator getHideAnimator() {
        return hideAnimator;
    }

    public ObjectAnimator addShowListener(AnimatorListenerAdapter listener) {
        // Earlier listeners are cleared before adding, so repeated calls don't stack callbacks.
        showAnimator.removeAllListeners();
        showAnimator.addListener(listener);
        return showAnimator;
    }

    public ObjectAnimator addHideListener(AnimatorListenerAdapter listener) {
        // As with the show animator old listeners are dropped; the dismiss listener is added here,
        // so the pop-up closes at the end of a hide run only after this method has been called.
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(listener);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                popupWindow.dismiss();
            }
        });
        return hideAnimator;
    }

    public int getPanelHeight() {
        return panelHeight;
    }


    public void release() {
        selectorBg = null;
        // Stops all three animators and lets the list free its resources; cancel on a running
        // animator also delivers onAnimationEnd, so a running hide still dismisses the pop-up and
        // a running guide still hides its views and reports true.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (collectAnimator != null) {
            collectAnimator.cancel();
        }
        if (filterRecycler != null) {
            filterRecycler.release();
        }
    }

    @Override
    public void onClick(View view) {
        // Only three ids act; clicks on the progress layout and the original frame, which also use
        // this listener, match no case and do nothing.
        switch (view.getId()) {
            case R.id.iv_gotoFirst:
                filterRecycler.scrollToPosition(0);
                break;

            case R.id.iv_gotoLast:
                // Targets the second-to-last adapter position: with 30 items the list scrolls to
                // position 28.
                filterRecycler.scrollToPosition(filterRecycler.getItemCount() - 2);
                break;

            case R.id.original:
                filterDisplay.setFilter(null);
                selectedIcon.setVisibility(View.VISIBLE);
                thumbSelectedBg.setVisibility(View.VISIBLE);
                filterRecycler.setNoFilter(context);
                tipPresenter.showTip(hintView, context.getResources().getString(R.string.camera_original));
                intensitySeekBar.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 外部补充选中原图
     */
    public void showOriginal() {
        // Marks the original as selected without touching the display filter or the list; GONE
        // here, unlike the INVISIBLE used in onClick, also removes the seek bar's space from
        // layout.
        selectedIcon.setVisibility(View.VISIBLE);
        thumbSelectedBg.setVisibility(View.VISIBLE);
        intensitySeekBar.setVisibility(View.GONE);
    }

    public void setPanelListener(FilterPanelListener filterPanelListener) {
        this.panelListener = filterPanelListener;
    }

    /**
     * Reacts to list actions; only selection changes the display, while the favorite callbacks
     * just send analytics or show a tip.
     */
    FilterAdapter.FilterActionListener filterItemListener = new FilterAdapter.FilterActionListener() {
        @Override
        public void onFilterSelected(FilterItem filterItem, int itemPosition) {
            filterDisplay.setFilter(FilterModelUtils.getModelPath(context, filterItem.modelName));
            // The flag defaults to true when absent and playCollectGuide writes false, so the
            // guide plays on the first selection only.
            if (PrefsUtils.getBoolean2(HiApplication.getAppContext(), "isFirstTouch", true)) {
                playCollectGuide();
            }
            selectedIcon.setVisibility(View.INVISIBLE);
            thumbSelectedBg.setVisibility(View.INVISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);
            // Saved intensity is looked up by the item's toString key; when no row exists the seek
            // bar falls back to 70.
            FilterBean progressFilterBean = FilterDao.queryAllProgressInfo(context, filterItem.toString());
            if (progressFilterBean != null) {
                intensitySeekBar.setProgress(progressFilterBean.progress);
            } else {
                intensitySeekBar.setProgress(70);
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("funcam_filt_type", filterItem.toString());
            Analytics.getInstance().onEventWithParams(context, "funcam_filt_choose", map);

            currentFilter.type = filterItem.toString();
            // setProgress above fires onProgressChanged when the value changes, which shows the
            // label, so it is hidden again here.
            progressText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFilterFavorited(FilterItem filterItem) {
            HashMap<String, String> map = new HashMap<>();
            map.put("filterType", filterItem.modelName.toString());
            Bundle bundle = new Bundle();
            bundle.putString("filterType", filterItem.modelName.toString());
            Analytics.getInstance().onEventWithParams(context, "btn_filter_item_favriote", map);
            Analytics.getInstance().onEvent(context, "funcam_filt_favorite");
        }

        @Override
        public void onFilterUnfavorited(FilterItem filterItem) {
            tipPresenter.showFilterTip(hintView, filterItem);
        }

        @Override
        public void onFilterCleared() {
            Analytics.getInstance().onEvent(context, "funcam_filt_notfavorite");
        }
    };

    /**
     * Shows a jump button after a fling: the first scroll step after SETTLING records dx and hides
     * the button for that direction, and at IDLE the matching button is animated back in.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int lastDx = 0;
        private boolean settling = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the first onScrolled after a SETTLING state passes; dx > 0 (moving toward the
            // end) hides the go-to-last button, zero or negative hides go-to-first.
            if(settling) {
                lastDx = dx;
                if (dx > 0) {
                    gotoLastButton.setVisibility(View.INVISIBLE);
                    FilterAnimations.hideGotoLast(gotoLastButton);
                } else {
                    gotoFirstButton.setVisibility(View.INVISIBLE);
                    FilterAnimations.hideGotoFirst(gotoFirstButton);
                }
                settling = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                // lastDx changes only during flings, so a drag that ends without settling reuses
                // the previous direction; with the initial 0 the go-to-first button is shown.
                if (lastDx > 0) {
                    FilterAnimations.showGotoLast(gotoLastButton);
                } else {
                    FilterAnimations.showGotoFirst(gotoFirstButton);
                }
            } else if(newState == RecyclerView.SCROLL_STATE_SETTLING) {
                settling = true;
            }
        }
    };

    SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {
            FilterItem filterItem = pipeline.getCurrentFilter();
            // When the current pipeline filter uses filter_style_no.model with type NUM101, moves
            // are ignored: no intensity is applied and no label is shown.
            if ("filter_style_no.model".equals(filterItem.modelName) && FilterType.NUM101.equals
                    (filterItem.type)) {
                return;
            }
            if (filterRecycler != null) {
                // Progress maps to intensity by dividing by 100, so 70 gives 0.7.
                filterDisplay.setIntensity(progressValue / 100f);
            }
            final int current = seekBar.getProgress();
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(current + "");
            // Places the label over the thumb: track width times progress over max, in integer
            // arithmetic, plus 23dp. A 600px track at progress 70 of 100 gives 420px before the
            // 23dp offset.
            float curWitch = seekBar.getProgressDrawable().getBounds().width() * seekBar
                    .getProgress() / seekBar.getMax();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressText
                    .getLayoutParams();
            params.leftMargin = (int) curWitch + ImageUtils.dip2px(context, 23);
            progressText.setLayoutParams(params);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(seekBar.getProgress() + "");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The final value is reported and saved under currentFilter.type, which is why each
            // selection path sets that type first.
            progressText.setVisibility(View.INVISIBLE);
            HashMap<String, String> map = new HashMap<>();
            map.put("funcam_filt_adjust_type", String.valueOf(seekBar.getProgress()));
            MobclickAgent.onEvent(context, "funcam_filt_adjust", map);
            currentFilter.progress = seekBar.getProgress();
            FilterDao.insert(context, currentFilter);

        }
    };

    //滑动到选定滤镜位置相关

    public void selectFilter(int itemPosition) {
        // Asks the list to select itemPosition, then applies the model of the pipeline's current
        // filter rather than the returned item; the seek bar is hidden for filter_style_no.model,
        // otherwise restored from FilterDao for the returned item or reset to 70 when there is no
        // item but the position is valid.
        selectedIcon.setVisibility(View.INVISIBLE);
        thumbSelectedBg.setVisibility(View.INVISIBLE);
        FilterSelection info = filterRecycler.select(itemPosition);
        int position = info.position;
        FilterItem filterItem = info.filter;

        FilterItem currentFilter = pipeline.getCurrentFilter();

        filterDisplay.setFilter(FilterModelUtils.getModelPath(context, currentFilter.modelName));

        if ("filter_style_no.model".equals(currentFilter.modelName)) {
            intensitySeekBar.setVisibility(View.GONE);
        } else {
            if (filterItem != null) {
                this.currentFilter.type = filterItem.toString();
                FilterBean progressFilterBean = FilterDao.queryAllProgressInfo(context, filterItem.toString());
                if (progressFilterBean != null) {
                    intensitySeekBar.setProgress(progressFilterBean.progress);
                } else {
                    intensitySeekBar.setProgress(70);
                }
            } else {
                // With no item and position -1 the seek bar keeps its previous value.
                if (position != -1) {
                    intensitySeekBar.setProgress(70);
                }
            }
            intensitySeekBar.setVisibility(View.VISIBLE);
        }

        filterRecycler.scrollToPosition(position);
        // A position of -1 sends no slide analytics event.
        if (position != -1) {
            Analytics.getInstance().onEvent(context, "funcam_filt_slide");
        }
        // Hides the label that setProgress may have shown through onProgressChanged.
        progressText.setVisibility(View.INVISIBLE);
    }

    public void refreshList() {
        filterRecycler.refresh();
    }

    private void playCollectGuide() {
        // Places guide views over the third attached list child and pulses the hand and stat
        // images together for 3000 ms; when the set ends the views are hidden and the listener is
        // told true.
        if (collectListener != null) {
            collectListener.onCollectStateChanged(false);
        }
        collectHand.setVisibility(View.VISIBLE);
        collectBlank.setVisibility(View.VISIBLE);
        collectStat.setVisibility(View.VISIBLE);
        collectionLayout.setVisibility(View.VISIBLE);
        collectInfo.setVisibility(View.VISIBLE);

        ((LinearLayoutManager) filterRecycler.getLayoutManager()).findFirstVisibleItemPosition();
        // Index 2 counts the views currently attached to the list, not adapter positions.
        View item = filterRecycler.getChildAt(2);

        float contentHeight = filterRecycler.getHeight();
        float statX = item.getX();

        float handOffset = ImageUtils.dip2px(context, 88);
        float blankOffset = ImageUtils.dip2px(context, 80);
        float statYOffset = ImageUtils.dip2px(context, 18);

        // Hand and stat image sit 88dp right of that child, the hand at half the list's height and
        // the stat image 18dp higher; the blank image is 80dp right. A child at x=100px on a
        // density-3 screen puts the hand at 100 + 264 = 364px.
        collectHand.setX(statX + handOffset);
        collectHand.setY(contentHeight / 2);

        collectStat.setX(statX + handOffset);
        collectStat.setY(contentHeight / 2 - statYOffset);

        collectBlank.setX(statX + blankOffset);

        // Scale runs 1 → 0.6 → 0.9 for the hand and 1 → 0.6 → 1 for the stat image, stepping
        // evenly in time under the linear interpolator.
        ValueAnimator handAnimator = ValueAnimator.ofFloat(1, 0.6f, 0.9f);
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                collectHand.setScaleX(value);
                collectHand.setScaleY(value);
            }
        });

        ValueAnimator statAnimator = ValueAnimator.ofFloat(1, 0.6f, 1);
        statAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                collectStat.setScaleX(value);
                collectStat.setScaleY(value);
            }
        });

        collectAnimator = new AnimatorSet();
        collectAnimator.play(statAnimator).with(handAnimator);
        collectAnimator.setInterpolator(new LinearInterpolator());
        collectAnimator.setDuration(3000);
        collectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                collectHand.setVisibility(View.INVISIBLE);
                collectBlank.setVisibility(View.INVISIBLE);
                collectStat.setVisibility(View.INVISIBLE);
                collectionLayout.setVisibility(View.INVISIBLE);
                collectInfo.setVisibility(View.INVISIBLE);
                filterRecycler.setEnabled(true);
                if (collectListener != null) {
                    collectListener.onCollectStateChanged(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        collectAnimator.start();
        // Written right after start, so later selections skip the guide even if this run is
        // cancelled.
        PrefsUtils.putBoolean(HiApplication.getAppContext(), "isFirstTouch", false);
        Analytics.getInstance().onEvent(context, "guide_fil_collect_pv");
    }

    public String getCurrentFilterType() {
        // Type key of the last filter selected through the list or selectFilter.
        return currentFilter.type;
    }

    public void setCollectListener(CollectStateListener listener) {
        collectListener = listener;
    }

    public void setSelectorBackground(int paramsInt) {
        // Also used by initViews to apply the theme color.
        selectorBg.setBackgroundColor(paramsInt);
    }

}
