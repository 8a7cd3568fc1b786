/*
 * Has no state; release has an empty body, so calling it has no effect.
 */
package com.zalvilor.android.hicamera.splash.ad;

/**
 * Splash ad holder. SplashActivity releases it on destroy; nothing in the app creates one.
 */
public class SplashAdManager {

    public void release() {
    }
}
