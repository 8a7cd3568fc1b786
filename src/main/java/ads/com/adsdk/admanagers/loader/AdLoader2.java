/*
 * Requests a list of ads from a remote feed and exposes the first usable one through getters and
 * an AdListener2. requestAd starts a background download. Its LoadCallback parses the JSON with
 * parseBeans, removes ads for installed packages and stores the first ad in bean. It then posts
 * message 998 to LoadHandler, which calls adOnLoad. A view passed to attachView gets a
 * ClickListener that reports the click and opens the ad's click URL. The ad id lives in a static
 * AdIdHolder, so setAdId on any instance changes it for all loaders.
 */
package ads.com.adsdk.admanagers.loader;

import ads.com.adsdk.admanagers.callback.AdListener2;
import ads.com.adsdk.admanagers.task.AdvertisingInfo;
import ads.com.adsdk.admanagers.identity.AdIdHolder;
import ads.com.adsdk.admanagers.models.PlaqueBean;
import ads.com.adsdk.admanagers.util.AdUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader2 {

    private View view;
    Context context;
    /**
     * All parsed ads after filtering; written on the download thread by LoadCallback and read by
     * ClickListener.
     */
    ArrayList beans;
    AdListener2 listener;
    /**
     * First ad of beans once loading succeeds; null before then, which makes each getter return
     * null.
     */
    PlaqueBean bean = null;
    /**
     * Bound to the constructing thread's looper, so adOnLoad is delivered on that thread; an
     * AdLoader2 must be built on a thread that has a looper.
     */
    Handler handler = new LoadHandler(this);
    public static AdIdHolder idHolder = new AdIdHolder();

    public AdLoader2(Context context) {
        this.context = context;
    }

    /**
     * Reads the "rad" array into PlaqueBean objects; missing keys become empty strings, and
     * need_preview becomes false, through optString and optBoolean. An absent or empty array
     * reports adFail(2), and so does malformed JSON, which then returns an empty list; listener
     * must already be set, as requestAd does.
     */
    final ArrayList parseBeans(String jsonStr) {
        ArrayList beans = new ArrayList();
        try {
            JSONObject j = new JSONObject(jsonStr);
            JSONArray array = j.optJSONArray("rad");
            int length = array == null ? 0 : array.length();
            for (int i = 0; i < length; ++i) {
                PlaqueBean bean = new PlaqueBean(
                        Parcel.obtain());
                JSONObject o = array.optJSONObject(i);
                String trackingId = o.optString("tracking_id");
                bean.setTrackingId(trackingId);
                String pkg = o.optString("pkg");
                bean.setPkg(pkg);
                String clkTracker = o.optString("clktracker");
                bean.setClkTracker(clkTracker);
                String clkStr = o.optString("clk");
                bean.setClk(clkStr);
                String ctaText = o.optString("ctatext");
                bean.setCtaText(ctaText);
                String iconImage = o.optString("iconimage");
                bean.setIconImage(iconImage);
                String mainImage = o.optString("mainimage");
                bean.setMainImage(mainImage);
                String title = o.optString("title");
                bean.setTitle(title);
                String textStr = o.optString("text");
                bean.setText(textStr);
                String downloadURL = o.optString("download_url");
                bean.setDownloadUrl(downloadURL);
                boolean needPreview = o.optBoolean("need_preview");
                bean.setNeedPreview(needPreview);
                beans.add(bean);
            }
            if (length <= 0) {
                listener.adFail(2);
            }
        } catch (JSONException jex) {
            listener.adFail(2);
        }
        return beans;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Replaces any earlier listener, then downloads on a new thread; results come back through
     * LoadCallback, with failures as adFail(1) from the network path or adFail(2) from parsing.
     */
    public void requestAd(AdListener2 listener) {
        this.listener = null;
        this.listener = listener;
        Context context = this.context;
        int version = AdUtils.getAppVersion(context);
        // The query carries the ad id, the advertising id and the adjusted app version, e.g.
        // version=15 for versionCode 5. The system property "ads.plaque.url" replaces the feed URL.
        String url = System.getProperty("ads.plaque.url", "https://ads.example/pull/top_country_offer")
                + "?id=" + this.idHolder.getId()
                + "&gaid=" + AdvertisingInfo.gaid + "&version=" + version;
        // Logs the full request URL, advertising id included, at error level under tag "admin".
        Log.e("admin", url);
        AdUtils.downloadAsync(url, new LoadCallback(this));
    }

    /**
     * A null view is ignored, so a previously attached view stays in place.
     */
    public void attachView(View view) {
        if (view != null) {
            this.view = view;
            this.view.setOnClickListener(new ClickListener(this));
        }
    }

    /**
     * Writes the shared static holder, so the id applies to every AdLoader2 instance and to every
     * request made afterwards.
     */
    public void setAdId(String paramString) {
        this.idHolder.setId(paramString);
    }

    /**
     * Like the other getters below, returns null until a successful load has set bean.
     */
    public String getTitle() {

        String title = null;
        if (bean != null) {
            title = bean.getTitle();
        }
        return title;
    }

    public String getDescription() {

        String description = null;
        if (bean != null) {
            description = bean.getText();
        }
        return description;
    }

    public String getIconUrl() {

        String iconUrl = null;
        if (bean != null) {
            iconUrl = bean.getIconImage();
        }
        return iconUrl;
    }

    public String getButtonText() {
        String buttonText = null;
        if (bean != null) {
            buttonText = bean.getCtaText();
        }
        return buttonText;
    }

    public String getImageUrl() {
        String imageUrl = null;
        if (bean != null) {
            imageUrl = bean.getMainImage();
        }
        return imageUrl;
    }
}
