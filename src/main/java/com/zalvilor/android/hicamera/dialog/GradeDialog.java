/*
 * Shows a star rating prompt whose result depends on the number of stars chosen. One to four stars
 * log a per-star event and, after a short delay, open FeedbackActivity and dismiss. Five stars log
 * an event, open the market page for this app's own package, set the is_fivestar preference that
 * RateDialogHelper.maybeShowRate checks, and dismiss. Every event carries pv_time, which is the
 * local_showcount preference as read in onCreate. The back key is swallowed and outside touches do
 * not cancel, so the user has to pick a rating or press close.
 */
package com.zalvilor.android.hicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;

import java.util.HashMap;

public class GradeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private GPRatingBar ratingBar;
    /**
     * Holds local_showcount as read in onCreate, defaulting to 1, and is sent unchanged as pv_time
     * in every event this dialog logs.
     */
    private int showCount;
    Handler handler = new Handler();

    public GradeDialog(Context context) {
        super(context, R.style.UpdateDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.grade_dialog);
        initViews();
        // This is read after initViews, but the listeners only run on user input, so it is already
        // set before any event uses it.
        showCount = PrefsUtils.getInt2(context, "local_showcount", 1);
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        ratingBar = (GPRatingBar) findViewById(R.id.rb);
        closeButton.setOnClickListener(this);
        ratingBar.setClickable(true);
        // The bar starts empty and moves in whole steps, so ratingCount arrives as a whole number
        // that the int cast in the switch maps cleanly to 1 to 5.
        ratingBar.setStar(0);
        ratingBar.setStepSize(GPRatingBar.StepSize.Full);
        ratingBar.setOnRatingChangeListener(new GPRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("pv_time", String.valueOf(showCount));
                // The cast truncates toward zero, and a rating that matches no case, such as 0,
                // logs nothing and leaves the dialog open.
                switch ((int) ratingCount) {
                    case 1:
                        Analytics.getInstance().logEvent(context, "st_newrate_1star",event);
                        openFeedbackDelayed();
                        break;
                    case 2:
                        Analytics.getInstance().logEvent(context, "st_newrate_2stars",event);
                        openFeedbackDelayed();
                        break;
                    case 3:
                        Analytics.getInstance().logEvent(context, "st_newrate_3stars",event);
                        openFeedbackDelayed();
                        break;
                    case 4:
                        Analytics.getInstance().logEvent(context, "st_newrate_4stars",event);
                        openFeedbackDelayed();
                        break;
                    case 5:
                        Analytics.getInstance().logEvent(context, "st_newrate_5stars",event);
                        try {
                            // Reads the app's own package name from PackageManager. If the lookup
                            // throws, the market is not opened, but is_fivestar is still stored
                            // and the dialog still dismisses.
                            String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                            ImageUtils.openMarket(context, packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Once this is true, RateDialogHelper.maybeShowRate never offers the
                        // rating dialog again.
                        PrefsUtils.putBoolean(context, "is_fivestar", true);
                        dismiss();
                        break;

                }
            }
        });

    }

    /**
     * Posting through ratingBar runs the Runnable on the UI thread after the delay, so the chosen
     * stars stay visible while it waits. Each low rating posts one Runnable, so changing the
     * rating again before it runs queues another start.
     */
    private void openFeedbackDelayed() {
        // 延时500ms执行
        ratingBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startActivity(new Intent(context, FeedbackActivity.class));
                dismiss();
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming the back key keeps Dialog's default handling from cancelling the
                // prompt without a logged outcome.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close path logs the same pv_time attribute as the star events, so a close
                // can be matched to the same round.
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("pv_time", String.valueOf(showCount));
                Analytics.getInstance().logEvent(context, "st_newrate_close",event);
                dismiss();
                break;
            default:
                break;
        }
    }
}
