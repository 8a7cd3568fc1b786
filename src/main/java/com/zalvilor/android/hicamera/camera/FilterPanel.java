/*
 * Builds and drives a bottom popup panel for choosing a camera filter and its strength. Choosing a
 * filter in the recycler, or through selectFilterAt, restores the strength saved in FilterDao for
 * that filter type, or 70 if none is saved; a selection from the recycler also sends the filter's
 * model to the BeautyFilter renderer. Moving the seek bar sets the renderer intensity to
 * progress/100, and lifting the finger saves the value back. Callers show the popup with showAt
 * and slide it with the show and hide animators; the hide animator dismisses the popup when it
 * ends. A collect guide animation plays on the first selection only, controlled by a stored
 * preference.
 */
package com.zalvilor.android.hicamera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvilor.android.cameralib.FilterAnimations;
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
import com.zalvilor.android.hicamera.db.camera.FilterDao;
import com.zalvilor.android.hicamera.view.listener.FilterPanelListener;
import com.zalvilor.android.sense.display.BeautyFilter;

import java.util.HashMap;

public class FilterPanel implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View rootView;
    private ImageView originalImage;
    private TextView moveNumber;
    private FilterRecyclerView filterRecycler;
    private SeekBar intensitySeekBar;
    private FrameLayout originalLayout;
    private ImageView gotoFirstButton;
    private ImageView gotoLastButton;
    private View selectorLayout;
    private ImageView selectedImage;
    private View selectedBg;
    private ImageView collectHand;
    private ImageView collectStat;
    private ImageView collectBlank;
    private TextView collectInfo;
    private RelativeLayout collectLayout;
    /**
     * Created by playCollectGuide and cancelled in release; it stays null until the guide first
     * plays.
     */
    private AnimatorSet collectAnimator;

    private Context context;
    private FilterPipeline cameraState;
    /**
     * 151dp converted to pixels; it is both the popup height and the slide distance of the show
     * and hide animators, so the panel moves fully out of view.
     */
    private int panelHeight;
    /**
     * Applied to the selector area only when its height is above 112dp; see initViews.
     */
    private LinearLayout.LayoutParams layoutParams;
    private TextView hintView;
    private TipHelper filterCallback;
    private BeautyFilter renderer;
    /**
     * Holds the most recently chosen filter type and strength; the stop-tracking handler saves it
     * through FilterDao, keyed by type.
     */
    private FilterBean currentFilter;
    private GuideStateListener guideListener;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private FilterPanelListener panelListener;

    /**
     * Handles the recycler's filter actions: a selection applies the model and restores the
     * strength, favoriting and clearing log analytics events, and unfavoriting shows a tip in
     * hintView.
     */
    FilterAdapter.FilterActionListener filterItemListener = new FilterAdapter.FilterActionListener() {

        @Override
        public void onFilterSelected(FilterItem filter, int position) {
            renderer.setFilter(FilterModelUtils.getModelPath(context, filter.model));
            // The preference stays true until playCollectGuide writes false, so the guide runs on
            // the first selection only.
            boolean isFirst = PrefsUtils.getBoolean2(HiApplication.getContext(), "isFirstTouch", true);
            if (isFirst) {
                playCollectGuide();
            }
            // A chosen filter replaces the original-image selection, so that highlight is hidden
            // and the strength bar is shown.
            selectedImage.setVisibility(View.INVISIBLE);
            selectedBg.setVisibility(View.INVISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);

            // Restores the strength stored for this filter type, or 70 if none is stored.
            // setProgress fires onProgressChanged when the value changes, and that handler pushes
            // progress/100 to the renderer.
            FilterBean filterBean = FilterDao.queryAllProgressInfo(context,
                    filter.toString());
            if (filterBean != null) {
                intensitySeekBar.setProgress(filterBean.progress);
            } else {
                intensitySeekBar.setProgress(70);
            }
            HashMap<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("beau_filt_type", filter.toString());
            Analytics.getInstance().logEvent(context, "beau_filt_choose", analyticsMap);
            currentFilter.type = filter.toString();
            // Hidden last because the onProgressChanged fired by setProgress above makes the label
            // visible.
            moveNumber.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFilterFavorited(FilterItem filter) {
            HashMap<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("filterType", filter.toString());
            Bundle bundle = new Bundle();
            bundle.putString("filterType", filter.toString());
            Analytics.getInstance().logEvent(context, "btn_filter_item_favriote", analyticsMap);
            Analytics.getInstance().logEvent(context, "beau_fil_favorite");
        }

        @Override
        public void onFilterUnfavorited(FilterItem filter) {
            filterCallback.showTip(hintView, filter);
        }

        @Override
        public void onFilterCleared() {
            Analytics.getInstance().logEvent(context, "beau_fil_notfavorite");
        }
    };

    /**
     * Shows a jump button once per fling and hides it when scrolling stops. State 2
     * (SCROLL_STATE_SETTLING) arms the flag, the next onScrolled picks the button by scroll
     * direction, and state 0 (SCROLL_STATE_IDLE) hides the matching one.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Direction of the last armed scroll step; it is read on idle so the same button that was
        // shown gets hidden.
        private int lastDx = 0;
        private boolean scrolling = false;

        @Override
        public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Clearing the flag after the first step keeps later steps of the same fling from
            // restarting the show animation.
            if (scrolling) {
                lastDx = dx;
                if (dx > 0) {
                    gotoLastButton.setVisibility(View.VISIBLE);
                    FilterAnimations.showGotoLast(gotoLastButton);
                } else {
                    gotoFirstButton.setVisibility(View.VISIBLE);
                    FilterAnimations.showGotoFirst(gotoFirstButton);
                }
                scrolling = false;
            }
        }

        @Override
        public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With lastDx at 0, as before any fling, the goto-first branch runs.
            if (newState == 0) {
                if (lastDx > 0) {
                    FilterAnimations.hideGotoLast(gotoLastButton);
                } else {
                    FilterAnimations.hideGotoFirst(gotoFirstButton);
                }
            } else if (newState == 2) {
                scrolling = true;
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            FilterItem item = cameraState.getCurrentFilter();
            // No strength applies to the no-filter model of type NUM101, so the handler returns
            // before touching the renderer or the label.
            if ("filter_style_no.model".equals(item.model) && FilterType.NUM101.equals(
                    item.filterType)) {
                return;
            }
            if (filterRecycler != null) {
                // For example, progress 70 becomes intensity 0.7.
                renderer.setIntensity((float) progress / 100);

            }
            int num = seekBar.getProgress();
            String mprogress = "" + num + "";
            moveNumber.setVisibility(View.VISIBLE);
            moveNumber.setText((mprogress));
            Rect seekBarLength = seekBar.getProgressDrawable().getBounds();
            // This is integer arithmetic: a 600px track at progress 70 of max 100 gives 420, and
            // the label is placed 23dp further right so it follows the thumb.
            float width = seekBarLength.width() * seekBar.getProgress() / seekBar.getMax();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveNumber.getLayoutParams();
            params.leftMargin = (int) width + ImageUtils.dip2px(context, 23);
            moveNumber.setLayoutParams(params);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            moveNumber.setVisibility(View.VISIBLE);
            moveNumber.setText("" + seekBar.getProgress() + "");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            moveNumber.setVisibility(View.INVISIBLE);
            HashMap<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("beau_filt_adjust_type", String.valueOf(seekBar.getProgress()));
            Analytics.getInstance().logEvent(context, "beau_filt_adjust", analyticsMap);
            // The value is saved only when the finger lifts, not on each change, so one FilterDao
            // insert per drag records the final value for currentFilter.type.
            currentFilter.progress = seekBar.getProgress();
            FilterDao.insert(context, currentFilter);
        }
    };

    private void initViews() {
        currentFilter = new FilterBean();
        // Inflated with no parent; the popup window created below becomes its container.
        rootView = LayoutInflater.from(context).inflate(R.layout.ll_camera_filter, null);
        originalImage = (ImageView) rootView.findViewById(R.id.original);
        moveNumber = (TextView) rootView.findViewById(R.id.moveNumber);
        gotoFirstButton = (ImageView) rootView.findViewById(R.id.iv_gotoFirst);
        gotoFirstButton.setOnClickListener(this);
        gotoLastButton = (ImageView) rootView.findViewById(R.id.iv_gotoLast);
        gotoLastButton.setOnClickListener(this);
        originalLayout = (FrameLayout) rootView.findViewById(R.id.fl_original);
        originalImage.setOnClickListener(this);
        originalLayout.setOnClickListener(this);
        selectorLayout = rootView.
                findViewById(R.id.rl_rcy_filter_selector);
        // The custom layout params are used only if taller than 112dp; otherwise the selector
        // keeps its inflated layout.
        if (layoutParams.height > ImageUtils.dip2px(context, 112)) {
            selectorLayout.setLayoutParams(layoutParams);
        }
        selectedImage = (ImageView) rootView.findViewById(R.id.iv_selected);
        selectedBg = rootView.findViewById(R.id.filter_thumb_selected_bg);
        collectHand = (ImageView) rootView.findViewById(R.id.collect_hand);
        collectStat = (ImageView) rootView.findViewById(R.id.collect_stat);
        collectBlank = (ImageView) rootView.findViewById(R.id.collect_blank);
        collectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_collection);
        collectInfo = (TextView) rootView.findViewById(R.id.collect_info);
        intensitySeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_filter_intensity);
        // Defaults to 70, the same fallback used when no saved value exists; the bar stays hidden
        // until a filter is chosen.
        intensitySeekBar.setProgress(70);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        intensitySeekBar.setEnabled(true);
        intensitySeekBar.setVisibility(View.INVISIBLE);
        filterRecycler = (FilterRecyclerView) rootView.findViewById(R.id.rcy_filter_selector);
        // The recycler shares cameraState, reports back through filterItemListener, and starts
        // with no filter selected.
        filterRecycler.init(context, cameraState, filterItemListener);
        filterRecycler.setNoFilter(context);
        filterRecycler.setTextShow(true);
        filterRecycler.setOnScrollListener(scrollListener);
        panelHeight = ResourceUtils.dpToPx(151.0F);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        // Outside touches reach the root view as ACTION_OUTSIDE, and the listener below turns them
        // into onOutsideTouch.
        popupWindow.setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View currentView, MotionEvent event) {
                int y = (int) event.getY();
                // A y below 0 means the touch was above the panel; it is forwarded only while the
                // popup is showing and a listener is set.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && y < 0) {
                    if (popupWindow.isShowing() && panelListener != null) {
                        panelListener.onOutsideTouch();
                    }
                }
                // Returning true consumes every touch that reaches the root view.
                return true;
            }
        });

    }

    public FilterPanel(Context context, FilterPipeline cameraState, LinearLayout.LayoutParams layoutParams, TextView
            hintView,
            TipHelper callback, BeautyFilter renderer) {
        this.context = context;
        this.cameraState = cameraState;
        this.layoutParams = layoutParams;
        this.hintView = hintView;
        this.filterCallback = callback;
        this.renderer = renderer;
        // initViews must run first, because it fills rootView and panelHeight, which the animators
        // capture when they are created.
        initViews();
        initShowAnimator();
        initHideAnimator();
    }

    private void initShowAnimator() {
        if (showAnimator == null) {
            // Slides the content from panelHeight below its resting place up to 0 over 200ms; the
            // null check keeps a single instance.
            showAnimator = ObjectAnimator.ofFloat(rootView, "translationY", panelHeight, 0f);
            showAnimator.setDuration(200);
        }
    }

    private void initHideAnimator() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(rootView, "translationY", 0f, panelHeight);
            hideAnimator.setDuration(200);
        }
    }

    public void showAt(View targetView) {
        if (popupWindow != null) {
            // Anchors the popup under targetView with no offset; it does not start the show
            // animator, which callers run themselves.
            popupWindow.showAsDropDown(targetView, 0, 0);
        }
    }

    public ObjectAnimator getShowAnimator() {
        return showAnimator;
    }

    public ObjectAnimator getHideAnimator() {
        return hideAnimator;
    }

    public ObjectAnimator addShowListener(AnimatorListenerAdapter animatorListenerAdapter) {
        // Earlier listeners are removed first, so repeated calls do not stack callbacks on the
        // shared animator.
        showAnimator.removeAllListeners();
        showAnimator.addListener(animatorListenerAdapter);
        return showAnimator;
    }

    public ObjectAnimator addHideListener(AnimatorListenerAdapter animatorListenerAdapter) {
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(animatorListenerAdapter);
        // Added again on every call because removeAllListeners also drops it, so each hide ends
        // with exactly one dismiss of the popup.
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
        selectorLayout = null;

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gotoFirst:
                filterRecycler.scrollToPosition(0);
                break;
            case R.id.iv_gotoLast:
                // Jumps to the second-to-last position; with 20 items this scrolls to index 18.
                filterRecycler.scrollToPosition(filterRecycler.getItemCount() - 2);
                break;
            case R.id.original:
                selectedImage.setVisibility(View.VISIBLE);
                selectedBg.setVisibility(View.VISIBLE);
                // Choosing the original image clears the recycler selection and hides the strength
                // bar and its label, since no strength applies.
                filterRecycler.setNoFilter(context);
                filterCallback.showTip(hintView, context.getResources().getString(R.string.camera_original));
                intensitySeekBar.setVisibility(View.INVISIBLE);
                moveNumber.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void resetSelection() {
        selectedImage.setVisibility(View.VISIBLE);
        selectedBg.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the bar also gives up its layout space.
        intensitySeekBar.setVisibility(View.GONE);
    }

    public void setPanelListener(FilterPanelListener listener) {
        panelListener = listener;
    }

    public void selectFilterAt(int index) {
        selectedImage.setVisibility(View.INVISIBLE);
        selectedBg.setVisibility(View.INVISIBLE);
        // The recycler turns the index into a position and a filter; a position of -1 skips the
        // default strength and the analytics event below.
        FilterSelection filterSelection = filterRecycler.selectFilter(index);
        int filterIdx = filterSelection.position;
        FilterItem filter = filterSelection.filter;
        FilterItem item = cameraState.getCurrentFilter();
        // Reads the pipeline's current filter after selectFilter; if it is the no-filter model,
        // the strength bar is removed instead of shown.
        if ("filter_style_no.model".equals(item.model)) {
            intensitySeekBar.setVisibility(View.GONE);
        } else {
            if (filter != null) {
                currentFilter.type = filter.toString();
                FilterBean filterBean = FilterDao.queryAllProgressInfo(context,
                        filter.toString());
                if (filterBean != null) {
                    intensitySeekBar.setProgress(filterBean.progress);
                } else {
                    intensitySeekBar.setProgress(70);
                }
            } else if (filterIdx != -1) {
                intensitySeekBar.setProgress(70);
            }
            intensitySeekBar.setVisibility(View.VISIBLE);
        }

        filterRecycler.scrollToPosition(filterIdx);
        if (filterIdx != -1) {
            Analytics.getInstance().logEvent(context, "beau_filt_slide");
        }
        // Hidden last because setProgress above can make the label visible.
        moveNumber.setVisibility(View.INVISIBLE);
    }

    public void resetFilterList() {
        filterRecycler.resetFilters();
    }

    private void playCollectGuide() {
        // The listener gets false while the guide plays and true when it ends.
        if (guideListener != null) {
            guideListener.onGuideStateChanged(false);
        }
        collectHand.setVisibility(View.VISIBLE);
        collectBlank.setVisibility(View.VISIBLE);
        collectStat.setVisibility(View.VISIBLE);
        collectLayout.setVisibility(View.VISIBLE);
        collectInfo.setVisibility(View.VISIBLE);

        ((LinearLayoutManager) filterRecycler.getLayoutManager()).findFirstVisibleItemPosition();
        // The overlay is placed relative to the third attached child of the recycler; getChildAt
        // counts only laid-out children, so at least three must be on screen.
        View thumbView = filterRecycler.getChildAt(2);
        // parentWidth holds the recycler height; half of it centres the hand vertically, and the
        // star sits 18dp above it.
        float parentWidth = filterRecycler.getHeight();
        float thumLeft = thumbView.getX();
        float startHand = ImageUtils.dip2px(context, 88);
        float startBlank = ImageUtils.dip2px(context, 80);
        float height = ImageUtils.dip2px(context, 18);
        collectHand.setX(thumLeft + startHand);
        collectHand.setY(parentWidth / 2);
        collectStat.setX(thumLeft + startHand);
        collectStat.setY(parentWidth / 2 - height);
        collectBlank.setX(thumLeft + startBlank);
        // The hand scale dips from 1 to 0.6 and settles at 0.9, while the star goes 1, 0.6, 1;
        // both run together over 2000ms with linear timing.
        ValueAnimator handAnimator = ValueAnimator.ofFloat(1f, (float) 0.6, (float) 0.9);
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                collectHand.setScaleX(value);
                collectHand.setScaleY(value);
            }
        });
        ValueAnimator blankAnimator = ValueAnimator.ofFloat(1f, (float) 0.6, (float) 1);
        blankAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                collectStat.setScaleX(value);
                collectStat.setScaleY(value);
            }
        });
        collectAnimator = new AnimatorSet();
        collectAnimator.play(blankAnimator).with(handAnimator);
        collectAnimator.setInterpolator(new LinearInterpolator());
        collectAnimator.setDuration(2000);
        collectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                collectHand.setVisibility(View.INVISIBLE);
                collectBlank.setVisibility(View.INVISIBLE);
                collectStat.setVisibility(View.INVISIBLE);
                collectLayout.setVisibility(View.INVISIBLE);
                collectInfo.setVisibility(View.INVISIBLE);
                filterRecycler.setEnabled(true);
                if (guideListener != null) {
                    guideListener.onGuideStateChanged(true);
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
        // Written right after start, so the guide is not shown again even if its animation does
        // not finish.
        PrefsUtils.putBoolean(HiApplication.getContext(), "isFirstTouch", false);
        Analytics.getInstance().logEvent(context, "guide_fil_collect_pv");

    }

    public String getFilterType() {
        return currentFilter.type;
    }

    public void setGuideListener(GuideStateListener listener) {
        guideListener = listener;
    }

    /**
     * Told false when the collect guide starts and true when its animation ends.
     */
    public interface GuideStateListener {
        void onGuideStateChanged(boolean open);
    }

}
