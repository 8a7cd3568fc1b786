/*
 * Each encoder runs its own thread, started in the constructor, which waits on a shared lock for
 * drain requests or a stop request. frameAvailableSoon raises the pending-drain count. run takes
 * one request at a time and pulls finished output from the MediaCodec into the VideoRecorder. When
 * the output format arrives it adds this encoder's track and waits until the muxer has started. On
 * stop the thread drains, ends the input, drains to the end of stream, then releases the codec and
 * its share of the muxer. Calls go: construct, prepare, startRecording, frameAvailableSoon as
 * needed, stopRecording.
 */
package com.zalvilor.android.hicamera.video.render;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Base of the recording's encoders: a thread that drains one MediaCodec into the recorder's
 * muxer until the end of stream.
 */
public abstract class VideoEncoder implements Runnable {
    private static final int TIMEOUT_USEC = 10000;

    public interface VideoEncoderListener {
        void onPrepared(VideoEncoder encoder);

        void onStopped(VideoEncoder encoder);
    }

    protected final Object lock = new Object();
    /**
     * The recorder is held weakly; once it has been collected, drain and release do nothing with
     * it.
     */
    protected final WeakReference<VideoRecorder> recorder;
    protected final VideoEncoderListener listener;
    protected MediaCodec codec;
    protected volatile boolean capturing;
    protected volatile boolean endOfStream;
    private boolean requestStop;
    private int pendingDrains;
    private int trackIndex = -1;
    private boolean muxerStarted;
    private long lastPresentationUs;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public VideoEncoder(VideoRecorder recorder, VideoEncoderListener listener) {
        this.recorder = new WeakReference<>(recorder);
        this.listener = listener;
        // Registering here adds this encoder to the count the recorder's start() compares against
        // to know that every track is in.
        recorder.addEncoder(this);
        synchronized (lock) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                // The constructor blocks until run has reset its state and notified. Only then is
                // the thread ready to receive requests.
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (lock) {
            capturing = true;
            requestStop = false;
            lock.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (lock) {
            // A stop before start, or a repeated stop, is ignored.
            if (!capturing || requestStop) {
                return;
            }
            requestStop = true;
            lock.notifyAll();
        }
    }

    /**
     * Asks the thread to drain what the codec has made.
     */
    public boolean frameAvailableSoon() {
        synchronized (lock) {
            if (!capturing || requestStop) {
                return false;
            }
            // Requests are counted, so three frames signalled during one drain lead to three more
            // drain passes.
            pendingDrains++;
            lock.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (lock) {
            requestStop = false;
            pendingDrains = 0;
            lock.notify();
        }
        while (true) {
            boolean stop;
            boolean drain;
            synchronized (lock) {
                stop = requestStop;
                drain = pendingDrains > 0;
                if (drain) {
                    pendingDrains--;
                }
            }
            if (stop) {
                // Stopping happens in this order: drain what is ready, end the input, drain again
                // until the end-of-stream buffer arrives, then release.
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (drain) {
                drain();
            } else {
                synchronized (lock) {
                    try {
                        // With nothing to do, the thread sleeps until frameAvailableSoon,
                        // startRecording or stopRecording notifies it. An interrupt leaves the
                        // loop.
                        lock.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (lock) {
            requestStop = true;
            capturing = false;
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPresentationTimeUs());
    }

    /**
     * Queues raw input (audio); a null buffer ends the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        if (!capturing || codec == null) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            if (buffer != null) {
                input.put(buffer);
            }
            // A length of zero or less queues an empty buffer flagged as end of stream; this is
            // how signalEndOfInputStream ends a buffer-fed codec.
            if (length <= 0) {
                endOfStream = true;
                codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                codec.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
            }
        }
    }

    protected void drain() {
        VideoRecorder muxer = recorder.get();
        if (codec == null || muxer == null) {
            return;
        }
        int tries = 0;
        while (capturing) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before the end of stream, six empty 10 ms polls in one pass, about 60 ms, end
                // the pass. After the end of stream, polling continues until the end-of-stream
                // buffer comes out.
                if (!endOfStream && ++tries > 5) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                muxerStarted = true;
                // If other encoders have not added their tracks yet, this thread waits on the
                // recorder's monitor in 100 ms steps until the last encoder starts the muxer and
                // notifies.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec-config buffers hold setup data that the output format already carries,
                    // so their size is zeroed and they are not written as samples.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && muxerStarted) {
                    // Each sample is stamped with the clock at write time, which
                    // getPresentationTimeUs keeps from going backwards.
                    bufferInfo.presentationTimeUs = getPresentationTimeUs();
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                    lastPresentationUs = bufferInfo.presentationTimeUs;
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    capturing = false;
                    break;
                }
            }
        }
    }

    protected void release() {
        listener.onStopped(this);
        capturing = false;
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (muxerStarted) {
            VideoRecorder muxer = recorder.get();
            if (muxer != null) {
                muxer.stop();
            }
        }
    }

    /**
     * Never earlier than the last written sample, as the muxer needs.
     */
    protected long getPresentationTimeUs() {
        long now = System.nanoTime() / 1000L;
        // For example, if the clock reads 990 µs and the last sample was written at 1000 µs, the
        // result is 1000.
        return now < lastPresentationUs ? lastPresentationUs : now;
    }
}
