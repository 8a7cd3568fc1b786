/*
 * Plays one audio file at a time inside a background Android service, driven by start intents and
 * by PlayerEvent messages on the shared NotificationCenter bus. onCreate builds the MediaPlayer
 * and subscribes. onStartCommand reads the path and loop flag and starts asynchronous preparation,
 * and onPrepared begins playback. onCompletion posts the finished event (32) for non-looping
 * tracks, while pause (48) and resume (64) requests arrive over the same bus and are applied to
 * the player. onDestroy stops and releases the player and unsubscribes.
 */
package com.zalvilor.android.hicamera.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;

public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "AudioPlayerService";

    /**
     * Created once in onCreate and reused for every start command; it is reset before each new
     * data source.
     */
    private MediaPlayer player;

    /**
     * Subscribed in onCreate and removed in onDestroy; null events are dropped before they reach
     * handlePlayerEvent.
     */
    private NotificationListener<PlayerEvent> eventListener = new NotificationListener<PlayerEvent>() {

        @Override
        public void onEvent(PlayerEvent playerEvent) {
            handleEvent(playerEvent);
        }

        public void handleEvent(PlayerEvent playerEvent) {
            if (playerEvent != null) {
                handlePlayerEvent(playerEvent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        // Registration comes after the player exists, because any pause or resume event calls
        // straight into it.
        NotificationCenter.getInstance().register(PlayerEvent.class, eventListener);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // MediaPlayer calls this once prepareAsync finishes, so playback starts without blocking
        // the main thread on preparation.
        player.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients control the service only through start intents and bus
        // events.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        String musicPath = null;
        boolean isLoop = false;
        // A null intent leaves the path null, so the command plays nothing.
        if (intent != null) {
            musicPath = intent.getStringExtra("music_path");
            isLoop = intent.getBooleanExtra("music_mode", false);
        }
        if (!TextUtils.isEmpty(musicPath)) {
            try {
                // A start command that arrives while audio is still playing is ignored rather than
                // switching tracks.
                if (!player.isPlaying()) {
                    player.reset();
                    player.setDataSource(musicPath);
                    player.prepareAsync();
                    player.setLooping(isLoop);
                }
            } catch (Exception e) {
                // Errors from setDataSource or from an illegal player state are printed, and the
                // command still returns normally.
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (player != null) {
            this.player.stop();
            this.player.release();
        }
        NotificationCenter.getInstance().unregister(PlayerEvent.class, eventListener);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "onCompletion");
        // Only a non-looping track reports completion, which lets MusicHandler start its
        // background music again.
        if(!mp.isLooping()) {
            // 32: playback has finished
            NotificationCenter.getInstance().post(new PlayerEvent(32));
        }
    }

    /**
     * The two checks are independent, and any code other than 48 or 64 is ignored.
     */
    private void handlePlayerEvent(PlayerEvent event) {
        // 48: pause request
        if (event.what == 48) {
            player.pause();
        }
        // 64: resume request
        if (event.what == 64) {
            player.start();
        }
    }
}
