/*
 * Shows one video file in a VideoView, taking its path from the intent extra "video_path" and
 * replaying it endlessly. Playback follows the activity: it starts on resume and pauses on pause.
 */
package com.zalvilor.android.hicamera.video;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;

/**
 * Plays a saved video (extra video_path) from the album, looping; back returns.
 */
public class VideoPlayerActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_video_player);
    }

    @Override
    protected void initView() {
        super.initView();
        videoView = (VideoView) findViewById(R.id.video_view);
        // Looping is set in the prepared callback because the MediaPlayer exists only once the
        // VideoView has prepared the source.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        videoView.setVideoPath(getIntent().getStringExtra("video_path"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VideoView accepts start before preparation finishes and begins playing once it is
        // prepared.
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
