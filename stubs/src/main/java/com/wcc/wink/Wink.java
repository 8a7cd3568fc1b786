/* Stand-in: the one Wink manager, made by Bootstrap.init (see DownloadCenter). */
package com.wcc.wink;

import android.content.Context;

public class Wink extends WinkManager {
    private static volatile Wink instance;

    Wink(Context context, WinkOptions options) {
        super(context, options);
    }

    public static Wink getInstance() {
        return instance;
    }

    static void setInstance(Wink wink) {
        instance = wink;
    }
}
