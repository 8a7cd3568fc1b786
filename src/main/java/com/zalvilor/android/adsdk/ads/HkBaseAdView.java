/*
 * A ViewGroup that hosts a single ad creative and passes configuration, loading, lifecycle and
 * show/close calls to an AdViewDelegate created in the constructor. The delegate exists only when
 * the constructor receives a non-null context. Every forwarding method checks for it, so a view
 * built without one ignores calls and its getters return null. Sizing uses only the first child:
 * the view measures and centres it when it is present and visible, and otherwise reserves the
 * configured ad size.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.core.AdViewDelegate;
import com.zalvilor.android.adsdk.ads.util.Logger;

public class HkBaseAdView extends ViewGroup {

    private AdViewDelegate adDelegate;

    public HkBaseAdView(Context context) {
        super(context);
        if (context == null) {
            Logger.logFormat("param error : %s", new Object[]{"context can not be null"});
        } else {
            // Passes this view with no attributes; the two-argument constructor forwards the XML
            // attribute set instead.
            adDelegate = new AdViewDelegate(this, null);
        }
    }

    public HkBaseAdView(Context context, AttributeSet set) {
        super(context, set);
        if (context == null) {
            Logger.logFormat("param error : %s", new Object[]{"context can not be null"});
        } else {
            adDelegate = new AdViewDelegate(this, set);
        }
    }

    public void setAdListner(HkAdListener adListener) {
        try {
            if (adDelegate != null) {
                adDelegate.setAdListener(adListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdUnitId(String adUnitId) {
        try {
            if (adDelegate != null) {
                adDelegate.setAdUnitId(adUnitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ad unit ID for this banner.
     */
    public String getAdUnitId() {
        try {
            if (adDelegate != null) {
                return adDelegate.getAdUnitId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setAdSize(HkAdSize adSize) {
        try {
            if (adDelegate != null) {
                adDelegate.setAdSize(adSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HkAdSize getAdSize() {
        try {
            if (adDelegate != null) {
                return adDelegate.getAdSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @RequiresPermission("android.permission.INTERNET")
    public void loadAd(HkAdRequest adRequest) {
        try {
            if (adDelegate != null) {
                adDelegate.loadAd(adRequest);
            }
        } catch (Exception e) {
            // The delegate is non-null here, since only its loadAd call sits inside the try; with
            // a listener the failure becomes onAdFailedLoad(5), otherwise the stack trace is
            // printed.
            if (adDelegate.getAdListener() == null) {
                e.printStackTrace();
            } else {
                adDelegate.getAdListener().onAdFailedLoad(5);
            }
        }
    }

    public void pause() {
        try {
            if (adDelegate != null) {
                adDelegate.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (adDelegate != null) {
                adDelegate.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys this AdView.
     */
    public void destory() {
        // Not wrapped in try/catch like the other methods, so an exception from the delegate's
        // destroy reaches the caller.
        if (adDelegate != null) {
            adDelegate.destroy();
        }
    }


    /**
     * Shows the ad content
     */
    public void show() {
        try {
            if (adDelegate != null) {
                adDelegate.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the ad content
     */
    public void close() {
        try {
            if (adDelegate != null) {
                adDelegate.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        View mDrawView = getChildAt(0);
        // There is nothing to place when there is no child or the child is GONE; children after
        // index 0 are never laid out by this method.
        if (mDrawView == null || mDrawView.getVisibility() == GONE) {
            return;
        }

        int width = mDrawView.getMeasuredWidth();
        int height = mDrawView.getMeasuredHeight();
        // Centres using the child's measured size within the given bounds: r - l = 400 and width
        // 320 give lef 40, so the child spans 40 to 360.
        int lef = (r - l - width) / 2;
        int top = (b - t - height) / 2;
        mDrawView.layout(lef, top, lef + width, top + height);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        View mDrawView = getChildAt(0);
        // Without a visible child, the ad size in pixels reserves space for the creative; if no
        // size is set, both values stay 0 and only the suggested minimums apply.
        if (mDrawView == null || mDrawView.getVisibility() == GONE) {
            HkAdSize size = getAdSize();
            if (size != null) {
                Context context = getContext();
                width = size.getWidthInPixels(context);
                height = size.getHeightInPixels(context);
            }

        } else {
            // measureChild combines this view's specs with the child's layout params and this
            // view's padding.
            measureChild(mDrawView, widthMeasureSpec, heightMeasureSpec);
            width = mDrawView.getMeasuredWidth();
            height = mDrawView.getMeasuredHeight();
        }

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize lets the spec win: for a 320 px wide ad, an EXACTLY spec of 400 gives 400,
        // an AT_MOST spec of 300 gives 300, and UNSPECIFIED keeps 320.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),//宽
                resolveSize(height, heightMeasureSpec));//高
    }
}
