package com.zalvilor.android.hicamera.web.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvilor.android.hicamera.web.webview.jsbridge.DownLoadJsbridge;
import com.zalvilor.android.hicamera.web.webview.jsbridge.LoginJsbridge;
import com.zalvilor.android.hicamera.web.webview.jsbridge.ToolJsbridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The web home's WebView. The page calls window.HawkNative.invoke(module, func, paramsJson,
 * callbackId); the call runs on the UI thread in the bridge module named. Answers go back to the
 * page's HawkBridge.callback(callbackId, result), events to HawkBridge.onEvent(name, json).
 */
public class HawkWebView extends WebView {
    public static final String JS_NAME = "HawkNative";

    /** Set when the view only preloads a page into the cache. */
    public boolean mPreLoad;
    private final Map<String, JSInterface> jsHandlers = new HashMap<>();
    private final DownLoadJsbridge downloadBridge = new DownLoadJsbridge();

    public HawkWebView(Context context) {
        this(context, null);
    }

    public HawkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        jsHandlers.put("login", new LoginJsbridge());
        jsHandlers.put("download", downloadBridge);
        jsHandlers.put("tool", new ToolJsbridge());
        addJavascriptInterface(new JsEntry(), JS_NAME);
    }

    /** The object the page sees as window.HawkNative. */
    public class JsEntry {
        @JavascriptInterface
        public void invoke(final String module, final String func, final String params, final int callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    JSInterface handler = jsHandlers.get(module);
                    if (handler != null) {
                        handler.excute(HawkWebView.this, func, params, callbackId);
                    }
                }
            });
        }
    }

    /** The web activity's id: the page URL's "activityId" parameter, or null. */
    public String getActivityId() {
        String url = getUrl();
        return url == null ? null : Uri.parse(url).getQueryParameter("activityId");
    }

    public void callBackJS(int callbackId, String result) {
        runJS("HawkBridge.callback(" + callbackId + "," + JSONObject.quote(result) + ")");
    }

    public void fireEvent(String name, String json) {
        runJS("HawkBridge.onEvent(" + JSONObject.quote(name) + "," + json + ")");
    }

    private void runJS(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    public void removeJSHandler() {
        removeJavascriptInterface(JS_NAME);
        downloadBridge.release();
        jsHandlers.clear();
    }

    public void onDestroy() {
        stopLoading();
        removeAllViews();
        destroy();
    }
}
