/*
 * Records the camera preview as H.264 video. prepare configures the codec for surface input and
 * creates its input Surface; setEglContext hands that surface to a RenderHandler together with the
 * preview's EGL context and texture, so the surface exists only after prepare. For each preview
 * frame, frameAvailableSoon counts a drain request in the base class. Only if recording is live
 * does it also ask the render handler to draw the texture into the codec. Stopping signals end of
 * input on the codec itself, and release frees the surface and render handler before the base
 * class stops the codec.
 */
package com.zalvilor.android.hicamera.video.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.view.Surface;

import com.zalvilor.android.sense.display.BeautyFilter;
import com.zalvilor.android.sense.display.FilterRenderer;
import com.zalvilor.android.sense.display.GlRenderer;

import java.io.IOException;

/**
 * H.264 encoder fed through its input surface: the preview's texture is drawn there by a
 * RenderHandler that shares the preview's EGL context.
 */
public class SurfaceEncoder extends VideoEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    /**
     * 4 * 1024 * 1024 gives 4,194,304 bits per second.
     */
    private static final int BIT_RATE = 4 * 1024 * 1024;

    private final BeautyFilter filter;
    private final RecordProgressListener progressListener;
    private RenderHandler renderHandler;
    private Surface surface;
    /**
     * These defaults of 720 by 960 apply unless setVideoSize is called before prepare, because the
     * format is built there.
     */
    private int width = 720;
    private int height = 960;

    public SurfaceEncoder(VideoRecorder recorder, BeautyFilter filter, VideoEncoderListener listener,
                          RecordProgressListener progressListener) {
        super(recorder, listener);
        this.filter = filter;
        this.progressListener = progressListener;
        renderHandler = RenderHandler.create("SurfaceEncoder");
    }

    /**
     * The size of the frames, before prepare.
     */
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One key frame each second, so at 25 fps roughly every 25th frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows the input surface to be created only after configure and before start.
        surface = codec.createInputSurface();
        codec.start();
        listener.onPrepared(this);
    }

    /**
     * Called by the preview renderer on its GL thread once it has the texture to record.
     */
    public void setEglContext(EGLContext context, int textureId) {
        renderHandler.setEglContext(context, textureId, surface, width, height, true);
    }

    /**
     * Called by the preview renderer for each frame: draws it into the codec, then drains.
     */
    public boolean frameAvailableSoon(GlRenderer renderer, int textureId) {
        boolean result = super.frameAvailableSoon();
        if (result) {
            renderHandler.requestRender(renderer, textureId, progressListener, width, height);
        }
        return result;
    }

    /**
     * As frameAvailableSoon, drawing through a filter.
     */
    public boolean frameAvailableSoon(GlRenderer renderer, FilterRenderer filterRenderer, int textureId) {
        boolean result = super.frameAvailableSoon();
        if (result) {
            renderHandler.requestFilterRender(renderer, filterRenderer, textureId, progressListener);
        }
        return result;
    }

    @Override
    protected void signalEndOfInputStream() {
        // A surface-fed codec is ended with signalEndOfInputStream rather than with an empty
        // queued buffer, because it has no input buffers for encode to fill.
        if (codec != null) {
            codec.signalEndOfInputStream();
        }
        endOfStream = true;
    }

    @Override
    protected void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (renderHandler != null) {
            renderHandler.release();
            renderHandler = null;
        }
        super.release();
    }
}
