/*
 * WebView that owns a thin horizontal ProgressBar as a child view and installs a ChromeClient,
 * which shows, updates and hides the bar as pages load. The bar is placed with AbsoluteLayout
 * params at the WebView's scroll origin. It is moved on every scroll so it stays at the top of the
 * visible area instead of scrolling away with the content.
 */
package com.ralsadex.account.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * Custom WebView which display progress at the top of the WebView.
 */
public final class ProgressWebView extends WebView {
    ProgressBar progressBar;

    public ProgressWebView(final Context context) {
        super(context);
        
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        
        // The height is 2dp converted to pixels and rounded. For example, density 3.0 gives
        // (int)(6.0 + 0.5) = 6 px, and density 1.5 gives (int)(3.0 + 0.5) = 3 px.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) ((2.f * context.getResources().getDisplayMetrics().density) + 0.5f),
                0, // x
                0 // y
                );
        
        this.progressBar.setLayoutParams(layoutParams);
        this.progressBar.setBackgroundColor(Color.WHITE);

        this.addView(progressBar);
        this.setWebChromeClient(new ChromeClient(this));
    }
    
    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Keep the progress bar at the top of the visible area while scrolling.
        ViewGroup.LayoutParams layoutParams = this.progressBar.getLayoutParams();
        // If the bar's params have been replaced by another type, the bar is left where it is and
        // scrolling still proceeds.
        if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) layoutParams;
            params.x = l;
            params.y = t;
            this.progressBar.setLayoutParams(params);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
