/*
 * Builds a strip of icon buttons that toggle camera options (flash, timed capture interval,
 * exposure, vignette, touch) and open the settings screen. Option state is kept either in fields
 * or in the buttons' own selected flags. Each click goes through onClick to a private handler,
 * which flips that state and swaps the icon; most handlers also log an analytics event and then
 * notify the registered AdjustListener, if there is one. The host must call setCameraLoader before
 * refreshFlashState, because that method reads the open camera's supported flash modes to decide
 * whether the flash button is shown at all. refreshFlashState and refreshIntervalIcon redraw icons
 * from stored state without calling the listener.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilor.android.cameralib.CameraApi;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.SettingActivity;

import java.util.HashMap;
import java.util.List;

public class CameraAdjustBar extends LinearLayout implements View.OnClickListener {
    private AdjustListener listener;

    private ImageLyt flashButton;
    private ImageLyt intervalButton;
    private ImageLyt exposureButton;
    private ImageLyt vignetteButton;
    private ImageLyt touchButton;
    private ImageLyt settingButton;

    private int type;

    private float previewRatio = 0.75f;

    private CameraApi cameraLoader;

    /**
     * Only FLASH_OFF and FLASH_ON are ever stored here. toggleFlash flips it, and
     * refreshFlashState redraws the flash icon from it.
     */
    private int flashMode = FLASH_OFF;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;

    /**
     * The interval values are durations in milliseconds, and they also serve as the case labels of
     * the interval cycle.
     */
    public static final int INTERVAL_NONE = 0;
    public static final int INTERVAL_THREE_SECONDS = 3000;
    public static final int INTERVAL_FIVE_SECONDS = 5000;

    private boolean filterRatio;
    private Context context;
    private static final String ZERO_INTERVAL = "0";


    /**
     * Must hold one of the three INTERVAL_ constants. Any other value matches no case in
     * cycleContinuousInterval or refreshIntervalIcon, so the interval could never change again.
     */
    private int continuousInterval = INTERVAL_NONE;
    private boolean touchEnabled = false;
    /**
     * Only refreshFlashState writes this field. Until it runs, the field stays false, so
     * showFlashIfTorch hides the flash button.
     */
    private boolean torchSupported = false;


    public CameraAdjustBar(Context context) {
        this(context, null);
    }

    public CameraAdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this bar. The casts
        // below require those ids to be ImageLyt views in the layout.
        View rootView = inflater.inflate(R.layout.lyt_adjust_bar_new, this);

        flashButton = (ImageLyt) rootView.findViewById(R.id.iv_flash);
        intervalButton = (ImageLyt) rootView.findViewById(R.id.iv_continuous_interval);
        exposureButton = (ImageLyt) rootView.findViewById(R.id.iv_range);
        vignetteButton = (ImageLyt) rootView.findViewById(R.id.iv_vignette);
        touchButton = (ImageLyt) rootView.findViewById(R.id.iv_touch);
        settingButton = (ImageLyt) rootView.findViewById(R.id.iv_setting);

        flashButton.setOnClickListener(this);
        intervalButton.setOnClickListener(this);
        exposureButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        // Flash starts off, and the off state uses the drawable named icon_flash_open_selected,
        // the same one toggleFlash and refreshFlashState set for FLASH_OFF.
        flashButton.setIconAndTextColor(context.getResources().getDrawable(R.drawable.icon_flash_open_selected),
                context.getResources().getColorStateList(R.color.camera_adjust_text));
        intervalButton.setIconAndTextColor(context.getResources().getDrawable(R.drawable.icon_continuous_interval_default),
                context.getResources().getColorStateList(R.color.camera_adjust_text));
        exposureButton.setIconAndTextColor(context.getResources().getDrawable(R.drawable.icon_exposure),
                context.getResources().getColorStateList(R.color.camera_adjust_text));
        vignetteButton.setIconAndTextColor(context.getResources().getDrawable(R.drawable.icon_vignette),
                context.getResources().getColorStateList(R.color.camera_adjust_text));
        touchButton.setIconAndTextColor(context.getResources().getDrawable(R.drawable.camera_touch_default),
                context.getResources().getColorStateList(R.color.camera_adjust_text));
        settingButton.setIconAndTextColor(context.getResources().getDrawable(R.drawable.icon_setting_sel),
                context.getResources().getColorStateList(R.color.camera_adjust_text));
        // Hidden at construction and never shown again in this class, although setViewEnabled
        // still changes whether it is clickable.
        vignetteButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.iv_flash:
                toggleFlash();
                break;
            case R.id.iv_continuous_interval:
                cycleContinuousInterval();
                break;
            case R.id.iv_range:
                toggleExposure();
                break;
            case R.id.iv_vignette:
                toggleVignette();
                break;
            case R.id.iv_touch:
                toggleTouch();
                break;
            case R.id.iv_setting:
                openSettings();
                break;
            default:
                break;
        }
    }

    /**
     * The mode is flipped before the listener is called, so the listener receives the new value;
     * for example, a click while off passes FLASH_ON (1).
     */
    private void toggleFlash() {
        if (flashMode == FLASH_OFF) {
            flashButton.setImageResource(R.drawable.icon_flash_open_default);
            flashMode = FLASH_ON;
            flashButton.setSelected(true);
            Analytics.getInstance().logEvent(context, "st_bar_flash");
        } else {
            flashMode = FLASH_OFF;
            flashButton.setImageResource(R.drawable.icon_flash_open_selected);
            flashButton.setSelected(false);
            Analytics.getInstance().logEvent(context, "st_bar_closeflash");
        }

        if (listener != null) {
            listener.onFlashModeChanged(flashMode);
        }
    }

    private void toggleTouch() {
        if (touchEnabled) {
            touchEnabled = false;
            touchButton.setImageResource(R.drawable.camera_touch_default);
            touchButton.setSelected(false);
            Analytics.getInstance().logEvent(context, "st_bar_closetouch");
        } else {
            touchEnabled = true;
            touchButton.setImageResource(R.drawable.camera_touch_select);
            touchButton.setSelected(true);
            Analytics.getInstance().logEvent(context, "st_bar_touch");
        }
        if (listener != null) {
            listener.onTouchChanged(touchEnabled);
        }
    }

    private void toggleExposure() {
        // Exposure has no field of its own; its on/off state is only the button's selected flag,
        // which the listener reads after it has been flipped.
        if (exposureButton.isSelected()) {
            exposureButton.setSelected(false);
            Analytics.getInstance().logEvent(context, "st_bar_exposure_close");
        } else {
            exposureButton.setSelected(true);
            Analytics.getInstance().logEvent(context, "st_bar_exposure");
        }

        if (listener != null) {
            listener.onExposureChanged(exposureButton.isSelected());
        }

    }

    /**
     * Clears the exposure flag without logging and without notifying the listener, so the caller
     * must undo any exposure effect itself.
     */
    public void resetExposure() {
        exposureButton.setSelected(false);
    }

    /**
     * Unlike the other toggles, this one logs no analytics event.
     */
    private void toggleVignette() {
        if (vignetteButton.isSelected()) {
            vignetteButton.setSelected(false);
        } else {
            vignetteButton.setSelected(true);
        }
        if (listener != null) {
            listener.onVignetteChanged(vignetteButton.isSelected());
        }
    }

    /**
     * Launches SettingActivity from the context the bar was built with; the listener is not told.
     */
    private void openSettings() {
        context.startActivity(new Intent(context, SettingActivity.class));
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns early, leaving torchSupported unchanged, when no camera is open. A RuntimeException
     * from getParameters leaves supportList null, which counts as no torch support. The icon is
     * redrawn from flashMode only when torch is supported, and the method ends by showing the
     * button only in that case.
     */
    public void refreshFlashState() {
        List<String> supportList = null;
        if (cameraLoader.getCamera() == null) {
            return;
        }
        try {
            Camera.Parameters localParameters = cameraLoader.getCamera().getParameters();
            if (localParameters != null) {
                supportList = localParameters.getSupportedFlashModes();
            }
        } catch (RuntimeException e) {
        }
        if (supportList != null && supportList.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            torchSupported = true;
        } else {
            torchSupported = false;
        }
        if (supportList != null && supportList.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            if (flashMode == FLASH_OFF) {
                flashButton.setImageResource(R.drawable.icon_flash_open_selected);
                flashButton.setSelected(false);
            } else if (flashMode == FLASH_ON) {
                flashButton.setImageResource(R.drawable.icon_flash_open_default);
                flashButton.setSelected(true);
            }
        }
        if (supportList != null) {
            supportList.clear();
        }
        showFlashIfTorch(true);
    }

    /**
     * Steps the interval through 0 → 3000 → 5000 → 0. The "interval" entry sent to the listener
     * depends on the state before the click: "0" from none, "2" from three seconds, "5" from five
     * seconds. For example, a click while at 3000 sends {"interval":"2"}, sets the five-second
     * icon and stores 5000.
     */
    public void cycleContinuousInterval() {
        HashMap<String, String> param = new HashMap<String, String>();
        Bundle bundle = new Bundle();
        String interval = ZERO_INTERVAL;
        switch (continuousInterval) {
            case INTERVAL_NONE:
                param.put("interval", "0");
                bundle.putString("interval", "0");
                interval = ZERO_INTERVAL;
                continuousInterval = INTERVAL_THREE_SECONDS;
                intervalButton.setImageResource(R.drawable.icon_continuous_interval2_selected);
                intervalButton.setSelected(true);
                Analytics.getInstance().logEvent(context, "st_bar_time_three");
                break;

            case INTERVAL_THREE_SECONDS:
                param.put("interval", "2");

                bundle.putString("interval", "2");
                interval = "2";
                intervalButton.setImageResource(R.drawable.icon_continuous_interval5_selected);
                continuousInterval = INTERVAL_FIVE_SECONDS;
                intervalButton.setSelected(true);
                Analytics.getInstance().logEvent(context, "st_bar_time_five");
                break;

            case INTERVAL_FIVE_SECONDS:
                param.put("interval", "5");
                interval = "5";
                bundle.putString("interval", "5");
                intervalButton.setImageResource(R.drawable.icon_continuous_interval_default);
                continuousInterval = INTERVAL_NONE;
                intervalButton.setSelected(false);
                Analytics.getInstance().logEvent(context, "st_bar_time_close");
                break;
            default:
                break;


        }
        // If continuousInterval held a value outside the three constants, the listener would still
        // be called, but with an empty map and no state change.
        if (listener != null) {
            listener.onIntervalChanged(param);
        }
    }

    /**
     * Redraws the interval icon to match continuousInterval, with no listener call or analytics
     * event. The icon choice mirrors the states that cycleContinuousInterval produces.
     */
    public void refreshIntervalIcon() {
        switch (continuousInterval) {
            case INTERVAL_NONE:
                intervalButton.setImageResource(R.drawable.icon_continuous_interval_default);
                intervalButton.setSelected(false);
                break;

            case INTERVAL_THREE_SECONDS:
                intervalButton.setImageResource(R.drawable.icon_continuous_interval2_selected);
                intervalButton.setSelected(true);
                break;

            case INTERVAL_FIVE_SECONDS:
                intervalButton.setImageResource(R.drawable.icon_continuous_interval5_selected);
                intervalButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    public void setFilterRatio(boolean filterRatio) {
        this.filterRatio = filterRatio;
    }

    public void setCameraLoader(CameraApi cameraLoader) {
        this.cameraLoader = cameraLoader;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public int getContinuousInterval() {
        return continuousInterval;
    }

    /**
     * Only clickability changes; the buttons keep their look and their selected state.
     */
    public void setViewEnabled(boolean enabled) {
        flashButton.setClickable(enabled);
        intervalButton.setClickable(enabled);
        exposureButton.setClickable(enabled);
        touchButton.setClickable(enabled);
        vignetteButton.setClickable(enabled);
        settingButton.setClickable(enabled);
    }

    public void setSettingEnabled(boolean enabled) {
        settingButton.setClickable(enabled);
    }

    public boolean isFlashOn() {
        return flashMode == FLASH_ON;
    }

    /**
     * The button becomes visible only when both the torch is supported and show is true; for
     * example, torchSupported false with show true gives GONE.
     */
    public void showFlashIfTorch(boolean show) {
        if (torchSupported && show) {
            flashButton.setVisibility(VISIBLE);
        } else {
            flashButton.setVisibility(GONE);
        }
    }

    /**
     * Ignores torchSupported. A later refreshFlashState call can hide the button again.
     */
    public void setFlashVisible(boolean visible) {
        if (visible) {
            flashButton.setVisibility(VISIBLE);
        } else {
            flashButton.setVisibility(GONE);
        }
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks come from the click handlers, after this bar has already updated its own state and
     * icon. onIntervalChanged receives a map whose only key is "interval".
     */
    public interface AdjustListener {
        void onFlashModeChanged(int flashMode);

        void onIntervalChanged(HashMap<String, String> param);

        void onExposureChanged(boolean on);

        void onVignetteChanged(boolean on);

        void onTouchChanged(boolean on);
    }

}
