/*
 * Loading screen that spins two EyesView and an OutRing while a Timer polls
 * HiApplication.ioInitDone every 20 ms. When the flag is set, the timer task sends a message so
 * the handler stops the animations on the main thread. The task then cancels the timer, opens
 * MaskCameraActivity with the intent type and any material it was given, and finishes. readIntent
 * must run before the timer is scheduled, because the task reads the fields it fills.
 */
package com.zalvilor.android.hicamera.loading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 过渡界面
 * <p>
 * LoadActivity
 *
 */

public class LoadActivity extends BaseActivity {
    /**
     * The only message type the handler handles.
     */
    private static final int MSG_NAVIGATE = 0;

    private EyesView leftEyes;
    private EyesView rightEyes;
    private OutRing outRing;

    private Timer timer;
    private TimerTask timerTask;

    private int intentType;
    private Material material;
    private Material frameMaterial;

    /**
     * Created during construction on the main thread, so messages sent from the Timer thread reach
     * this callback on the main thread, where the views' animators run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_NAVIGATE:
                    if(leftEyes != null)
                    {
                        leftEyes.stopSpinning();
                    }
                    if(rightEyes != null)
                    {
                        rightEyes.stopSpinning();
                    }
                    if(outRing != null)
                    {
                        outRing.stopSpinning();
                    }

                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        // All three views must be in activity_load; they start spinning before the material is
        // read.
        leftEyes = (EyesView) findViewById(R.id.v_left);
        rightEyes = (EyesView) findViewById(R.id.v_right);
        outRing = (OutRing) findViewById(R.id.v_outring);
        leftEyes.startSpinning();
        rightEyes.startSpinning();
        outRing.startSpinning();

        readIntent();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and checks the flag again on each 20 ms tick.
                if (HiApplication.ioInitDone) {

                    handler.sendEmptyMessage(MSG_NAVIGATE);

                    // Cancelled before navigating, so the switch runs at most once.
                    if (timer != null) {
                        timer.cancel();
                    }

                    if (timerTask != null) {
                        timerTask.cancel();
                    }

                    // A missing extra (-1) or any value other than 0, 1 or 2 matches no case, so
                    // nothing is launched and polling has already stopped.
                    switch (intentType) {
                        // The mask material travels under the key "material" with intent_type 0.
                        case 0: // 带面具素材
                            Intent intentFace = new Intent(LoadActivity.this, MaskCameraActivity.class);
                            Bundle faceBundle = new Bundle();
                            faceBundle.putParcelable("material", material);
                            intentFace.putExtra("intent_type", 0);
                            intentFace.putExtras(faceBundle);
                            startActivity(intentFace);
                            finish();
                            break;

                        // The frame material travels under "frame_material" with intent_type 1.
                        case 1: // 带相框素材
                            Intent intentFrame = new Intent(LoadActivity.this, MaskCameraActivity.class);
                            Bundle frameBundle = new Bundle();
                            frameBundle.putParcelable("frame_material", frameMaterial);
                            intentFrame.putExtra("intent_type", 1);
                            intentFrame.putExtras(frameBundle);
                            startActivity(intentFrame);
                            finish();
                            break;

                        // Only intent_type 2 is passed, with no material.
                        case 2: // 无素材
                            Intent intentCamera = new Intent(LoadActivity.this, MaskCameraActivity.class);
                            intentCamera.putExtra("intent_type", 2);
                            startActivity(intentCamera);
                            finish();
                            break;
                    }
                }
            }
        };

        if (timer != null && timerTask != null) {
            // First check after 20 ms, then every 20 ms.
            timer.schedule(timerTask, 20, 20);
        }
    }

    /**
     * intent_type defaults to -1; only types 0 and 1 carry a Parcelable material.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            intentType = intent.getIntExtra("intent_type", -1);
            switch (intentType) {
                case 0:
                    material = intent.getParcelableExtra("material");
                    break;
                case 1:
                    frameMaterial = intent.getParcelableExtra("frame_material");
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops polling if the activity is destroyed before initialization is done, so no
        // navigation follows.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if(leftEyes != null) {
            leftEyes.stopSpinning();
        }
        if(rightEyes != null) {
            rightEyes.stopSpinning();
        }
        if(outRing != null) {
            outRing.stopSpinning();
        }
    }

}
