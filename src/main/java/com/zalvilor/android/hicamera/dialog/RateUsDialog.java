/*
 * Builds and shows a new plain Dialog on every show call. Its confirm button logs events, opens
 * the market page for the app's own package and cancels the dialog. Its cancel button logs events
 * and dismisses the dialog. The source argument only selects which event names are logged:
 * SETTING_SOURCE picks the setting_ prefixed ones, and any other value picks the plain ones. The
 * context passed to show inflates the layout and hosts the dialog, while every event and the
 * market call use the context given to the constructor.
 */
package com.zalvilor.android.hicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.ralsadex.framework.log.LogUtils;

public class RateUsDialog {
    /**
     * These are the values callers pass as source to show. Only SETTING_SOURCE is compared, so
     * CAMERA_SOURCE behaves the same as any other string.
     */
    public static final String SETTING_SOURCE = "setting";
    public static final String CAMERA_SOURCE = "camera";
    /**
     * This is replaced on every show call, and both listeners close whichever dialog was built
     * most recently.
     */
    private Dialog dialog = null;
    private Context context = null;

    public RateUsDialog(Context context) {
        this.context = context;
    }

    public void show(final Context context, final String source) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        // Inflation uses a null parent, so the view is attached only by setContentView on the new
        // dialog.
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        TextView textViewCancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        TextView textViewConfirm = (TextView) dialog.findViewById(R.id.tv_cofirm);

        textViewCancle.getPaint().setFakeBoldText(true);
        textViewConfirm.getPaint().setFakeBoldText(true);

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // st_gp_rate is logged for every source before the source-specific event is added.
                Analytics.getInstance().logEvent(RateUsDialog.this.context, "st_gp_rate");
                if (SETTING_SOURCE.equals(source)) {
                    Analytics.getInstance().logEvent(RateUsDialog.this.context, "setting_rate_btn_rate");
                } else {
                    Analytics.getInstance().logEvent(RateUsDialog.this.context, "rate_btn_rate");
                }
                try {
                    // If the package lookup throws, the market is not opened, but the dialog still
                    // closes below.
                    String packageName = RateUsDialog.this.context.getPackageManager().getPackageInfo(RateUsDialog.this.context.getPackageName(), 0).packageName;
                    ImageUtils.openMarket(RateUsDialog.this.context, packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // cancel also notifies any cancel listener before dismissing. The cancel button
                // uses dismiss instead.
                dialog.cancel();
            }
        });
        textViewCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SETTING_SOURCE.equals(source)) {
                    Analytics.getInstance().logEvent(RateUsDialog.this.context, "setting_rate_btn_later");
                } else {
                    Analytics.getInstance().logEvent(RateUsDialog.this.context, "rate_btn_later");
                }
                Analytics.getInstance().logEvent(RateUsDialog.this.context, "st_gp_nexttime");
                dialog.dismiss();
            }
        });
        try {
            // show can throw when the context cannot host a window. Catching it keeps the caller
            // running, and st_gp_pv is logged only after a successful show.
            dialog.show();
            Analytics.getInstance().logEvent(RateUsDialog.this.context, "st_gp_pv");
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
    }

}
