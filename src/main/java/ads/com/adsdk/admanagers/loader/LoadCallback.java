/*
 * Receives the download result on the download thread and turns it into AdLoader2 state. Ads for
 * installed packages are removed and the first remaining ad becomes loader.bean. A 998 message
 * then passes success to LoadHandler on the loader's thread. Failures call adFail directly on the
 * download thread.
 */
package ads.com.adsdk.admanagers.loader;

import ads.com.adsdk.admanagers.callback.AdDataCallback;
import ads.com.adsdk.admanagers.models.PlaqueBean;
import ads.com.adsdk.admanagers.util.AdUtils;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

final class LoadCallback implements AdDataCallback {
    private AdLoader2 loader;

    LoadCallback(AdLoader2 loader) {
        this.loader = loader;
    }

    @Override
    public final void onFailure(int code) {
        // Both network errors and non-200 responses from DownloadTask arrive here as code 1.
        loader.listener.adFail(1);
    }

    @Override
    public final void onDataLoaded(byte[] data) {
        // Decodes the body with the platform default charset.
        String str = new String(data);
        loader.beans = loader.parseBeans(str);
        Log.e("admin", str);
        // An empty parse result needs no action here, since parseBeans has already reported
        // adFail(2).
        if (loader.beans != null && loader.beans.size() > 0) {
            // Drop ads for apps that are already installed.
            List packages = AdUtils.getInstalledPackageNames(loader.context);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    String s = (String) packages.get(i);
                    if (!TextUtils.isEmpty(s)) {
                        for (int j = 0; j < loader.beans.size(); ++j) {
                            if (s.equals(((PlaqueBean) loader.beans
                                    .get(j)).getPkg())) {
                                loader.beans.remove(j--);
                            }
                        }
                    }
                }
            }
            // Every parsed ad was for an installed app; this is reported as code 1, the same code
            // a network failure gets.
            if (loader.beans.isEmpty()) {
                loader.listener.adFail(1);
                return;
            }
            loader.bean = (PlaqueBean) loader.beans.get(0);
            // Posting through the handler moves the adOnLoad callback off the download thread.
            Message msg = loader.handler.obtainMessage();
            msg.what = 998;
            loader.handler.sendMessage(msg);
        }
    }
}
