// Stand-in for the DU ad SDK: an interstitial shown as a plain dialog.
package com.duapps.ad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private final int placementId;
    private InterstitialListener listener;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialAd(Context context, int placementId, Type type) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub load contacts no server and the result depends only on placementId > 0. The
     * constructor ignores the type, and show opens a plain AlertDialog.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId > 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdReceive();
                } else {
                    listener.onAdFail(AdError.NO_FILL_ERROR_CODE);
                }
            }
        });
    }

    /** The button counts as a click; dismissing the dialog closes the ad. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        dialog = new AlertDialog.Builder(context)
                .setTitle("DU ad " + placementId)
                .setMessage("A plain interstitial ad.")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }
                })
                .show();
        if (listener != null) {
            listener.onAdPresent();
        }
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destory() {
        listener = null;
    }

    public enum Type {
        SCREEN
    }
}
