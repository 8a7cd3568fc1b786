/*
 * Records a video from the camera screen and follows the file through the preview screen's save
 * and back actions and then the player. The camera is opened through MaskCameraActivityTest.open
 * once the permissions are granted, and closeAll plus the server stop in finally release it for
 * other tests. The expected paths come from ImageUtils.getStoragePath and VideoRecorder.videoName.
 * Shadow media data is registered for each path before an activity that reads that path is built.
 */
package com.zalvilor.android.hicamera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsToAnMp4ThatThePreviewAndThePlayerGet() throws Exception {
        ContentServer server = new ContentServer(folder.getRoot());
        server.start();
        try {
            // The camera, storage and audio permissions are granted up front so recording can
            // start without a permission prompt.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            MaskCameraActivity camera = MaskCameraActivityTest.open(MaskCameraActivity.class,
                    new Intent().putExtra("intent_type", 2));

            // The first tap starts recording, which shows the video controls and hides the action
            // bar. The second tap stops it, and idling lets the posted finish step start the
            // preview.
            camera.findViewById(R.id.iv_video).performClick();
            assertEquals(View.VISIBLE, camera.findViewById(R.id.video_control).getVisibility());
            assertEquals(View.INVISIBLE, camera.findViewById(R.id.action_bar).getVisibility());
            camera.findViewById(R.id.iv_video).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent preview = shadowOf(camera).getNextStartedActivity();
            assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
            String dir = ImageUtils.getStoragePath(camera) + "alice_video/";
            String video = preview.getStringExtra("video_path");
            // The video and its thumbnail share VideoRecorder.videoName and differ only in
            // extension. The "video_thudmail" extra name is used as the app spells it.
            assertEquals(dir + VideoRecorder.videoName + ".mp4", video);
            assertTrue(new File(video).isFile());
            assertEquals(dir + VideoRecorder.videoName + ".jpg", preview.getStringExtra("video_thudmail"));
            assertEquals(View.VISIBLE, camera.findViewById(R.id.action_bar).getVisibility());

            // save keeps the video and writes its thumbnail
            ShadowMediaMetadataRetriever.addFrame(video, -1, Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
            ActivityController<VideoPreviewActivity> saved = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup();
            saved.get().findViewById(R.id.preview_save_img).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            File thumbnail = new File(preview.getStringExtra("video_thudmail"));
            assertTrue(thumbnail.isFile());
            saved.get().findViewById(R.id.preview_back_img).performClick();
            // The saved video and its thumbnail must still exist after Back and a full teardown.
            saved.pause().stop().destroy();
            assertTrue(new File(video).isFile() && thumbnail.isFile());

            // back deletes an unsaved one
            File unsaved = new File(dir, "unsaved.mp4");
            // A copy that is never saved is opened in its own preview to check that leaving
            // discards it.
            Files.copy(new File(video).toPath(), unsaved.toPath());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unsaved.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            ActivityController<VideoPreviewActivity> dropped = Robolectric.buildActivity(VideoPreviewActivity.class,
                    new Intent().putExtra("video_path", unsaved.getPath())).setup();
            dropped.get().findViewById(R.id.preview_back_img).performClick();
            assertTrue(dropped.get().isFinishing());
            dropped.pause().stop().destroy();
            // After Back and teardown, the unsaved file is gone.
            assertFalse(unsaved.exists());

            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                    new Intent().putExtra("video_path", video)).setup().get();
            VideoView view = (VideoView) player.findViewById(R.id.video_view);
            // The player hands the path from its intent to the VideoView and starts playback right
            // away.
            assertEquals(video, shadowOf(view).getVideoPath());
            assertTrue(view.isPlaying());
        } finally {
            MaskCameraActivityTest.closeAll();
            server.stop();
        }
    }
}
