/*
 * Shows the terms text. The layout's own text is visible at once, and the server copy replaces it
 * when it arrives. The fetch runs on an IO thread, and the result is posted back to the TextView
 * so it is set on the main thread.
 */
package com.zalvilor.android.hicamera.setting.privacy;

import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.PrivacyResponseBean;
import com.zalvilor.android.hicamera.content.PrivacyManager;
import com.zalvilor.android.ui.base.BaseActivity;

/**
 * Terms and privacy text: the server's user agreement, or the bundled text until it arrives or
 * when it cannot be had.
 */
public class PrivacyActivity extends BaseActivity {
    private TextView termsText;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_privacy);
    }

    @Override
    protected void initView() {
        super.initView();
        termsText = (TextView) findViewById(R.id.tv_terms);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        runOnIoThread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, which is why it sits inside runOnIoThread.
                final PrivacyResponseBean privacy = PrivacyManager.fetchPrivacy();
                // A null response or null data leaves the current text as it is, so failure needs
                // no further handling.
                if (privacy != null && privacy.data != null) {
                    // post runs the Runnable on the view's UI thread; setting text straight from
                    // the IO thread is not allowed.
                    termsText.post(new Runnable() {
                        @Override
                        public void run() {
                            termsText.setText(privacy.data);
                        }
                    });
                }
            }
        });
    }
}
