/*
 * Stand-in for the ad network SDK (no network, no ad is fetched): it only lets the app's own
 * ad code run. loadAd makes the ad ready and reports it loaded; show reports it shown and then,
 * as a user closing it, closed.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Ignores the context and placement ID, and never calls onError or onAdClicked, which the SDK
 * calls when loading fails or the ad is tapped.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
