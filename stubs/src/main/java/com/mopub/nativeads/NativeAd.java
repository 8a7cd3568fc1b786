// Stand-in for the MoPub SDK: one plain native ad that builds and fills its own view (title and
// text on a solid placeholder background).
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAd {
    private final String title;
    private final String text;

    public NativeAd(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public View createAdView(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setBackgroundColor(Color.rgb(0xBF, 0x7F, 0x3F));
        view.setTextColor(Color.WHITE);
        return view;
    }

    /**
     * Does nothing here; the real ad registers the view for impression and click tracking.
     */
    public void prepare(View view) {
    }

    public void renderAdView(View view) {
        ((TextView) view).setText(title + "\n" + text);
    }
}
