package com.zalvilor.android.hicamera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivityTest;
import com.zalvilor.android.hicamera.video.render.VideoRecorder;
import com.zalvilor.stub.content.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsToAnMp4ThatThePreviewAndThePlayerGet() throws Exception {
        ContentServer server = new ContentServer(folder.getRoot());
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            MaskCameraActivity camera = MaskCameraActivityTest.open(MaskCameraActivity.class,
                    new Intent().putExtra("intent_type", 2));

            camera.findViewById(R.id.iv_video).performClick();
            assertEquals(View.VISIBLE, camera.findViewById(R.id.video_control).getVisibility());
            assertEquals(View.INVISIBLE, camera.findViewById(R.id.action_bar).getVisibility());
            camera.findViewById(R.id.iv_video).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent preview = shadowOf(camera).getNextStartedActivity();
            assertEquals("com.zalvilor.android.hicamera.video.VideoPreviewActivity", preview.getComponent().getClassName());
            String dir = ImageUtils.getStoragePath(camera) + "alice_video/";
            String video = preview.getStringExtra("video_path");
            assertEquals(dir + VideoRecorder.videoName + ".mp4", video);
            assertTrue(new File(video).isFile());
            assertEquals(dir + VideoRecorder.videoName + ".jpg", preview.getStringExtra("video_thudmail"));
            assertEquals(View.VISIBLE, camera.findViewById(R.id.action_bar).getVisibility());

            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                    new Intent().putExtra("video_path", video)).setup().get();
            VideoView view = (VideoView) player.findViewById(R.id.video_view);
            assertEquals(video, shadowOf(view).getVideoPath());
            assertTrue(view.isPlaying());
        } finally {
            MaskCameraActivityTest.closeAll();
            server.stop();
        }
    }
}
