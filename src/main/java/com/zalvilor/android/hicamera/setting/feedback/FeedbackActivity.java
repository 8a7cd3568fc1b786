/*
 * Collects feedback text and passes it to a mail app through a mailto intent with the feedback
 * title as subject. Sending, the back arrow and the Back key all end in handleBack. handleBack
 * reopens the camera first when a "c_page" extra is present, then closes the form.
 */
package com.zalvilor.android.hicamera.setting.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.ui.base.BaseActivity;

/**
 * Feedback form: the text goes to the contact address by mail. Opened with "c_page" (a deep
 * link), Back returns to the camera.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its text is trimmed before use, so input made only of spaces counts as empty.
     */
    private EditText contentEdit;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        super.initView();
        contentEdit = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.btn_send:
                String content = contentEdit.getText().toString().trim();
                // Empty input shows a toast and keeps the form open; no intent is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                // ACTION_SENDTO with a mailto URI is offered only to apps that handle mail, not to
                // every share target.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@photo-app.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
                intent.putExtra(Intent.EXTRA_TEXT, content);
                // Analytics and closing happen only after startActivity returns. If no mail app
                // exists, the toast shows and the typed text stays in the form.
                try {
                    startActivity(intent);
                    Analytics.getInstance().onEvent(this, "st_feedback_send");
                    handleBack();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.setting_no_email_client, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            // Back is always consumed here, so super never sees it. handleBack does all the
            // closing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("c_page"))) {
            // The camera is started before finish, so leaving a form opened by deep link lands on
            // the camera instead of whatever was below it.
            MaskCameraActivity.start(this);
        }
        finish();
    }
}
