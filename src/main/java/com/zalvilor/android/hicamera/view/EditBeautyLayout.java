/*
 * Runs a beauty-adjustment panel: tapping a feature item, a level number or reset changes which
 * controls are shown and which values are active. Each change is applied live to either a
 * BeautyEffect or a BeautyFilter and stored through BeautySPData. Call bindFilter or bindEffect
 * before the panel takes input; each one reads the stored values, marks the stored level, selects
 * the one-tab item and attaches the shared slider listener. Slider drags reach applySlideEffect
 * for live preview, and release reaches saveSlideValue to persist and log, both routed by the
 * currently selected item. applyTheme recolors everything for theme 0 or for any other theme
 * value.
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
 * The view is its own click listener, so every tappable child is dispatched through the single
 * onClick switch on view id.
 */
public class EditBeautyLayout extends LinearLayout implements View.OnClickListener {

    private LinearLayout beautyLayout;
    private ImageLyt eyeItem;
    private ImageLyt smoothItem;
    private ImageLyt faceItem;
    private ImageLyt whiteItem;
    private ImageLyt oneTabItem;
    private BubbleSeekBar intensitySeekBar;
    private RelativeLayout topLayout;
    private RelativeLayout redTopLayout;
    private BubbleSeekBar redSeekBar;
    private LinearLayout oneTabLayout;
    private TextView zeroText;
    private TextView oneText;
    private TextView twoText;
    private TextView threeText;
    private TextView fourText;
    private TextView fiveText;
    /**
     * The level number currently highlighted. It stays null until initSPDataLevel finds a stored
     * level from 0 to 5, and applyTheme checks for that null.
     */
    private TextView selectedLevelText;
    private View lineView;
    private TextView whiteLabel;
    private TextView redLabel;
    private FrameLayout seekbarLayout;
    private RelativeLayout menuLayout;
    private LinearLayout resetLayout;
    private BeautyFilter beautyFilter;
    private BeautyEffect beautyEffect;
    /**
     * The feature item currently highlighted. It decides which slider section is visible and which
     * parameter a slider move targets. It is first set by bindFilter or bindEffect.
     */
    private ImageLyt selectedItem;
    private Context context;
    /**
     * 0 selects the light palette in applyTheme; any other value selects the alternate palette.
     */
    public int theme;
    /**
     * Color for unselected level numbers. applyTheme reassigns it, and selectLevel and resetBeauty
     * reuse it to un-highlight the previous level.
     */
    private int normalTextColor = ResourceUtils.getColor2(R.color.beautu_number);
    /**
     * When true, slider and level changes go to beautyEffect; otherwise they go to beautyFilter.
     * Only bindEffect sets it, so bindFilter leaves it false.
     */
    private boolean useEffectApi = false;

    public EditBeautyLayout(Context context) {
        this(context, null);
    }

    public EditBeautyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every creation path inflates the layout and wires
     * the listeners.
     */
    public EditBeautyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to this LinearLayout, so
        // view.findViewById searches this panel's own subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.ryt_window_edit_beauty, this);
        beautyLayout = (LinearLayout) view.findViewById(R.id.lyt_beauty);
        eyeItem = (ImageLyt) view.findViewById(R.id.ilyt_eye);
        smoothItem = (ImageLyt) view.findViewById(R.id.ilyt_derma);
        faceItem = (ImageLyt) view.findViewById(R.id.ilyt_lift_face);
        whiteItem = (ImageLyt) view.findViewById(R.id.ilyt_white);
        oneTabItem = (ImageLyt) view.findViewById(R.id.ilyt_beauty_onetab);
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
        seekbarLayout = (FrameLayout) view.findViewById(R.id.lyt_seekbar);
        menuLayout = (RelativeLayout) view.findViewById(R.id.lyt_menu);
        resetLayout = (LinearLayout) view.findViewById(R.id.lyt_reset);

        // Only the items, the six level numbers and the reset row get click listeners. The seek
        // bars are wired later in bindFilter or bindEffect.
        eyeItem.setOnClickListener(this);
        smoothItem.setOnClickListener(this);
        faceItem.setOnClickListener(this);
        whiteItem.setOnClickListener(this);
        oneTabItem.setOnClickListener(this);
        zeroText.setOnClickListener(this);
        oneText.setOnClickListener(this);
        twoText.setOnClickListener(this);
        threeText.setOnClickListener(this);
        fourText.setOnClickListener(this);
        fiveText.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
    }

    /**
     * Binds the filter path: a theme is chosen by the caller, the stored level is marked, and the
     * intensity slider starts at the stored smooth value because the one-tab item begins selected.
     */
    public void bindFilter(BeautyFilter filter, int theme) {
        beautyFilter = filter;
        this.theme = theme;
        // The level must be marked before applyTheme runs, so that applyTheme can paint the
        // selected level white on top of the normal color it sets on all six numbers.
        initSPDataLevel();
        applyTheme(this.theme);

        int progress = BeautySPData.getSmoothValue();
        intensitySeekBar.setProgress(progress);

        // Sets the initial highlight directly instead of through selectOneTab. That method would
        // dereference a still-null selectedItem and log an analytics event.
        oneTabItem.setSelected(true);
        selectedItem = oneTabItem;

        // Both seek bars share one listener, which tells them apart only through selectedItem and
        // not through the bar that fired.
        intensitySeekBar.setOnProgressChangedListener(progressListener);
        redSeekBar.setOnProgressChangedListener(progressListener);
    }

    /**
     * Binds the effect path the same way as bindFilter, except that the theme is always forced to
     * 0 and useEffectApi decides the routing of later changes.
     */
    public void bindEffect(BeautyEffect effect, boolean useEffectApi) {
        beautyEffect = effect;
        this.useEffectApi = useEffectApi;

        theme = 0;
        initSPDataLevel();
        applyTheme(this.theme);

        int progress = BeautySPData.getSmoothValue();
        intensitySeekBar.setProgress(progress);

        oneTabItem.setSelected(true);
        selectedItem = oneTabItem;

        intensitySeekBar.setOnProgressChangedListener(progressListener);
        redSeekBar.setOnProgressChangedListener(progressListener);
    }

    /**
     * Highlights the level number that matches the stored level and remembers it as
     * selectedLevelText. A stored level outside 0 to 5 highlights nothing and leaves
     * selectedLevelText unchanged.
     */
    private void initSPDataLevel() {
        int level = BeautySPData.getBeautyLev();
        switch (level) {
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
            default:
                break;
        }
    }

    /**
     * Pushes every stored slider value into an effect without needing a panel instance. Each
     * stored integer is divided by 100, so a stored smooth value of 40 is sent as 0.4f. The
     * indices match those that applySlideEffect uses on the effect path.
     */
    public static void applyEffectValues(BeautyEffect beautyEffect) {
        // The cast to float comes before the division, so 45 / 100 gives 0.45f and not the integer
        // 0.
        float value = (float) BeautySPData.getSmoothValue() / 100;
        beautyEffect.setBeautyParam(1, value);

        value = (float) BeautySPData.getEyeValue() / 100;
        beautyEffect.setBeautyParam(3, value);

        value = (float) BeautySPData.getFaceValue() / 100;
        beautyEffect.setBeautyParam(4, value);

        value = (float) BeautySPData.getWhiteValue() / 100;
        beautyEffect.setBeautyParam(2, value);

        value = (float) BeautySPData.getRuddyValue() / 100;
        beautyEffect.setBeautyParam(0, value);
    }

    /**
     * Filter counterpart of applyEffectValues. It writes the five stored values to the filter
     * indices that applySlideEffect uses on the filter path, then clears index 7, which no slider
     * in this panel touches.
     */
    public static void applyFilterValues(BeautyFilter filter) {
        float value = (float) BeautySPData.getSmoothValue() / 100;
        filter.setBeautyParam(3, value);

        value = (float) BeautySPData.getEyeValue() / 100;
        filter.setBeautyParam(5, value);

        value = (float) BeautySPData.getFaceValue() / 100;
        filter.setBeautyParam(6, value);

        value = (float) BeautySPData.getWhiteValue() / 100;
        filter.setBeautyParam(4, value);

        value = (float) BeautySPData.getRuddyValue() / 100;
        filter.setBeautyParam(1, value);

        value = 0f;
        filter.setBeautyParam(7, value);
    }

    @Override
    public void onClick(View v) {
        // Level numbers pass their own level and view so that selectLevel can skip a tap on the
        // level already selected. Item taps pass the view for the same check against selectedItem.
        switch (v.getId()) {
            case R.id.tv_zero:
                selectLevel(0, v);
                break;
            case R.id.tv_one:
                selectLevel(1, v);
                break;
            case R.id.tv_two:
                selectLevel(2, v);
                break;
            case R.id.tv_three:
                selectLevel(3, v);
                break;
            case R.id.tv_four:
                selectLevel(4, v);
                break;
            case R.id.tv_five:
                selectLevel(5, v);
                break;
            case R.id.ilyt_derma:
                selectSmooth(v);
                break;
            case R.id.ilyt_eye:
                selectEye(v);
                break;
            case R.id.ilyt_white:
                selectWhite(v);
                break;
            case R.id.ilyt_lift_face:
                selectFace(v);
                break;
            case R.id.ilyt_beauty_onetab:
                selectOneTab(v);
                break;
            case R.id.lyt_reset:
                resetBeauty();
                break;
        }
    }

    /**
     * Moves the highlight to level 0, stores level 0, and loads level 0's preset values into
     * storage and the active renderer through applyLevelValues. Then it zeroes the visible slider.
     */
    private void resetBeauty() {
        selectedLevelText.setSelected(false);
        selectedLevelText.setTextColor(normalTextColor);
        selectedLevelText = zeroText;
        selectedLevelText.setSelected(true);
        selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));

        BeautySPData.setBeautyLev(0);
        // applyLevelValues overwrites the smooth, eye, face and white stored values and clears
        // ruddy, so the slider reset below only has to match the display.
        applyLevelValues(0);

        // Only the slider that is currently on screen is reset. The intensity bar serves eye,
        // smooth and face, and the red bar serves the white item. With the one-tab item selected,
        // no slider is visible and none is touched.
        if (selectedItem == eyeItem || selectedItem == smoothItem || selectedItem == faceItem) {
            intensitySeekBar.setProgress(0);
        } else if (selectedItem == whiteItem) {
            redSeekBar.setProgress(0);
        }

        Analytics.getInstance().logEvent(context, "st_edit_beau_reset");
    }

    /**
     * Switches the highlighted level number, stores the level and applies its preset values.
     * Tapping the level that is already highlighted does nothing and logs nothing.
     */
    private void selectLevel(int level, View v) {
        if (selectedLevelText != v) {
            selectedLevelText.setSelected(false);
            selectedLevelText.setTextColor(normalTextColor);
            switch (level) {
                case 0:
                    selectedLevelText = zeroText;
                    selectedLevelText.setSelected(true);
                    selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
                    break;
                case 1:
                    selectedLevelText = oneText;
                    selectedLevelText.setSelected(true);
                    selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
                    break;
                case 2:
                    selectedLevelText = twoText;
                    selectedLevelText.setSelected(true);
                    selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
                    break;
                case 3:
                    selectedLevelText = threeText;
                    selectedLevelText.setSelected(true);
                    selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
                    break;
                case 4:
                    selectedLevelText = fourText;
                    selectedLevelText.setSelected(true);
                    selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
                    break;
                case 5:
                    selectedLevelText = fiveText;
                    selectedLevelText.setSelected(true);
                    selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
                    break;
                default:
                    break;
            }

            // The level is stored only after the highlight has moved, and applyLevelValues then
            // replaces all four per-feature stored values with the preset for this level.
            BeautySPData.setBeautyLev(level);
            applyLevelValues(level);

            HashMap<String, String> labelMap = new HashMap<String, String>();
            // The chosen level is sent as its decimal string, so level 3 is logged with
            // st_beau_type "3".
            labelMap.put("st_beau_type", String.valueOf(level));
            Analytics.getInstance().logEvent(context, "st_edit_beau_auto_level", labelMap);
        }
    }

    /**
     * Switches to the eye item, shows the intensity-slider section, hides the tone and level
     * sections, and moves the slider to the stored eye value. selectSmooth and selectFace follow
     * the same pattern with their own stored value and event.
     */
    private void selectEye(View v) {
        if (selectedItem != v) {
            selectedItem.setSelected(false);
            selectedItem = eyeItem;
            selectedItem.setSelected(true);
            topLayout.setVisibility(View.VISIBLE);
            redTopLayout.setVisibility(View.GONE);
            oneTabLayout.setVisibility(View.GONE);

            int progress = BeautySPData.getEyeValue();
            // Setting the progress here may fire the shared listener, which then applies the value
            // under the newly selected item; that is why selectedItem is updated first.
            intensitySeekBar.setProgress(progress);

            Analytics.getInstance().logEvent(context, "st_edit_beau_enlarge");
        }
    }

    private void selectSmooth(View v) {
        if (selectedItem != v) {
            selectedItem.setSelected(false);
            selectedItem = smoothItem;
            selectedItem.setSelected(true);
            topLayout.setVisibility(View.VISIBLE);
            redTopLayout.setVisibility(View.GONE);
            oneTabLayout.setVisibility(View.GONE);

            int progress = BeautySPData.getSmoothValue();
            intensitySeekBar.setProgress(progress);

            Analytics.getInstance().logEvent(context, "st_edit_beau_smooth");
        }
    }

    private void selectFace(View v) {
        if (selectedItem != v) {
            selectedItem.setSelected(false);
            selectedItem = faceItem;
            selectedItem.setSelected(true);
            topLayout.setVisibility(View.VISIBLE);
            redTopLayout.setVisibility(View.GONE);
            oneTabLayout.setVisibility(View.GONE);

            int progress = BeautySPData.getFaceValue();
            intensitySeekBar.setProgress(progress);

            Analytics.getInstance().logEvent(context, "st_edit_beau_slim");
        }
    }

    /**
     * Shows the two-way tone slider. A stored white value is shown as its negative and a stored
     * ruddy value as a positive position, so white 25 places the bar at -25.
     */
    private void selectWhite(View v) {
        if (selectedItem != v) {
            selectedItem.setSelected(false);
            selectedItem = whiteItem;
            selectedItem.setSelected(true);
            topLayout.setVisibility(View.GONE);
            redTopLayout.setVisibility(View.VISIBLE);
            oneTabLayout.setVisibility(View.GONE);

            int progress = BeautySPData.getWhiteValue();
            // Only one of white and ruddy is nonzero at a time, because every save path zeroes the
            // other. White is checked first; with white 0 and ruddy 10 the bar is set to 10, and
            // with both 0 it is set to 0.
            if (progress > 0) {
                redSeekBar.setProgress(-progress);
            } else {
                progress = BeautySPData.getRuddyValue();
                redSeekBar.setProgress(progress);
            }

            Analytics.getInstance().logEvent(context, "st_edit_beau_tone");
        }
    }

    /**
     * Shows the level-number row and hides both slider sections. No value is applied, because
     * levels take effect only when a number is tapped.
     */
    private void selectOneTab(View v) {
        if (selectedItem != v) {
            selectedItem.setSelected(false);
            selectedItem = oneTabItem;
            selectedItem.setSelected(true);
            topLayout.setVisibility(View.GONE);
            redTopLayout.setVisibility(View.GONE);
            oneTabLayout.setVisibility(View.VISIBLE);

            Analytics.getInstance().logEvent(context, "st_edit_beau_auto");
        }
    }

    /**
     * Separates preview from storage: every intermediate position is rendered, but a value is
     * written to BeautySPData only when the drag ends.
     */
    BubbleSeekBar.OnProgressChangedListener progressListener = new BubbleSeekBar.ProgressListenerAdapter() {
        @Override
        public void onProgressChanged(int progress, float progressFloat, int maxProgress) {
            applySlideEffect(progress);
        }

        @Override
        public void onProgressFinished(int progress, float progressFloat, int maxProgress) {
            saveSlideValue(progress);
        }
    };

    /*
     * 肤色滑动条：美白不为0时，progress为负值，等于-美白值
     * 红润不为0时，progress为正值，等于红润值
     * 只有progress为正值时，是对应红润
     */

    // 保存progress并上报统计
    private void saveSlideValue(int progress) {
        // Stores the released slider value under the selected item and logs it. The white item
        // splits the signed tone position into the white and ruddy stored values, so -30 stores
        // white 30 and ruddy 0.
        HashMap<String, String> labelMap = new HashMap<String, String>();

        // Stays empty when the one-tab item is selected or when the tone bar is released at 0; in
        // those cases the event is logged with an empty name.
        String name = "";
        String slide = String.valueOf(progress);
        switch (selectedItem.getId()) {
            case R.id.ilyt_derma:
                BeautySPData.setSmoothValue(progress);

                name = "st_edit_beau_smooth_slide";
                break;
            case R.id.ilyt_lift_face:
                BeautySPData.setFaceValue(progress);

                name = "st_edit_beau_slim_slide";
                break;
            case R.id.ilyt_eye:
                BeautySPData.setEyeValue(progress);

                name = "st_edit_beau_enlarge_slide";
                break;
            case R.id.ilyt_white:
                // The logged slide value is the magnitude, so positions -30 and 30 both log "30";
                // the event name tells white from ruddy.
                int absProgress = Math.abs(progress);
                slide = String.valueOf(absProgress);
                if (progress < 0) {
                    BeautySPData.setWhiteValue(absProgress);
                    BeautySPData.setRuddyValue(0);

                    name = "st_edit_beau_white_slide";
                } else if (progress > 0) {
                    BeautySPData.setWhiteValue(0);
                    BeautySPData.setRuddyValue(absProgress);

                    name = "st_edit_beau_rosy_slide";
                } else {
                    BeautySPData.setWhiteValue(0);
                    BeautySPData.setRuddyValue(0);
                }
                break;
        }

        labelMap.put("st_beau_slide_type", slide);
        Analytics.getInstance().logEvent(context, name, labelMap);
    }

    // 实时显示效果
    private void applySlideEffect(int progress) {
        // Sends the live slider position to the active renderer, scaled by 1/100, with progress 60
        // giving 0.6f. For the white item the sign chooses white or ruddy, and the opposite
        // parameter is zeroed so that only one tone applies.
        float value = 0;
        switch (selectedItem.getId()) {
            case R.id.ilyt_derma:
                value = (float) progress / 100;

                if (useEffectApi) {
                    beautyEffect.setBeautyParam(1, value);
                } else {
                    beautyFilter.setBeautyParam(3, value);
                }

                break;
            case R.id.ilyt_lift_face:
                value = (float) progress / 100;

                if (useEffectApi) {
                    beautyEffect.setBeautyParam(4, value);
                } else {
                    beautyFilter.setBeautyParam(6, value);
                }
                break;
            case R.id.ilyt_eye:
                value = (float) progress / 100;
                if (useEffectApi) {
                    beautyEffect.setBeautyParam(3, value);
                } else {
                    beautyFilter.setBeautyParam(5, value);
                }
                break;
            case R.id.ilyt_white:
                // Only the magnitude is scaled; the sign is used below to pick which of the two
                // tone parameters receives it.
                int absProgress = Math.abs(progress);
                value = (float) absProgress / 100;

                if (progress < 0) {
                    // 白皙
                    if (useEffectApi) {
                        beautyEffect.setBeautyParam(2, value);
                        beautyEffect.setBeautyParam(0, 0);
                    } else {
                        beautyFilter.setBeautyParam(4, value);
                        beautyFilter.setBeautyParam(1, 0);
                    }
                } else if (progress > 0) {
                    // 红润
                    if (useEffectApi) {
                        beautyEffect.setBeautyParam(2, 0);
                        beautyEffect.setBeautyParam(0, value);
                    } else {
                        beautyFilter.setBeautyParam(4, 0);
                        beautyFilter.setBeautyParam(1, value);
                    }
                } else {
                    if (useEffectApi) {
                        beautyEffect.setBeautyParam(2, 0);
                        beautyEffect.setBeautyParam(0, 0);
                    } else {
                        beautyFilter.setBeautyParam(4, 0);
                        beautyFilter.setBeautyParam(1, 0);
                    }
                }
                break;
        }
    }

    // 设置、点击某个等级时立即显示效果
    private void applyLevelValues(int level) {
        // Reads the preset values for the given level, stores them as the current per-feature
        // values, and applies each one to the active renderer. Later slider selections therefore
        // start from that level's numbers.
        float value = 0;
        int progress = BeautySPData.getSmoothByLev(level);
        BeautySPData.setSmoothValue(progress);
        value = (float) progress / 100;
        if (useEffectApi) {
            beautyEffect.setBeautyParam(1, value);
        } else {
            beautyFilter.setBeautyParam(3, value);
        }

        progress = BeautySPData.getEyeByLev(level);
        BeautySPData.setEyeValue(progress);
        value = (float) progress / 100;
        if (useEffectApi) {
            beautyEffect.setBeautyParam(3, value);
        } else {
            beautyFilter.setBeautyParam(5, value);
        }

        progress = BeautySPData.getFaceByLev(level);
        BeautySPData.setFaceValue(progress);
        value = (float) progress / 100;
        if (useEffectApi) {
            beautyEffect.setBeautyParam(4, value);
        } else {
            beautyFilter.setBeautyParam(6, value);
        }

        // Level presets carry a white value only: ruddy is both stored as 0 and sent as 0, so the
        // tone slider opens on the white side afterwards.
        progress = BeautySPData.getWhiteByLev(level);
        BeautySPData.setWhiteValue(progress);
        value = (float) progress / 100;
        BeautySPData.setRuddyValue(0);
        if (useEffectApi) {
            beautyEffect.setBeautyParam(2, value);
            beautyEffect.setBeautyParam(0, 0);
        } else {
            beautyFilter.setBeautyParam(4, value);
            beautyFilter.setBeautyParam(1, 0);
        }
    }

    /**
     * Repaints the panel for theme 0 or for any other value. It sets backgrounds, item icons and
     * text color lists, labels and both seek-bar tracks, then recolors the level numbers.
     */
    public void applyTheme(int theme) {
        this.theme = theme;
        if (theme == 0) {
            normalTextColor = ResourceUtils.getColor2(R.color.beautu_number);
            seekbarLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.white));
            menuLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.white));
            eyeItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_eye_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            smoothItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_smooth_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            faceItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_face_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            whiteItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_white_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            oneTabItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_onetab_sel), context.getResources().getColorStateList(R.color.beauty_eye_text));
            lineView.setBackgroundResource(R.color.beauty_line_color);
            whiteLabel.setTextColor(ResourceUtils.getColor2(R.color.beauty_white_color));
            redLabel.setTextColor(ResourceUtils.getColor2(R.color.beauty_white_color));
            intensitySeekBar.setTrackColor(ContextCompat.getColor(context, R.color.beauty_track_color));
            intensitySeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.beauty_track_second_color));
            // Full track alpha on theme 0; the alternate theme uses 127, about half opacity, over
            // white tracks.
            intensitySeekBar.setTrackAlpha(255);
            // The track setters alone do not redraw the bar, so an invalidate is posted to show
            // the new colors.
            intensitySeekBar.postInvalidate();

            redSeekBar.setTrackColor(ContextCompat.getColor(context, R.color.beauty_track_color));
            redSeekBar.setSecondTrackColor(ContextCompat.getColor(context, R.color.beauty_track_second_color));
            redSeekBar.setTrackAlpha(255);
            redSeekBar.postInvalidate();

        } else {
            normalTextColor = ResourceUtils.getColor2(R.color.white);
            seekbarLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.beauty_win_bg));
            menuLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.beauty_win_bg));
            eyeItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_eye_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            smoothItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_smooth_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            faceItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_face_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            whiteItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_white_w_sel), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
            oneTabItem.setIconAndTextColor(context.getResources().getDrawable(R.drawable.beauty_onetab_sel_w), context.getResources().getColorStateList(R.color.beauty_eye_w_text));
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

        // All six numbers get the theme's normal color first; the selected one is then painted
        // white so that it stands out in either theme.
        zeroText.setTextColor(normalTextColor);
        oneText.setTextColor(normalTextColor);
        twoText.setTextColor(normalTextColor);
        threeText.setTextColor(normalTextColor);
        fourText.setTextColor(normalTextColor);
        fiveText.setTextColor(normalTextColor);
        // selectedLevelText can still be null when no stored level from 0 to 5 has been marked,
        // and then no number is painted white.
        if (selectedLevelText != null) {
            selectedLevelText.setTextColor(ResourceUtils.getColor2(R.color.white));
        }
    }

}
