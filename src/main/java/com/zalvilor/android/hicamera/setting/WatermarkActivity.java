/*
 * Lets the user choose between no watermark and the app's mark. The stored "watermark" value is
 * read when the view is built, with "0" as the default, and drives which option appears selected.
 * Each tap on an option stores the new value and marks it selected.
 */
package com.zalvilor.android.hicamera.setting;

import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;

/**
 * Picks the photo watermark, kept under "watermark": "0" none, "1" the app's mark.
 */
public class WatermarkActivity extends BaseActivity implements View.OnClickListener {
    private TextView noneText;
    private TextView logoText;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_watermark);
    }

    @Override
    protected void initView() {
        super.initView();
        noneText = (TextView) findViewById(R.id.tv_watermark_none);
        logoText = (TextView) findViewById(R.id.tv_watermark_logo);
        noneText.setOnClickListener(this);
        logoText.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The default "0" means a fresh install shows "none" as selected.
        showSelected(PrefsUtils.getString3(this, "watermark", "0"));
    }

    /**
     * Exactly one option is selected for "0" or "1". Any other stored value leaves both
     * unselected.
     */
    private void showSelected(String watermark) {
        noneText.setSelected("0".equals(watermark));
        logoText.setSelected("1".equals(watermark));
    }

    @Override
    public void onClick(View view) {
        // The value is written first and then shown, and both use the same literal, so the screen
        // always matches what was stored.
        switch (view.getId()) {
            case R.id.tv_watermark_none:
                PrefsUtils.putString2(this, "watermark", "0");
                showSelected("0");
                break;
            case R.id.tv_watermark_logo:
                PrefsUtils.putString2(this, "watermark", "1");
                showSelected("1");
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
