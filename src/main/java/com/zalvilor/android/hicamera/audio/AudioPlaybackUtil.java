/*
 * Starts AudioPlayerService with an intent that carries the file path and the loop flag as extras,
 * or stops that service.
 */
package com.zalvilor.android.hicamera.audio;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops AudioPlayerService.
 */
public class AudioPlaybackUtil {

    public static void play(Context context, boolean loop, String path) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.putExtra("music_path", path);
        // music_mode carries the loop flag as a boolean.
        intent.putExtra("music_mode", loop);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, AudioPlayerService.class));
    }
}
