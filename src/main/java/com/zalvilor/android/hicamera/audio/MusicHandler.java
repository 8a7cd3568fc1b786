/*
 * Chooses which of a mask's music tracks to play and controls them through AudioPlaybackUtil and
 * PlayerEvent messages. Tracks marked NORMAL_MUSIC are started with the loop flag true. A face
 * action whose code matches a track's event starts that track with the flag false, and further
 * face actions are ignored until it ends. When the service posts the finished event (32),
 * onPlayerEvent restarts the background music. playState records stopped, playing or paused for
 * the UI, and stop() unsubscribes until playMusic runs again.
 */
package com.zalvilor.android.hicamera.audio;

import android.content.Context;
import android.util.Log;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.camera.mask.data.model.MateriaMusic;
import com.zalvilor.android.sense.display.BeautyFilter;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;

public class MusicHandler implements BeautyFilter.FaceActionListener {

    private static final String TAG = "MusicHandler";
    private static final int MODE_NONE = 0;
    private static final int MODE_NORMAL = 1;
    private static final int MODE_FACE = 2;

    private Context context;
    private String maskId;
    private MateriaMusic[] musicList;

    /**
     * MODE_FACE blocks further face actions until the finished event clears it; MODE_NORMAL stays
     * set across background restarts.
     */
    private int mode = MODE_NONE;
    /**
     * Tracks whether eventListener is registered, so playMusic registers again only after stop()
     * and never twice.
     */
    private boolean active = false;
    /**
     * 0 stopped, 1 playing, 2 paused; set from the calls made here and never read back from the
     * player.
     */
    private int playState = 0;
    private String maskTag;
    private MusicNameListener nameListener;

    /**
     * Registers at once, so finished events are heard from construction on.
     */
    public MusicHandler(Context context, String maskId) {
        this.context = context;
        this.maskId = maskId;
        active = true;
        NotificationCenter.getInstance().register(PlayerEvent.class, eventListener);
    }

    public void playMusic() {
        if (active == false) {
            active = true;
            NotificationCenter.getInstance().register(PlayerEvent.class, eventListener);
        }
        // A null or empty list changes nothing here beyond the registration above.
        if (musicList != null && musicList.length > 0) {
            for (int i = 0; i < musicList.length; i++) {
                if (musicList[i].event == MateriaMusic.NORMAL_MUSIC) {
                    // With maskId "m1" and fileName "a.mp3", the path ends in
                    // /mask_new/m1/music/a.mp3 under the app files directory.
                    String path = HiApplication.filesDirPath + "/mask_new/" + maskId + "/music/" + musicList[i].fileName;
                    mode = MODE_NORMAL;
                    AudioPlaybackUtil.stop(context);
                    if (nameListener != null)
                        nameListener.onMusicName(musicList[i].name);
                    playState = 1;
                    AudioPlaybackUtil.play(context, true, path);
                }
            }
        }
    }

    public void setMusicList(MateriaMusic[] musicList) {
        this.musicList = musicList;
    }

    public void setNameListener(MusicNameListener listener) {
        this.nameListener = listener;
    }

    @Override
    public void onFaceAction(long event) {
        Log.i(TAG, "face action: " + event);
        if (mode != MODE_FACE) {
            if (musicList != null) {
                for (int i = 0; i < musicList.length; i++) {
                    if (musicList[i] != null && musicList[i].event == event) {
                        String path = HiApplication.filesDirPath + "/mask_new/"
                                + maskId + "/music/" + musicList[i].fileName;
                        mode = MODE_FACE;
                        AudioPlaybackUtil.stop(context);
                        if (nameListener != null)
                            nameListener.onMusicName(musicList[i].name);
                        playState = 1;
                        AudioPlaybackUtil.play(context, false, path);
                    }
                }
            }
        }
    }

    /**
     * Posts code 48, which AudioPlayerService turns into player.pause(); playState becomes 2 even
     * if no track is loaded.
     */
    public void pause() {
        // 48: pause request
        PlayerEvent event = new PlayerEvent(48);
        NotificationCenter.getInstance().post(event);
        playState = 2;
    }

    /**
     * Posts code 64, which the service turns into player.start(); playState becomes 1 without
     * checking that anything was paused.
     */
    public void resume() {
        // 64: resume request
        PlayerEvent event = new PlayerEvent(64);
        NotificationCenter.getInstance().post(event);
        playState = 1;
    }

    public boolean isPlaying() {
        return playState == 1;
    }

    public boolean isPaused() {
        return playState == 2;
    }

    public interface MusicNameListener {
        void onMusicName(String musicName);
    }

    /**
     * Passing null clears the shown track name, and unregistering means later finished events no
     * longer restart music until playMusic is called.
     */
    public void stop() {
        AudioPlaybackUtil.stop(context);
        if (nameListener != null) {
            nameListener.onMusicName(null);
        }
        active = false;
        playState = 0;
        mode = MODE_NONE;
        NotificationCenter.getInstance().unregister(PlayerEvent.class, eventListener);
    }
    private NotificationListener<PlayerEvent> eventListener = new NotificationListener<PlayerEvent>() {
        @Override
        public void onEvent(PlayerEvent event) {
            handleEvent(event);
        }

        public void handleEvent(PlayerEvent event) {
            if (event != null) {
                // 32: playback has finished
                if (event.what == 32) {
                    onPlayerEvent(event);
                }
            }
        }
    };

    /**
     * Handles each finished event. If a NORMAL_MUSIC track exists, playMusic already sets mode to
     * MODE_NORMAL. The check below only matters when there is none: face mode then drops to
     * MODE_NONE so the next face action is accepted.
     */
    public void onPlayerEvent(PlayerEvent event) {
        Log.i(TAG, "onEvent: " + System.currentTimeMillis());
        playState = 0;
        playMusic();
        if (mode == MODE_FACE) {
            mode = MODE_NONE;
        }
    }
}
