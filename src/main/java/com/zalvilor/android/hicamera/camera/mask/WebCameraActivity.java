/*
 * A MaskCameraActivity that finishes on exit, adds no extra features and shows a back control in
 * the title bar. It also keeps the gallery button hidden and disabled and the settings disabled.
 * Each override below calls the base version first and then applies these states again, so the
 * states set here win over whatever the base call set.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.os.Bundle;
import android.view.View;

public class WebCameraActivity  extends MaskCameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Exiting only finishes this activity.
     */
    @Override
    protected void exitCamera() {
        finish();
    }

    /**
     * Left empty so no extra features are shown.
     */
    @Override
    protected void showExtraFeatures() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setBack(true);
    }

    @Override
    protected void initBottomBar() {
        super.initBottomBar();
        galleryButton.setVisibility(View.INVISIBLE);
        galleryButton.setEnabled(false);
    }

    @Override
    protected void initSettingView() {
        super.initSettingView();
        settingView.setSettingEnabled(false);
    }

    @Override
    protected void onShotStateChanged(boolean shot) {
        super.onShotStateChanged(shot);
        settingView.setSettingEnabled(false);
    }

    @Override
    public void refreshBottomBar() {
        super.refreshBottomBar();
        galleryButton.setVisibility(View.INVISIBLE);
        galleryButton.setEnabled(false);
    }

    @Override
    protected void onCameraResumed(boolean resume) {
        super.onCameraResumed(resume);
        galleryButton.setVisibility(View.INVISIBLE);
        galleryButton.setEnabled(false);
    }

    @Override
    protected void setControlsVisibility(int visibility) {
        super.setControlsVisibility(visibility);
        galleryButton.setVisibility(View.INVISIBLE);
        galleryButton.setEnabled(false);
    }

}
