/*
 * Builds a dialog whose construction binds its views, shows the host app's icon, hides the rating
 * bar unless asked to show it, and attaches a listener to a native ad taken from an ad pool. When
 * that ad reports it has loaded, it is rendered into the ad container. Every ad stage (dialog
 * built, listener attached, loaded, failed, rendered, clicked) is logged through LogUploader, and
 * load and fail events carry the milliseconds counted from loadStartTime. Callers then fill in the
 * title, content and buttons through setters before showing the dialog. The context passed to
 * either constructor must be an Activity, because the package name is read through a cast.
 */
package com.zalvilor.android.hicamera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkNativeAdFactory;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.stats.LogUploader;
import com.zalvilor.android.nativead.NativeAdBinder;
import com.ralsadex.framework.log.LogUtils;

public class AdDeleteDialog extends Dialog {
    private ImageView iconView;
    private TextView titleView, contentView;
    private TextView confirmView, cancelView, laterView;
    private RatingBar ratingBar;
    private FrameLayout adContainer;
    /**
     * Obtained once in initViews; refreshNativeAd checks it for null before binding it into a
     * view.
     */
    private HKNativeAd nativeAd;
    private boolean showRating = false;
    private Context context = null;
    /**
     * Wall-clock milliseconds at which the current wait for an ad callback began; both callbacks
     * subtract it from the current time and then reset it.
     */
    private long loadStartTime;


    public AdDeleteDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setContentView(R.layout.dialog_albumpic);
        initViews();
    }

    public AdDeleteDialog(Context context, boolean showRating) {
        super(context, R.style.Dialog);
        this.context = context;
        // Must be set before initViews runs, because initViews reads it to decide whether to hide
        // the rating bar.
        this.showRating = showRating;
        setContentView(R.layout.dialog_albumpic);
        initViews();
    }

    private void initViews() {

        // Logged on every construction, before any view is looked up.
        LogUploader.uploadEvent(context, "camera_ad_delete", "1011004", "0000", "c004", "");
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        confirmView = (TextView) findViewById(R.id.tv_cofirm);
        cancelView = (TextView) findViewById(R.id.tv_cancle);
        laterView = (TextView) findViewById(R.id.tv_later);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);

        // Throws ClassCastException if the dialog was built with a non-Activity context; a null
        // icon leaves whatever the layout already shows.
        Drawable drawable = loadAppIcon(((Activity) context).getPackageName());
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }
        if (!showRating) {
            ratingBar.setVisibility(View.GONE);
        }

        nativeAd = HkNativeAdFactory.getAdPoolInstance(context, ResourceUtils.getString2(R.string.native_ad_unitid_gallery_delete));
        nativeAd.setNativeAdListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object o) {
                if (LogUtils.isDebugMode()) {
                    Toast.makeText(context, "相册删除广告加载成功", Toast.LENGTH_SHORT).show();
                }
                // The ad is rendered before the load is logged, so the render event is recorded
                // ahead of the load event.
                refreshNativeAd();
                long currTime = System.currentTimeMillis();
                long duration = currTime - loadStartTime;
                // For example, a load 350 ms after loadStartTime gives "0,350", and the same 350
                // is also passed as the separate duration argument.
                String value = "0," + duration;
                LogUploader.uploadEventDetailed(context, "camera_ad_delete", "1011004",
                        "00031", "c004", value, true, 0, duration);
                // Resetting here means any further callback on this listener measures from this
                // point rather than from the first request.
                loadStartTime = System.currentTimeMillis();
                LogUploader.reportEvent(context, "1004,1");
            }

            @Override
            public void onNativeAdFailed(int i) {
                if (LogUtils.isDebugMode()) {
                    Toast.makeText(context, "相册删除广告加载失败", Toast.LENGTH_SHORT).show();
                }
                long currTime = System.currentTimeMillis();
                long duration = currTime - loadStartTime;
                // A failure 420 ms after the start with error code 3 gives "1,420,3"; the code and
                // duration are also passed on their own.
                String value = "1," + duration + "," + i;
                LogUploader.uploadEventDetailed(context, "camera_ad_delete", "1011004",
                        "00032", "c004", value, false, i, duration);
                loadStartTime = System.currentTimeMillis();
            }

            @Override
            public void onAdClick() {
                LogUploader.uploadEvent(context, "camera_ad_delete", "1011004", "0005", "c004", "");
            }
        });
        // The timer starts only after the listener is attached, and both callbacks measure from
        // this moment.
        loadStartTime = System.currentTimeMillis();
        LogUploader.uploadEvent(context, "camera_ad_delete", "1011004",
                "0001", "c004", "");

        LogUploader.reportEvent(context, "1004,0");
    }

    /**
     * Clears the container on every call so repeated loads never stack ad views. If the binder
     * returns null the container stays empty, but the render event is still logged. Any exception
     * is swallowed and only logged in debug mode.
     */
    private void refreshNativeAd() {
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (nativeAd != null) {
                View adView = NativeAdBinder.create(context.getApplicationContext(), nativeAd);
                if (adView != null) {
                    adContainer.addView(adView);
                }
                LogUploader.uploadEvent(context, "camera_ad_delete", "1011004",
                        "0008", "c004", "");
            }
        } catch (Exception e) {
            if (LogUtils.isDebugMode()) {
                LogUtils.logException(e);
            }
        }
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
        // A hidden icon gets a 24 dp left and 20 dp top margin on the title; a visible icon gets
        // 14.3 dp left and no top margin. The cast requires the title's layout params to be
        // RelativeLayout.LayoutParams.
        if (visibility == View.GONE) {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).setMargins(ImageUtils.dp2px(context, 24.0f), ImageUtils.dp2px(context, 20.0f), 0, 0);
        } else {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).setMargins(ImageUtils.dp2px(context, 14.3f), 0, 0, 0);
        }
    }

    /**
     * set background resId
     */
    public void setBackgroundRes(int resId) {
        // Zero or negative ids are ignored, so the layout's own background stays.
        if (resId > 0) {
            findViewById(R.id.ll_dialog).setBackgroundResource(resId);
        }
    }

    /**
     * set title text
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * set title
     *
     * @param resId the color of title
     */
    public void setTitleText(String title, int resId) {
        // The value goes to setTextColor as a color, not a resource id; a zero value is not
        // applied.
        if (resId != 0) {
            titleView.setTextColor(resId);
        }
        titleView.setText(title);
    }

    /**
     * Returns null when the package is not installed; the exception is only printed.
     */
    public Drawable loadAppIcon(String packageName) {
        Drawable appIcon = null;
        try {
            PackageManager pm = context.getPackageManager();
            appIcon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * set content text
     */
    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setContentText(Spanned spanned) {
        contentView.setText(spanned);
    }

    public void setContentText(String content, int color) {
        // The value is a color, not a resource id; 0 keeps the current color, so fully transparent
        // 0x00000000 cannot be set through this method.
        if (color != 0) {
            contentView.setTextColor(color);
        }
        contentView.setText(content);
    }

    /**
     * show the rating bar
     */
    public void showRatingBar() {
        ratingBar.setVisibility(View.VISIBLE);
    }

    /**
     * return stars which user selected
     */
    public float getRating() {
        return ratingBar.getRating();
    }

    /**
     * set cancel text and listener
     */
    public void setCancelButton(final String text, View.OnClickListener listener) {
        // The button is shown even when text is empty and the listener is null; in that case it
        // keeps the layout's text and any listener set earlier.
        cancelView.setVisibility(View.VISIBLE);
        cancelView.getPaint().setFakeBoldText(true);
        if (!TextUtils.isEmpty(text)) {
            cancelView.setText(text);
        }
        if (listener != null) {
            cancelView.setOnClickListener(listener);
        }
    }

    /**
     * set confirm text and listener
     *
     * @param text          the text of confirm button
     * @param onClickLister the listener of confirm button
     */
    public void setConfirmButton(final String text, View.OnClickListener onClickLister) {
        confirmView.setVisibility(View.VISIBLE);
        confirmView.getPaint().setFakeBoldText(true);
        // The text color is reset to the dialog_certen color on every call, overriding any color
        // set earlier.
        confirmView.setTextColor(getContext().getResources().getColor(R.color.dialog_certen));
        if (!TextUtils.isEmpty(text)) {
            confirmView.setText(text);
        }
        if (onClickLister != null) {
            confirmView.setOnClickListener(onClickLister);
        }
    }

    public void setLaterButton(final String text, View.OnClickListener onClickListener) {
        laterView.setVisibility(View.VISIBLE);
        laterView.getPaint().setFakeBoldText(true);
        laterView.setTextColor(getContext().getResources().getColor(R.color.dialog_certen));
        if (!TextUtils.isEmpty(text)) {
            laterView.setText(text);
        }
        if (onClickListener != null) {
            laterView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Detaches the confirm and later listeners and drops both references; the cancel button is
     * left as it is. setConfirmButton and setLaterButton read these fields, so they must be called
     * before this, not after.
     */
    public void clearButtons() {
        if (confirmView != null) {
            confirmView.setOnClickListener(null);
            confirmView = null;
        }
        if (laterView != null) {
            laterView.setOnClickListener(null);
            laterView = null;
        }
    }
}
