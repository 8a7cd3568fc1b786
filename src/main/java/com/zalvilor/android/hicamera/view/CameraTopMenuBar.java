/*
 * Builds a top bar of image buttons (home, camera menu, adjust, switch camera, plus a menu icon
 * with no click handler) and forwards their clicks to a TopMenuListener. The back flag, set
 * through setBack, decides whether the home button opens a web page itself or hands the click to
 * the listener; it also picks the home icon. applyMode and setCameraType repaint icons to match
 * the aspect ratio and mode; they only change images and never call the listener.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.BeautySPData;
import com.zalvilor.android.hicamera.stats.FacebookHelper;
import com.zalvilor.android.hicamera.web.WebActivity;

public class CameraTopMenuBar extends LinearLayout implements View.OnClickListener{
    private ImageView homeButton;
    private ImageView cameraMenuButton;
    private ImageView adjustButton;
    private ImageView switchCameraButton;
    private ImageView showMenuButton;

    private TopMenuListener clickListener;
    private Context context;

    /**
     * Stored only. Of all possible values, only CAMERA_TYPE_3TO4 changes any icons in
     * setCameraType.
     */
    private int cameraType;
    public static final int CAMERA_TYPE_3TO4 = 1;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_HOLO = 1;
    public static final int ICON_RESOURCE_MIN = 2;


    /**
     * mode and ratio record the arguments of the last applyMode call; before any call they are
     * MODE_NORMAL and 0.75.
     */
    private int mode = MODE_NORMAL;
    private float ratio = 0.75f;
    /**
     * False by default, so the home button opens the web page until setBack(true) is called.
     */
    private boolean back;

    public CameraTopMenuBar(Context context) {
        this(context, null);
    }

    public CameraTopMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lyt_topmenu_bar, this);
        homeButton = (ImageView) rootView.findViewById(R.id.iv_home);
        cameraMenuButton = (ImageView) rootView.findViewById(R.id.iv_camera_menu);
        adjustButton = (ImageView) rootView.findViewById(R.id.iv_adjust_menu);
        switchCameraButton = (ImageView) rootView.findViewById(R.id.img_switch_camera);
        // Looked up on this instead of rootView; these are the same view because the layout was
        // inflated into this bar. No click listener is attached to it.
        showMenuButton = (ImageView)findViewById(R.id.iv_show_menu);

        homeButton.setOnClickListener(this);
        cameraMenuButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);


        rootView.setBackgroundResource(R.color.white);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                // With back unset, home is handled here by opening the web page; with back set,
                // only the listener acts, and nothing happens if no listener is registered.
                if (!back) {
                    openHome();
                } else {
                    if (clickListener != null) {
                        clickListener.onHomeClick();
                    }
                }
                break;
            case R.id.iv_camera_menu:
                // The camera menu, adjust and switch-camera clicks are only forwarded, so they do
                // nothing while no listener is registered.
                onCameraMenu();
                if (clickListener != null) {
                    clickListener.onCameraMenuClick();
                }
                break;
            case R.id.iv_adjust_menu:
                if (clickListener != null) {
                    clickListener.onAdjustClick();
                }
                break;
            case R.id.img_switch_camera:
                if (clickListener != null) {
                    clickListener.onSwitchCameraClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the home URL from UrlProvider to WebActivity as the "url" extra. It logs the same
     * event name through both Analytics and FacebookHelper, and records the click in BeautySPData.
     */
    private void openHome() {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", UrlProvider.getHomeUrl(context));
        context.startActivity(intent);
        Analytics.getInstance().logEvent(context, "st_home_activity");
        FacebookHelper.logEvent(context, "st_home_activity");
        BeautySPData.setActivityClick(true);
    }

    private void onCameraMenu() {
    }

    /**
     * Values of 1 or less leave the camera menu icon unchanged.
     */
    public void setIconMode(int resource) {
        if (resource > 1) {
            cameraMenuButton.setImageResource(resource);
        }

    }

    /**
     * The ratio picks the camera menu icon: 0.75 gives continus_34_sel, 1.0 gives the 1:1 icon,
     * and any other value the 9:16 icon. These are exact float comparisons, so callers must pass
     * exactly 0.75f or 1.0f.
     */
    public void applyMode(int mode, float ratio) {
        if (ratio == 0.75) {
            cameraMenuButton.setImageResource(R.drawable.continus_34_sel);
        } else if (ratio == 1.0) {
            cameraMenuButton.setImageResource(R.drawable.icon_maskcamera_1to1_sel);
        } else {
            cameraMenuButton.setImageResource(R.drawable.icon_maskcamera_9to16_sel_whi);
        }

        this.ratio = ratio;
        this.mode = mode;
        // In normal mode a 0.75 ratio uses the holo adjust and switch icons, the same as holo
        // mode, and leaves the home icon alone. Other ratios in normal mode use the regular icons,
        // plus the plain back icon when back is set. Holo mode with back set uses the white back
        // icon.
        if (this.mode == MODE_NORMAL) {
            if (0.75 == ratio) {
                adjustButton.setImageResource(R.drawable.icon_maskcamera_adjust_holo_sel);
                switchCameraButton.setImageResource(R.drawable.icon_maskcamera_top_switch_holo);
            } else {
                adjustButton.setImageResource(R.drawable.icon_maskcamera_adjust_sel);
                switchCameraButton.setImageResource(R.drawable.icon_maskcamera_switch_sel);
                if (back) {
                    homeButton.setImageResource(R.drawable.icon_camera_activity_bace);
                }
            }
        } else {
            adjustButton.setImageResource(R.drawable.icon_maskcamera_adjust_holo_sel);
            switchCameraButton.setImageResource(R.drawable.icon_maskcamera_top_switch_holo);
            if (back) {
                homeButton.setImageResource(R.drawable.icon_camera_activity_bace_whi);
            }
        }
    }

    /**
     * A disabled view does not deliver clicks to its OnClickListener, so switch-camera clicks stop
     * reaching the listener.
     */
    public void setSwitchCamereEnable(boolean enable) {
        switchCameraButton.setEnabled(enable);
    }

    public void setClickListener(TopMenuListener listener) {
        this.clickListener = listener;
    }

    /**
     * Exposes the button itself, so callers can change its image or state directly, outside
     * applyMode.
     */
    public ImageView getSwitchCameraImg() {
        return switchCameraButton;
    }

    public ImageView getAdjustImg() {
        return adjustButton;
    }

    /**
     * Sets the adjust, switch, camera menu and show-menu icons for the 3:4 type. Other type values
     * are stored without touching any icon.
     */
    public void setCameraType(int type) {
        cameraType = type;
        switch (cameraType) {
            case CAMERA_TYPE_3TO4:
                adjustButton.setImageResource(R.drawable.icon_maskcamera_adjust_sel);
                switchCameraButton.setImageResource(R.drawable.icon_maskcamera_switch_sel);
                cameraMenuButton.setImageResource(R.drawable.icon_maskcamera_3to4_sel);
                showMenuButton.setImageResource(R.drawable.icon_maskcamera_topmenu);

                break;
        }
    }

    /**
     * Sets the home icon to the back or normal drawable. The flag also changes what a home click
     * does, which onClick checks on every click.
     */
    public void setBack(boolean back) {
        this.back = back;
        if (this.back) {
            homeButton.setImageResource(R.drawable.icon_camera_activity_bace);
        } else {
            homeButton.setImageResource(R.drawable.icon_camera_activity_normal);
        }

    }


    /**
     * onHomeClick is called only while back is true. The other three callbacks are called on every
     * click of their buttons.
     */
    public interface TopMenuListener {
        void onHomeClick();

        void onCameraMenuClick();

        void onAdjustClick();

        void onSwitchCameraClick();
    }
}
