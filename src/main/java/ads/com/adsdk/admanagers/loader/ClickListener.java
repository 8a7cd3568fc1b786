/*
 * Handles a click on the view attached to an AdLoader2. It records the first ad's package and
 * tracking id in shared preferences, notifies the listener through adClick, then opens the ad's
 * click URL with a VIEW intent from the loader's context.
 */
package ads.com.adsdk.admanagers.loader;

import ads.com.adsdk.admanagers.models.PlaqueBean;
import ads.com.adsdk.admanagers.util.AdUtils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

final class ClickListener implements View.OnClickListener {
    private AdLoader2 loader;

    ClickListener(AdLoader2 loader) {
        this.loader = loader;
    }

    @Override
    public final void onClick(View v) {
        // Guards against clicks that arrive before a load finishes or after every ad was filtered
        // out.
        if (loader.beans == null || loader.beans.isEmpty()) {
            return;
        }
        String trackingId = ((PlaqueBean) loader.beans.get(0)).getTrackingId();
        String pkg = ((PlaqueBean) loader.beans.get(0)).getPkg();
        AdUtils.saveFlag(loader.context, pkg, true);
        AdUtils.saveString(loader.context, pkg + "ad", trackingId);
        // adClick is reported before the URL is opened, so it fires even when no app can open the
        // URL.
        loader.listener.adClick();
        String clk = ((PlaqueBean) loader.beans.get(0)).getClk();
        // Any failure to start the activity is caught and dropped, so the click does not propagate
        // an exception to the host.
        try {
            if (!TextUtils.isEmpty(clk)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(268435456);
                Uri contentUrl = Uri.parse(clk);
                intent.setData(contentUrl);
                loader.context.startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }
}
