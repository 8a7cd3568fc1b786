// Stand-in for the Flurry ad SDK: one asset; text goes into a TextView, an image asset (no text)
// shows a placeholder of one solid colour.
package com.flurry.android.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FlurryAdNativeAsset {
    private final String text;

    FlurryAdNativeAsset(String text) {
        this.text = text;
    }

    /**
     * This stub gives image assets a solid colour, whereas Flurry loads the asset's real image.
     */
    public void loadAssetIntoView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(0x7B, 0x3F, 0xBF)));
        }
    }
}
