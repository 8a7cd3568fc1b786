/*
 * Delivers the load-success notification on the looper thread the handler was created on: message
 * 998 from LoadCallback calls the listener's adOnLoad, and any other code is ignored.
 */
package ads.com.adsdk.admanagers.loader;

import android.os.Handler;
import android.os.Message;

final class LoadHandler extends Handler {
    private AdLoader2 loader;

    LoadHandler(AdLoader2 loader) {
        this.loader = loader;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        switch (what) {
            case 998:
                this.loader.listener.adOnLoad();
                break;
            default:
                break;
        }
    }
}
