/*
 * Runs a dedicated render thread that owns an EGL core and window surface, and draws a texture
 * onto that window on request. Other threads pass state through fields guarded by one lock. create
 * starts the thread and waits until it runs. setEglContext asks the thread to build the EGL
 * surface and blocks until it has. Each render request adds one pending draw, which the loop
 * consumes one per pass and otherwise sleeps on the lock; release waits for EGL teardown and loop
 * exit.
 */
package com.zalvilor.android.hicamera.video.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalvilor.android.sense.display.FilterRenderer;
import com.zalvilor.android.sense.display.GlRenderer;

public final class RenderHandler implements Runnable {
    private static final boolean DEBUG = true;
    private static final String TAG = "RenderHandler";

    /**
     * Single monitor for every field below; all hand-offs between caller threads and the render
     * thread use wait and notifyAll on it.
     */
    private final Object lock = new Object();
    private EGLContext eglContext;
    private boolean needPrepare;
    private Object window;
    private EglCore eglCore;
    private EglCore.RenderSurface eglSurface;
    private boolean recordable;

    private GlRenderer renderer;
    private int textureId = -1;
    private int width;
    private int height;

    private RecordProgressListener frameListener;

    /**
     * Counts requests not yet drawn, so three requests before the thread wakes give three draws,
     * each using the latest stored renderer and texture.
     */
    private int pendingDraws;

    private FilterRenderer filter;

    private boolean released;

    private boolean useFilter = false;

    /**
     * factory method to create render thread
     */
    public static final RenderHandler create(final String name) {
        Log.v(TAG, "createHandler:");
        final RenderHandler handler = new RenderHandler();
        // The lock is held before the thread starts, so the notifyAll at the start of run cannot
        // fire before this wait begins and be missed.
        synchronized (handler.lock) {
            new Thread(handler, !TextUtils.isEmpty(name) ? name : TAG).start();
            try {
                handler.lock.wait();
            } catch (final InterruptedException e) {
            }
        }
        return handler;
    }

    /**
     * prepare and set window to render
     */
    public final void setEglContext(final EGLContext shared_context, final int shared_texture, final Object surface,
                                    final int w, final int h, final boolean isRecordable) {
        if (DEBUG) Log.i(TAG, "setEglContext:");
        if (!((surface instanceof Surface) || (surface instanceof SurfaceTexture)
                || (surface instanceof SurfaceHolder)))
            throw new RuntimeException("unsupported window type:" + surface);
        synchronized (lock) {
            if (released) return;
            eglContext = shared_context;
            textureId = shared_texture;
            window = surface;
            recordable = isRecordable;
            // Tells the loop to rebuild EGL on its next pass; the wait below is ended by the
            // notifyAll in internalPrepare.
            needPrepare = true;
            width = w;
            height = h;
            lock.notifyAll();
            try {
                lock.wait();
            } catch (final InterruptedException e) {
            }
        }
    }

    /**
     * request re-draw drawing
     */
    public final void requestDraw() {
        // Repeats the last request with the stored renderer, texture, listener and size, adding
        // one more pending draw.
        requestRender(renderer, textureId, frameListener, width, height);
    }

    /**
     * request rendering
     */
    public final void requestRender(final GlRenderer renderer, final int textureId, final RecordProgressListener listener, int w, int h) {
        synchronized (lock) {
            if (released) return;
            this.textureId = textureId;
            this.renderer = renderer;
            width = w;
            height = h;
            frameListener = listener;
            pendingDraws++;
            lock.notifyAll();
        }
    }

    /**
     * Unlike requestRender this keeps width and height, since the filter draw path calls
     * renderer.draw(filter, textureId) without a size.
     */
    public final void requestFilterRender(final GlRenderer renderer, final FilterRenderer filter, final int textureId, final RecordProgressListener listener) {
        synchronized (lock) {
            if (released) return;
            this.textureId = textureId;
            this.renderer = renderer;
            this.filter = filter;
            useFilter = true;
            frameListener = listener;
            pendingDraws++;
            lock.notifyAll();
        }
    }

    public boolean isSurfaceValid() {
        synchronized (lock) {
            // Only a Surface is checked; SurfaceTexture, SurfaceHolder and null count as valid,
            // and internalPrepare sets window to null, so this is true once preparation has run.
            return !(window instanceof Surface) || ((Surface) window).isValid();
        }
    }

    public final void release() {
        if (DEBUG) Log.i(TAG, "release:");
        synchronized (lock) {
            if (released)
                return;
            // The wait below returns after the loop has exited and internalRelease has run, when
            // run issues its final notifyAll.
            released = true;
            lock.notifyAll();
            try {
                lock.wait();
            } catch (final InterruptedException e) {
            }
        }
    }

    @Override
    public final void run() {
        Log.i(TAG, "RenderHandler thread started:");
        synchronized (lock) {
            released = false;
            needPrepare = false;
            pendingDraws = 0;
            lock.notifyAll();
        }
        boolean localRequestDraw;
        for (; ; ) {
            synchronized (lock) {
                if (released) break;
                if (needPrepare) {
                    needPrepare = false;
                    internalPrepare();
                }
                // The decision is made under the lock, but GL drawing below runs outside it so
                // callers are not blocked during a draw.
                localRequestDraw = (pendingDraws > 0);

                if (localRequestDraw) {
                    pendingDraws--;
                }
            }
            if (localRequestDraw) {
                Log.i(TAG, "localRequestDraw");
                // Without an EGL core or with a negative texture id the request is still consumed
                // and nothing is drawn.
                if ((eglCore != null) && (textureId >= 0)) {
                    eglSurface.makeCurrent();
                    Log.i(TAG, "makeCurrent");

                    // Filter mode still calls the frame listener when filter or renderer is null,
                    // whereas plain mode calls it only after an actual draw.
                    if (!useFilter) {
                        Log.i(TAG, "mFilter");
                        if (renderer != null) {
                            Log.i(TAG, "mGlRender");
                            renderer.draw(textureId, width, height);
                            if (frameListener != null) {
                                Log.i(TAG, "onFrameUpdate");
                                frameListener.onFrameUpdate();
                            }
                        }
                    } else {
                        Log.i(TAG, "our Filter mode");
                        if (filter != null && renderer != null) {

                            renderer.draw(filter, textureId);
                        }
                        if (frameListener != null) {
                            frameListener.onFrameUpdate();
                        }
                    }
                    eglSurface.swapBuffers();
                }
            } else {
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (final InterruptedException e) {
                        // An interrupt while idle ends the loop, which then releases EGL as if
                        // release had been called.
                        break;
                    }
                }
            }
        }
        synchronized (lock) {
            released = true;
            // Teardown happens on this thread, which created the EGL objects, before waking any
            // release caller.
            internalRelease();
            lock.notifyAll();
        }
        Log.i(TAG, "RenderHandler thread finished:");
    }

    private final void internalPrepare() {
        Log.i(TAG, "internalPrepare:");
        // Frees any previous surface and core, so calling setEglContext again replaces them.
        internalRelease();
        eglCore = new EglCore(eglContext, false, recordable);
        eglSurface = eglCore.createWindowSurface(window);
        eglSurface.makeCurrent();
        window = null;
        // Called only from inside run's synchronized block, so this notify is legal; the
        // setEglContext caller resumes once the loop leaves the lock.
        lock.notifyAll();    // wake up thread which is waiting for window is set
    }

    private final void internalRelease() {
        Log.i(TAG, "internalRelease:");
        // The window surface is released before the core that created it.
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    public int getTextureId() {
        return textureId;
    }
}
