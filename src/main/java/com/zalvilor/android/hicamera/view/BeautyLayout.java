/*
 * Runs a beauty settings panel for a camera preview. Five tabs choose which adjustment a slider
 * edits, and six labels apply preset levels 0 to 5. Values are read from and written to
 * BeautySPData and sent to either a BeautyEffect or a BeautyFilter as fractions (stored value
 * divided by 100); useSenseDisplay picks which of the two receives them. bindFilter or bindEffect
 * must run before any click or slider event, because they set the target, the selected tab and the
 * highlighted level label that the handlers use. While a slider moves, applyIntensity updates the
 * preview live; when it stops, onIntensityChanged stores the value and logs an analytics event.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.BeautySPData;
import com.zalvilor.android.hicamera.view.bubble.BubbleSeekBar;
import com.zalvilor.android.sense.display.BeautyEffect;
import com.zalvilor.android.sense.display.BeautyFilter;

import java.util.HashMap;

/**
 * Acts as the click listener for every tab, every level label and the reset control, and onClick
 * tells them apart by view id.
 */
public class BeautyLayout extends LinearLayout implements View.OnClickListener {

    private LinearLayout beautyRoot;
    private ImageLyt eyeTab;
    private ImageLyt smoothTab;
    private ImageLyt faceTab;
    private ImageLyt whiteTab; //美白

    private ImageLyt autoTab; //一键美颜

    /**
     * The tab whose value the sliders currently edit. The code compares it by reference or by id
     * to pick both the stored value and the target parameter. It is null until a bind method sets
     * it to autoTab.
     */
    private ImageLyt selectedTab;
    /**
     * Shared slider for the smoothing, face and eye tabs; each of those tab selectors moves it to
     * that tab's stored value.
     */
    private BubbleSeekBar intensitySeekBar;

    private RelativeLayout topLayout; //粉饰强度的View

    private RelativeLayout redTopLayout; //美白的View

    private LinearLayout oneTabLayout;
    /**
     * Signed slider for the tone tab, so one bar carries two stored values. A position of -40
     * means whitening 40, and 25 means rosiness 25.
     */
    private BubbleSeekBar redSeekBar;

    private TextView zeroText;
    private TextView oneText;
    private TextView twoText;
    private TextView threeText;
    private TextView fourText;
    private TextView fiveText;
    /**
     * The level label now highlighted. It stays null if the stored level is outside 0 to 5, and
     * then no label is marked at bind time.
     */
    private TextView selectedLevelText;

    private View lineView;
    private TextView whiteLabel;
    private TextView redLabel;

    /**
     * Only one of senseFilter and senseDisplay is used at a time; useSenseDisplay picks which one
     * gets setBeautyParam calls.
     */
    private BeautyFilter senseFilter;
    private BeautyEffect senseDisplay;

    /**
     * Text color for level labels that are not selected. applyTheme replaces it, and the selection
     * code returns a label to this color when the highlight leaves it, so the selected label stays
     * white in both themes.
     */
    private int textColor = ResourceUtils.getColor2(R.color.beautu_number);
    private FrameLayout seekBarLayout;
    private RelativeLayout menuLayout;
    private LinearLayout resetLayout;
    /**
     * A value of 0 selects the light scheme in applyTheme; any other value selects the dark one.
     */
    public int themeMode;

    /**
     * bindFilter never changes this, so after bindFilter alone it stays false and every update
     * goes to senseFilter.
     */
    private boolean useSenseDisplay = false;

    private Context context;

    public BeautyLayout(Context context) {
        this(context, null);
    }

    public BeautyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the analytics calls and for the drawable and color lookups in applyTheme.
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls below find its children.
        View view = LayoutInflater.from(context).inflate(R.layout.ryt_window_beauty, this);

        beautyRoot = (LinearLayout) view.findViewById(R.id.lyt_beauty);
        eyeTab = (ImageLyt) view.findViewById(R.id.ilyt_eye);
        smoothTab = (ImageLyt) view.findViewById(R.id.ilyt_derma);
        faceTab = (ImageLyt) view.findViewById(R.id.ilyt_lift_face);
        whiteTab = (ImageLyt) view.findViewById(R.id.ilyt_white);
        autoTab = (ImageLyt) view.findViewById(R.id.ilyt_beauty_onetab);

        intensitySeekBar = (BubbleSeekBar) view.findViewById(R.id.seekbar_beauty_intensity);
        topLayout = (RelativeLayout) view.findViewById(R.id.ryt_beauty_top);
        redTopLayout = (RelativeLayout) view.findViewById(R.id.ryt_beauty_red_top);
        redSeekBar = (BubbleSeekBar) view.findViewById(R.id.red_seekbar_beauty_intensity);
        oneTabLayout = (LinearLayout) view.findViewById(R.id.ryt_one_tab);

        zeroText = (TextView) view.findViewById(R.id.tv_zero);
        oneText = (TextView) view.findViewById(R.id.tv_one);
        twoText = (TextView) view.findViewById(R.id.tv_two);
        threeText = (TextView) view.findViewById(R.id.tv_three);
        fourText = (TextView) view.findViewById(R.id.tv_four);
        fiveText = (TextView) view.findViewById(R.id.tv_five);
        lineView = view.findViewById(R.id.v_line);
        whiteLabel = (TextView) view.findViewById(R.id.tv_white);
        redLabel = (TextView) view.findViewById(R.id.tv_red);
        seekBarLayout = (FrameLayout) view.findViewById(R.id.lyt_seekbar);
        menuLayout = (RelativeLayout) view.findViewById(R.id.lyt_menu);
        resetLayout = (LinearLayout) view.findViewById(R.id.lyt_reset);

        // All these views share one listener, so each needs its own id in the layout for onClick
        // to route it.
        eyeTab.setOnClickListener(this);
        smoothTab.setOnClickListener(this);
        faceTab.setOnClickListener(this);
        whiteTab.setOnClickListener(this);
        autoTab.setOnClickListener(this);
        zeroText.setOnClickListener(this);
        oneText.setOnClickListener(this);
        twoText.setOnClickListener(this);
        threeText.setOnClickListener(this);
        fourText.setOnClickListener(this);
        fiveText.setOnClickListener(this);
        resetLayout.setOnClickListener(this);

    }

    /**
     * Prepares the panel for a BeautyFilter with theme level lev. It highlights the stored level
     * label, applies the theme, shows the stored smooth value on the shared slider, selects the
     * auto tab and attaches the slider listener.
     */
    public void bindFilter(BeautyFilter filter, int lev) {
        senseFilter = filter;
        themeMode = lev;
        int beautyLev = BeautySPData.getBeautyLev();
        // A stored level outside 0 to 5 matches no case and leaves selectedLevelText as it was.
        switch (beautyLev) {
            case 0:
                zeroText.setSelected(true);
                selectedLevelText = zeroText;
                break;
            case 1:
                oneText.setSelected(true);
                selectedLevelText = oneText;
                break;
            case 2:
                twoText.setSelected(true);
                selectedLevelText = twoText;
                break;
            case 3:
                threeText.setSelected(true);
                selectedLevelText = threeText;
                break;
            case 4:
                fourText.setSelected(true);
                selectedLevelText = fourText;
                break;
            case 5:
                fiveText.setSelected(true);
                selectedLevelText = fiveText;
                break;
        }

        // The theme is applied after the level label is chosen, so that label gets white text
        // while the others get textColor.
        applyTheme(themeMode);
        int smoothValue = BeautySPData.getSmoothValue();
        intensitySeekBar.setProgress(smoothValue);
        autoTab.setSelected(true);
        selectedTab = autoTab;
        // The listener is attached after setProgress, so on a first bind the initial slider
        // position is not sent to applyIntensity through it.
        intensitySeekBar.setOnProgressChangedListener(progressListener);
        redSeekBar.setOnProgressChangedListener(progressListener);
    }

    /**
     * Does the same as bindFilter for a BeautyEffect target. It also records whether the effect is
     * the one to drive, and it always uses the light theme (themeMode 0).
     */
    public void bindEffect(BeautyEffect effect, boolean useSense) {
        senseDisplay = effect;
        useSenseDisplay = useSense;
        themeMode = 0;
        int beautyLev = BeautySPData.getBeautyLev();
        switch (beautyLev) {
            case 0:
                zeroText.setSelected(true);
                selectedLevelText = zeroText;
                break;
            case 1:
                oneText.setSelected(true);
                selectedLevelText = oneText;
                break;
            case 2:
                twoText.setSelected(true);
                selectedLevelText = twoText;
                break;
            case 3:
                threeText.setSelected(true);
                selectedLevelText = threeText;
                break;
            case 4:
                fourText.setSelected(true);
                selectedLevelText = fourText;
                break;
            case 5:
                fiveText.setSelected(true);
                selectedLevelText = fiveText;
                break;
        }

        applyTheme(themeMode);
        int smoothValue = BeautySPData.getSmoothValue();
        intensitySeekBar.setProgress(smoothValue);
        autoTab.setSelected(true);
        selectedTab = autoTab;
        intensitySeekBar.setOnProgressChangedListener(progressListener);
        redSeekBar.setOnProgressChangedListener(progressListener);
    }


    /**
     * Sends all five stored values to an effect without needing a layout. Each value is divided by
     * 100, so a stored 60 becomes 0.6. The indexes match those used for the effect in
     * applyIntensity and applyLevel: ruddy 0, smooth 1, white 2, eye 3, face 4.
     */
    public static void applyEffectValues(BeautyEffect effect) {
        float sv = BeautySPData.getSmoothValue() / 100f;
        effect.setBeautyParam(1, sv);

        float ev = BeautySPData.getEyeValue() / 100f;
        effect.setBeautyParam(3, ev);

        float bv = BeautySPData.getFaceValue() / 100f;
        effect.setBeautyParam(4, bv);

        float wv = BeautySPData.getWhiteValue() / 100f;
        effect.setBeautyParam(2, wv);

        float ruv = BeautySPData.getRuddyValue() / 100f;
        effect.setBeautyParam(0, ruv);
    }

    /**
     * The filter counterpart, using the filter's index order: ruddy 1, smooth 3, white 4, eye 5,
     * face 6. Index 7 is set to 0 here and is touched by no other method in this class.
     */
    public static void applyFilterValues(BeautyFilter filter) {
        float sv = BeautySPData.getSmoothValue() / 100f;
        filter.setBeautyParam(3, sv);

        float ev = BeautySPData.getEyeValue() / 100f;
        filter.setBeautyParam(5, ev);

        float bv = BeautySPData.getFaceValue() / 100f;

        filter.setBeautyParam(6, bv);

        float wv = BeautySPData.getWhiteValue() / 100f;
        filter.setBeautyParam(4, wv);

        float ruv = BeautySPData.getRuddyValue() / 100f;
        filter.setBeautyParam(1, ruv);

        float zk = 0.0f;
        filter.setBeautyParam(7, zk);
    }

    @Override
    public void onClick(View view) {

        // Any view id not listed here matches no case and the click does nothing.
        switch (view.getId()) {
            case R.id.lyt_reset:
                resetBeauty();
                break;
            case R.id.tv_zero:
                selectLevel(0, view);
                break;
            case R.id.tv_one:
                selectLevel(1, view);
                break;
            case R.id.tv_two:
                selectLevel(2, view);
                break;
            case R.id.tv_three:
                selectLevel(3, view);
                break;
            case R.id.tv_four:
                selectLevel(4, view);
                break;
            case R.id.tv_five:
                selectLevel(5, view);
                break;
            case R.id.ilyt_beauty_onetab:
                selectAutoTab(view);
                break;
            case R.id.ilyt_derma:
                selectSmoothTab(view);
                break;
            case R.id.ilyt_lift_face:
                selectFaceTab(view);
                break;
            case R.id.ilyt_eye:
                selectEyeTab(view);
                break;
            case R.id.ilyt_white:
                selectWhiteTab(view);
                break;
        }
    }

    /**
     * Moves the highlight to level 0, then stores and applies the level-0 presets for all five
     * values. Last, it sets the slider shown for the current tab to 0; when the auto tab is
     * selected, no slider is moved.
     */
    private void resetBeauty() {
        selectedLevelText.setSelected(false);
        selectedLevelText.setTextColor(textColor);
        selectedLevelText = zeroText;
        zeroText.setSelected(true);
        zeroText.setTextColor(ResourceUtils.getColor2(R.color.white));
        BeautySPData.setBeautyLev(0);
        applyLevel(0);

        // The shared bar serves three tabs and the tone bar one, so only the bar visible for the
        // current tab is reset.
        if (selectedTab == eyeTab || selectedTab == smoothTab || selectedTab == faceTab) {
            intensitySeekBar.setProgress(0.0F);
        } else if (selectedTab == whiteTab) {
            redSeekBar.setProgress(0.0F);
        }

        Analytics.getInstance().logEvent(context, "st_beau_reset");
    }

    /**
     * viewId is the level number 0 to 5, not a view id, and v is the clicked label. Tapping the
     * label that is already highlighted returns early, so no preset is reapplied and no event is
     * logged.
     */
    private void selectLevel(int viewId, View v) {
        if (selectedLevelText == v) {
            return;
        }
        selectedLevelText.setSelected(false);
        selectedLevelText.setTextColor(textColor);
        switch (viewId) {
            case 0:
                selectedLevelText = zeroText;
                zeroText.setSelected(true);
                zeroText.setTextColor(ResourceUtils.getColor2(R.color.white));
                break;
            case 1:
                selectedLevelText = oneText;
                oneText.setSelected(true);
                oneText.setTextColor(ResourceUtils.getColor2(R.color.white));
                break;
            case 2:
                selectedLevelText = twoText;
                twoText.setSelected(true);
                twoText.setTextColor(ResourceUtils.getColor2(R.color.white));
                break;
            case 3:
                selectedLevelText = threeText;
                threeText.setSelected(true);
                threeText.setTextColor(ResourceUtils.getColor2(R.color.white));
                break;
            case 4:
                selectedLevelText = fourText;
                fourText.setSelected(true);
                fourText.setTextColor(ResourceUtils.getColor2(R.color.white));
                break;
            case 5:
                selectedLevelText = fiveText;
                fiveText.setSelected(true);
                fiveText.setTextColor(ResourceUtils.getColor2(R.color.white));
                break;
        }
        // Stores the level, then overwrites all five stored values with that level's presets and
        // pushes them to the preview.
        BeautySPData.setBeautyLev(viewId);
        applyLevel(viewId);
        HashMap<String, String> map = new HashMap<>();
        map.put("st_beau_type", String.valueOf(viewId));
        Analytics.getInstance().logEvent(context, "st_beau_auto_level", map);
    }

    /**
     * Each tab selector follows the same steps: unmark the old tab, mark the new one, show the
     * panel holding its slider, and move the slider to the stored value. selectedTab changes
     * before setProgress, so any change callback the bar fires applies to the new tab. Tapping the
     * current tab does nothing.
     */
    private void selectEyeTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = eyeTab;
            eyeTab.setSelected(true);
            topLayout.setVisibility(VISIBLE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(GONE);
            int eyeValue = BeautySPData.getEyeValue();
            intensitySeekBar.setProgress(eyeValue);
            Analytics.getInstance().logEvent(context, "st_beau_enlarge");
        }
    }

    private void selectSmoothTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = smoothTab;
            smoothTab.setSelected(true);
            topLayout.setVisibility(VISIBLE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(GONE);
            int smoothValue = BeautySPData.getSmoothValue();
            intensitySeekBar.setProgress(smoothValue);
            Analytics.getInstance().logEvent(context, "st_beau_smooth");
        }
    }

    private void selectFaceTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = faceTab;
            faceTab.setSelected(true);
            topLayout.setVisibility(VISIBLE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(GONE);
            int faceValue = BeautySPData.getFaceValue();
            intensitySeekBar.setProgress(faceValue);
            Analytics.getInstance().logEvent(context, "st_beau_slim");
        }
    }

    /**
     * Stored whitening and rosiness are both non-negative, and the slider shows whitening as a
     * negative position. A stored white of 40 gives position -40. With white 0 and ruddy 25, the
     * position is 25. A positive white value wins over any ruddy value.
     */
    private void selectWhiteTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = whiteTab;
            whiteTab.setSelected(true);
            topLayout.setVisibility(GONE);
            redTopLayout.setVisibility(VISIBLE);
            oneTabLayout.setVisibility(GONE);
            int w = BeautySPData.getWhiteValue();
            if (w > 0) {
                redSeekBar.setProgress(-w);
            } else {
                int i = BeautySPData.getRuddyValue();
                redSeekBar.setProgress(i);
            }
            Analytics.getInstance().logEvent(context, "st_beau_tone");
        }
    }

    /**
     * Shows only the level-label row; neither slider is moved.
     */
    private void selectAutoTab(View v) {
        if (selectedTab != v) {
            selectedTab.setSelected(false);
            selectedTab = autoTab;
            autoTab.setSelected(true);
            topLayout.setVisibility(GONE);
            redTopLayout.setVisibility(GONE);
            oneTabLayout.setVisibility(VISIBLE);
            Analytics.getInstance().logEvent(context, "st_beau_auto");
        }
    }

    /**
     * Shared by both sliders. Each slider is visible only for its own tabs, so the selected tab
     * decides how progress is read. Live changes only update the preview; only the finished value
     * is stored and logged, so storage is not written on every drag step.
     */
    BubbleSeekBar.OnProgressChangedListener progressListener = new BubbleSeekBar.ProgressListenerAdapter() {

        @Override
        public void onProgressChanged(int progress, float progressFloat, int fromUser) {
            applyIntensity(progress);
        }

        @Override
        public void onProgressFinished(int progress, float progressFloat, int fromUser) {
            onIntensityChanged(progress);
        }
    };

    /**
     * Stores the final slider value under the selected tab and logs it. For the tone tab, the sign
     * decides which value is set and the other is zeroed: -30 stores white 30 and ruddy 0, while
     * 30 stores white 0 and ruddy 30. The logged slide value for the tone tab is the absolute
     * value.
     */
    private void onIntensityChanged(int progress) {
        HashMap<String, String> map = new HashMap<>();
        String eventName = "";
        String sliderType = String.valueOf(progress);
        switch (selectedTab.getId()) {
            case R.id.ilyt_derma:
                BeautySPData.setSmoothValue(progress);
                eventName = "st_beau_smooth_slide";
                break;
            case R.id.ilyt_lift_face:
                BeautySPData.setFaceValue(progress);
                eventName = "st_beau_slim_slide";
                break;
            case R.id.ilyt_eye:
                BeautySPData.setEyeValue(progress);
                eventName = "st_beau_enlarge_slide";
                break;
            case R.id.ilyt_white:
                int mV = Math.abs(progress);
                sliderType = String.valueOf(mV);
                if (progress < 0) {
                    BeautySPData.setWhiteValue(mV);
                    BeautySPData.setRuddyValue(0);
                    eventName = "st_beau_tone_white_slide";
                } else if (progress > 0) {
                    BeautySPData.setWhiteValue(0);
                    BeautySPData.setRuddyValue(mV);
                    eventName = "st_beau_tone_rosy_slide";
                } else {
                    BeautySPData.setWhiteValue(0);
                    BeautySPData.setRuddyValue(0);
                }
                break;
        }
        map.put("st_beau_slide_type", sliderType);
        Analytics.getInstance().logEvent(context, eventName, map);
    }

    /**
     * Converts progress to a fraction (55 becomes 0.55) and sends it to the selected tab's
     * parameter on the active target. Nothing is stored here; onIntensityChanged does that when
     * the drag ends.
     */
    private void applyIntensity(int progress) {
        float fv = progress / 100.0f;
        switch (selectedTab.getId()) {
            case R.id.ilyt_derma:
                if (useSenseDisplay) {
                    senseDisplay.setBeautyParam(1, fv);
                } else {
                    senseFilter.setBeautyParam(3, fv);
                }
                break;
            case R.id.ilyt_lift_face:
                if (useSenseDisplay) {
                    senseDisplay.setBeautyParam(4, fv);
                } else {
                    senseFilter.setBeautyParam(6, fv);
                }
                break;
            case R.id.ilyt_eye:
                if (useSenseDisplay) {
                    senseDisplay.setBeautyParam(3, fv);
                } else {
                    senseFilter.setBeautyParam(5, fv);
                }
                break;
            case R.id.ilyt_white:
                // negative values whiten, positive values add rosiness
                int mV = Math.abs(progress);
                // Setting the opposite parameter to 0 keeps only one of whitening and rosiness in
                // effect, which matches what onIntensityChanged stores.
                if (progress < 0) {
                    if (useSenseDisplay) {
                        senseDisplay.setBeautyParam(2, mV / 100f);
                        senseDisplay.setBeautyParam(0, 0f);
                    } else {
                        senseFilter.setBeautyParam(4, mV / 100f);
                        senseFilter.setBeautyParam(1, 0f);
                    }
                } else if (progress > 0) {
                    if (useSenseDisplay) {
                        senseDisplay.setBeautyParam(2, 0f);
                        senseDisplay.setBeautyParam(0, mV / 100f);
                    } else {
                        senseFilter.setBeautyParam(4, 0f);
                        senseFilter.setBeautyParam(1, mV / 100f);
                    }
                } else {
                    if (useSenseDisplay) {
                        senseDisplay.setBeautyParam(2, 0f);
                        senseDisplay.setBeautyParam(0, 0f);
                    } else {
                        senseFilter.setBeautyParam(4, 0f);
                        senseFilter.setBeautyParam(1, 0f);
                    }
                }
                break;
        }
    }

    /**
     * Looks up the five preset values for lev from BeautySPData and stores them, forcing ruddy to
     * 0. It then sends each value divided by 100 to the active target, using the same index
     * mapping as applyIntensity.
     */
    private void applyLevel(int lev) {

        int sv = BeautySPData.getSmoothByLev(lev);
        BeautySPData.setSmoothValue(sv);

        int ev = BeautySPData.getEyeByLev(lev);
        BeautySPData.setEyeValue(ev);

        int bv = BeautySPData.getFaceByLev(lev);
        BeautySPData.setFaceValue(bv);

        int wv = BeautySPData.getWhiteByLev(lev);
        BeautySPData.setWhiteValue(wv);

        BeautySPData.setRuddyValue(0);

        // Whitening gets wv and ruddy gets 0, as stored.
        if (useSenseDisplay) {
            senseDisplay.setBeautyParam(1, sv / 100f);
            senseDisplay.setBeautyParam(3, ev / 100f);
            senseDisplay.setBeautyParam(4, bv / 100f);
            senseDisplay.setBeautyParam(2, wv / 100f);
            senseDisplay.setBeautyParam(0, 0f);
        } else {
            senseFilter.setBeautyParam(3, sv / 100f);
            senseFilter.setBeautyParam(5, ev / 100f);
            senseFilter.setBeautyParam(6, bv / 100f);
            senseFilter.setBeautyParam(4, wv / 100f);
            senseFilter.setBeautyParam(1, 0f);
        }
    }

    /**
     * When lev is 0, this sets white panel backgrounds, the light icon set and fully opaque tracks
     * (alpha 255). Any other value sets the beauty_win_bg background, white text and line, and
     * white tracks at alpha 127. textColor is updated first so the label loop at the end uses the
     * new color.
     */
    public void applyTheme(int lev) {
        themeMode = lev;
        if (lev == 0) {
            textColor = ResourceUtils.getColor2(R.color.beautu_number);
            seekBarLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.white));
            menuLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.white));
            eyeTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_eye_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            smoothTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_smooth_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            faceTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_face_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            whiteTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_white_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            autoTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_onetab_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            lineView.setBackgroundResource(R.color.beauty_line_color);
            whiteLabel.setTextColor(ResourceUtils.getColor2(R.color.beauty_white_color));
            redLabel.setTextColor(ResourceUtils.getColor2(R.color.beauty_white_color));

            intensitySeekBar.setTrackColor(ContextCompat.getColor(context, R.color.beauty_track_color));
            intensitySeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.beauty_track_second_color));
            intensitySeekBar.setTrackAlpha(255);
            // Asks for a redraw so the new track colors and alpha show; postInvalidate can also be
            // called off the UI thread.
            intensitySeekBar.postInvalidate();

            redSeekBar.setTrackColor(ContextCompat.getColor(context, R.color.beauty_track_color));
            redSeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.beauty_track_second_color));
            redSeekBar.setTrackAlpha(255);
            redSeekBar.postInvalidate();
        } else {
            textColor = ResourceUtils.getColor2(R.color.white);
            seekBarLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.beauty_win_bg));
            menuLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.beauty_win_bg));
            eyeTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_eye_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            smoothTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_smooth_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            faceTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_face_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            whiteTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_white_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            autoTab.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_onetab_sel_w), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            lineView.setBackgroundResource(R.color.white);
            whiteLabel.setTextColor(ResourceUtils.getColor2(R.color.white));
            redLabel.setTextColor(ResourceUtils.getColor2(R.color.white));

            intensitySeekBar.setTrackColor(ContextCompat.getColor(context, R.color.white));
            intensitySeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.white));
            intensitySeekBar.setTrackAlpha(127);
            intensitySeekBar.postInvalidate();

            redSeekBar.setTrackColor(ContextCompat.getColor(context, R.color.white));
            redSeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.white));
            redSeekBar.setTrackAlpha(127);
            redSeekBar.postInvalidate();
        }

        // Every label is set to textColor, then the selected one, if any, is repainted white, so
        // the highlight survives a theme switch.
        zeroText.setTextColor(textColor);
        oneText.setTextColor(textColor);
        twoText.setTextColor(textColor);
        threeText.setTextColor(textColor);
        fourText.setTextColor(textColor);
        fiveText.setTextColor(textColor);
        if (selectedLevelText != null) {
            selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
        }
    }
}
