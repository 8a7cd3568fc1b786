/*
 * Shows update notes with two buttons. Cancel simply dismisses. Update dismisses and then starts
 * DownloadUtil.downloadAPK on a background thread through ThreadUtils, using the URL and file name
 * given to the constructor. Outside touches do not cancel, but the back key is not overridden and
 * still closes the dialog.
 */
package com.zalvilor.android.hicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.update.DownloadUtil;
import com.ralsadex.framework.log.LogUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * These are set in the constructor and read only after onCreate, in initViews and in the click
     * handler.
     */
    private String updateInfo;
    private TextView infoText;
    private Button cancelButton, updateButton;
    private String apkUrl, apkFileName;

    public UpdateDialog(Context context, String updateInfo, String apkUrl, String apkFileName) {
        super(context, R.style.UpdateDialogTheme);
        this.updateInfo = updateInfo;
        this.apkUrl = apkUrl;
        this.apkFileName = apkFileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initViews, because findViewById searches it and
        // would otherwise return null.
        setContentView(R.layout.uodate_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_update);
        updateButton = (Button) findViewById(R.id.update_now);
        infoText = (TextView) findViewById(R.id.update_info);
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        infoText.setText(updateInfo);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_update:
                dismiss();
                break;
            case R.id.update_now:
                dismiss();
                // The download runs off the UI thread with the application context instead of the
                // dialog's, and it still runs after the dialog is gone. Failures are only logged
                // in debug builds, so the user gets no feedback.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DownloadUtil.downloadAPK(HiApplication.getContext(), apkUrl, apkFileName);
                        } catch (Exception e) {
                            if (LogUtils.isDebug()) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

}
