/*
 * Makes the given ImageView visible and installs a click listener that sets it to GONE, so one tap
 * dismisses the guide. Calling show again redisplays it and replaces the listener.
 */
package com.zalvilor.android.hicamera.camera;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the camera's one-page guide over the given background; a tap on it hides the guide.
 */
public class GuideController {
    public GuideController(Activity activity) {
    }

    public void show(final ImageView background) {
        background.setVisibility(View.VISIBLE);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                background.setVisibility(View.GONE);
            }
        });
    }
}
