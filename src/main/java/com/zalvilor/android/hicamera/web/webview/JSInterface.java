/*
 * Common contract of the native modules; an implementation's answer reaches the page only through
 * the callbackId it was given.
 */
package com.zalvilor.android.hicamera.web.webview;

/**
 * A bridge module of HawkWebView: runs the page's call func with its JSON params; the answer goes
 * back through HawkWebView.callBackJS(callbackId, ...).
 */
public interface JSInterface {
    void excute(HawkWebView webContext, String func, String params, int callbackId);
}
