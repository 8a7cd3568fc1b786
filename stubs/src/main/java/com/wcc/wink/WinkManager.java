/* Stand-in: the Wink manager under the name FunStikerActivity and DownLoadJsbridge use. */
package com.wcc.wink;

import android.content.Context;

public class WinkManager extends DownloadCenter {
    WinkManager(Context context, WinkOptions options) {
        super(context, options);
    }

    public static WinkManager getInstance() {
        return Wink.getInstance();
    }
}
