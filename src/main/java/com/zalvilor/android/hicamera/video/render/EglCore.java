/*
 * Sets up an EGL14 display, a config and an OpenGL ES 2 context, optionally sharing another
 * context so that textures made there can be drawn here. Window surfaces made from that config are
 * wrapped in RenderSurface objects. A caller makes a RenderSurface current, draws, then swaps
 * buffers. Surfaces are released before the core, because the core's release terminates the
 * display they belong to.
 */
package com.zalvilor.android.hicamera.video.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * EGL14 display, config and context sharing the preview's context; makes window surfaces on the
 * encoder's input surface.
 */
public class EglCore {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;

    public EglCore(EGLContext shared, boolean depth, boolean recordable) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_DEPTH_SIZE, depth ? 16 : 0,
                recordable ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is requested and kept.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config,
                shared != null ? shared : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
    }

    public RenderSurface createWindowSurface(Object window) {
        int[] attribs = {EGL14.EGL_NONE};
        return new RenderSurface(EGL14.eglCreateWindowSurface(display, config, window, attribs, 0));
    }

    public void release() {
        // The context is unbound from this thread before it is destroyed, so it is no longer
        // current when it goes.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }

    /**
     * One window surface of this core.
     */
    public class RenderSurface {
        private final EGLSurface surface;

        RenderSurface(EGLSurface surface) {
            this.surface = surface;
        }

        public void makeCurrent() {
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }

        public void swapBuffers() {
            EGL14.eglSwapBuffers(display, surface);
        }

        public void release() {
            EGL14.eglDestroySurface(display, surface);
        }
    }
}
