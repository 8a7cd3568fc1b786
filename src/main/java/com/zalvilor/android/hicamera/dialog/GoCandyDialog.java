/*
 * Shows a promotional dialog that logs a page-view event when it is created and then waits for one
 * of its two image buttons. The close button logs its own event and dismisses. The other button
 * logs an event, passes a fixed package id to ImageUtils.openMarket and then dismisses. The back
 * key is swallowed and outside touches do not cancel, so tapping a button is the only way to close
 * the dialog.
 */
package com.zalvilor.android.hicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;

public class GoCandyDialog extends Dialog implements View.OnClickListener {

    /**
     * This is the caller's context, not the dialog's themed one, and it is used for every
     * analytics call and for openMarket.
     */
    private Context context;
    private ImageView goButton;
    private ImageView closeButton;

    public GoCandyDialog(Context context) {
        super(context, R.style.UpdateDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.go_candy_dialog);
        // Logged in onCreate, which runs once per dialog instance, so showing the same instance
        // again after a dismiss does not log another page view.
        Analytics.getInstance().logEvent(context, "ad_pv");
        initViews();
    }

    private void initViews() {
        goButton = (ImageView) findViewById(R.id.go_gp);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        goButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key before Dialog's default handling can cancel
                // the dialog; every other key falls through to the superclass.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, so a click from any view that has another id is ignored.
        switch (v.getId()) {
            case R.id.iv_close:
                Analytics.getInstance().logEvent(context, "ad_click_close");
                dismiss();
                break;
            case R.id.go_gp:
                Analytics.getInstance().logEvent(context, "ad_click_gp");
                ImageUtils.openMarket(context, "com.selfiecamera.sweet.selfie.camera");
                dismiss();
                break;
            default:
                break;
        }
    }
}
