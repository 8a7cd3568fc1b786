/*
 * The constructor creates the output folder and a new MPEG-4 muxer; encoders register themselves
 * in a list. prepare, startRecording and stopRecording are passed on to every encoder in
 * registration order. The synchronized track methods count encoders whose tracks are added. The
 * muxer starts when that count reaches the number of encoders, and writes are dropped until then.
 * Each stopping encoder lowers the count, and the last one stops and releases the muxer.
 */
package com.zalvilor.android.hicamera.video.render;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.zalvilor.android.cameralib.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the MediaMuxer of one recording, written to getStoragePath()+"alice_video/"+videoName+ext.
 * The muxer starts once every encoder has added its track, and stops when they all have stopped.
 */
public class VideoRecorder {
    /**
     * Name of the latest recording, without extension; its thumbnail takes the same name.
     */
    public static String videoName;

    private final String outputPath;
    private final MediaMuxer muxer;
    private final List<VideoEncoder> encoders = new ArrayList<>();
    private int startedCount;
    private boolean started;

    public VideoRecorder(Context context, String ext) throws IOException {
        File dir = new File(ImageUtils.getStoragePath(context) + "alice_video/");
        dir.mkdirs();
        // This is set by each new recorder, so the static name always refers to the most recently
        // created one.
        videoName = ImageUtils.newFileName();
        outputPath = new File(dir, videoName + ext).getPath();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(VideoEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (VideoEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (VideoEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    public void stopRecording() {
        for (VideoEncoder encoder : encoders) {
            encoder.stopRecording();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    synchronized int addTrack(MediaFormat format) {
        return muxer.addTrack(format);
    }

    /**
     * Called by each encoder once its track is added; true once the muxer runs.
     */
    synchronized boolean start() {
        startedCount++;
        // With two encoders, the first call leaves the count at 1 and returns false. The second
        // brings it to 2, starts the muxer, wakes the waiting encoders and returns true.
        if (startedCount == encoders.size()) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    synchronized void stop() {
        startedCount--;
        if (startedCount <= 0 && started) {
            muxer.stop();
            muxer.release();
            started = false;
        }
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }
}
