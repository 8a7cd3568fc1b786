/*
 * Encodes microphone sound as one track of the recording: mono AAC-LC at 44100 Hz and 64000 bit/s.
 * prepare configures and starts the codec, then reports to the listener. startRecording sets the
 * capture flag through the base class and then starts a separate thread. That thread reads PCM
 * blocks, queues them to the codec and wakes the base drain thread after each block. The capture
 * loop ends when capturing falls or the end of stream is reached.
 */
package com.zalvilor.android.hicamera.video.render;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The recording's sound track: microphone PCM from AudioRecord encoded to AAC.
 */
public class MuxerHelper extends VideoEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;

    public MuxerHelper(VideoRecorder recorder, VideoEncoderListener listener) {
        super(recorder, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "MuxerHelper.audio").start();
    }

    /**
     * Reads the microphone while recording and hands each block to the codec.
     */
    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, SAMPLES_PER_FRAME * 2 * 4));
        try {
            if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
                // If the AudioRecord failed to initialise, no audio is queued at all; the finally
                // block still releases it.
                return;
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
            audio.startRecording();
            while (capturing && !endOfStream) {
                buffer.clear();
                int read = audio.read(buffer, SAMPLES_PER_FRAME * 2);
                if (read > 0) {
                    // Reading into a direct buffer does not move its position. Setting the
                    // position and then flipping makes the limit equal to the bytes read, so
                    // encode copies only those bytes.
                    buffer.position(read);
                    buffer.flip();
                    encode(buffer, read, getPresentationTimeUs());
                    frameAvailableSoon();
                }
            }
            audio.stop();
        } finally {
            audio.release();
        }
    }
}
