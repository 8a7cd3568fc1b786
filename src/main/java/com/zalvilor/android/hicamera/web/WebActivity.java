package com.zalvilor.android.hicamera.web;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.web.webview.HawkWebView;
import com.zalvilor.android.hicamera.web.webview.login.LoginHelper;
import com.zalvilor.android.ui.base.BaseActivity;

/**
 * The web home: shows "url", else the home page, in a HawkWebView. Opened with "c_page" (a deep
 * link), leaving it returns to the camera.
 */
public class WebActivity extends BaseActivity {
    private HawkWebView webView;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        super.initView();
        webView = new HawkWebView(this);
        ((FrameLayout) findViewById(R.id.fl_web)).addView(webView);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(TextUtils.isEmpty(url) ? UrlProvider.getHomeUrl(this) : url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                handleBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("c_page"))) {
            startActivity(new Intent().setClassName(this, FeedbackActivity.MASK_CAMERA));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account sdk's login screen was started from here by LoginHelper.
        LoginHelper.getInstance(this).getAccountHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        webView.removeJSHandler();
        webView.onDestroy();
        super.onDestroy();
    }
}
