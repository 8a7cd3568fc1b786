/*
 * Hosts the record control: a circular progress ring and an elapsed-time label, both from an
 * inflated layout. startRecording builds a VideoRecorder, hands it to a SurfaceEncoder and a
 * MuxerHelper, prepares and starts it; stopRecording stops it and passes the output path to the
 * completion listener. encoderCallback links the encoder to the beauty filter while it is
 * prepared, and progressCallback updates the time label on each frame and stops once the ring's
 * process equals its total. updateColors picks colors from the current aspect ratio.
 */
package com.zalvilor.android.hicamera.video.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.CameraSettings;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.video.render.MuxerHelper;
import com.zalvilor.android.hicamera.video.render.RecordProgressListener;
import com.zalvilor.android.hicamera.video.render.SurfaceEncoder;
import com.zalvilor.android.hicamera.video.render.VideoEncoder;
import com.zalvilor.android.hicamera.video.render.VideoRecorder;
import com.zalvilor.android.hicamera.video.render.VideoSavedListener;
import com.zalvilor.android.sense.display.BeautyFilter;

import java.io.IOException;

public class VideoControlLayout extends LinearLayout {

    private static final String TAG = "VideoControlLayout";

    private CircleProgressView progressView;
    private TextView timeText;
    /**
     * Milliseconds; it becomes the ring's total, so values given to setProgress are read on the
     * same scale.
     */
    private int maxDuration = 20 * 1000;
    private VideoRecorder recorder;
    private BeautyFilter beautyFilter;
    private long startTime;

    private boolean recording = false;

    private VideoSavedListener completedListener;

    public VideoControlLayout(final Context context) {
        super(context);
        initViews(context);
    }

    public VideoControlLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_control_layout, this);
        progressView = (CircleProgressView) findViewById(R.id.circle_progress);
        progressView.setTotal(maxDuration);
        timeText = (TextView) findViewById(R.id.progress_time);
    }

    public void setProgress(final int progress) {
        progressView.setProcess(progress);
    }

    /**
     * start recording
     */
    public void startRecording(final BeautyFilter filter) {
        beautyFilter = filter;
        try {
            // The encoder and muxer helper are not kept here; they only receive the recorder,
            // which is prepared before recording starts.
            recorder = new VideoRecorder(getContext(), ".mp4");
            new SurfaceEncoder(recorder, beautyFilter, encoderCallback, progressCallback);
            new MuxerHelper(recorder, encoderCallback);
            recorder.prepare();
            // Set before startRecording so a frame callback arriving right away can already stop
            // it.
            recording = true;
            startTime = System.currentTimeMillis();
            recorder.startRecording();
        } catch (final IOException e) {
            // If any step throws, recording stays false and stopRecording ignores later calls.
            Log.e(TAG, "start exception:", e);
        }
    }

    /**
     * stop recording
     */
    public void stopRecording() {
        // Guards against a second stop and a stop without a successful start.
        if (recording && recorder != null) {
            recording = false;
            recorder.stopRecording();
            if (completedListener != null) {
                // The path is read before the recorder reference is dropped.
                completedListener.onVideoSaved(recorder.getOutputPath());
            }
            recorder = null;
        }
    }

    private final VideoEncoder.VideoEncoderListener encoderCallback = new VideoEncoder.VideoEncoderListener() {
        @Override
        public void onPrepared(final VideoEncoder encoder) {
            Log.v(TAG, "onPrepared:encoder=" + encoder);
            if (encoder instanceof SurfaceEncoder) {
                // Gives the beauty filter the surface encoder once it is prepared; onStopped
                // clears it again with null.
                beautyFilter.setEncoder((SurfaceEncoder) encoder);
            }
        }

        @Override
        public void onStopped(final VideoEncoder encoder) {
            Log.v(TAG, "onStopped:encoder=" + encoder);
            if (encoder instanceof SurfaceEncoder) {
                beautyFilter.setEncoder((SurfaceEncoder) null);
            }
        }
    };

    private int squareBackground = 0xffffffff;

    private int defaultBackground = 0x00000000;

    private int squareNormalColor = 0xFF333333;

    private int defaultNormalColor = Color.WHITE;

    private int squareTextColor = 0xFF241F1F;

    private int defaultTextColor = Color.WHITE;

    /**
     * apply the colors for the current aspect ratio
     */
    public void updateColors() {
        // 1/1 and 4/3, in any letter case, get the square colors; every other ratio gets the
        // default ones.
        if (CameraSettings.aspectRatio.equalsIgnoreCase("1/1") || CameraSettings.aspectRatio.equalsIgnoreCase("4/3")) {

            setBackgroundColor(squareBackground);
            progressView.setNormalColor(squareNormalColor);
            timeText.setTextColor(squareTextColor);
        } else {
            setBackgroundColor(defaultBackground);
            progressView.setNormalColor(defaultNormalColor);
            timeText.setTextColor(defaultTextColor);
        }
    }

    private RecordProgressListener progressCallback = new RecordProgressListener() {
        @Override
        public void onFrameUpdate() {
            post(new Runnable() {
                @Override
                public void run() {
                    // Elapsed time since startRecording in seconds with one decimal, so 1234 ms
                    // shows as 1.2s.
                    final long currentTime = System.currentTimeMillis();
                    final long duration = currentTime - startTime;
                    final float time = duration / 1000f;
                    timeText.setText(String.format("%.1fs", time));
                }
            });
            // Compares the ring's float process with its int total exactly, so recording stops
            // here only when process reaches the total value itself.
            if (progressView.getProcess() == progressView.getTotal()) {
                stopRecording();
            }
        }
    };

    public void setVideoCompletedListener(final VideoSavedListener listener) {
        completedListener = listener;
    }

}
