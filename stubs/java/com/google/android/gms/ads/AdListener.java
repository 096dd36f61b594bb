/*
 * Stand-in for the ad network SDK (no network, no ad is fetched): it only lets the app's own
 * ad code run. loadAd makes the ad ready and reports it loaded; show reports it shown and then,
 * as a user closing it, closed.
 */
package com.google.android.gms.ads;

/**
 * Lacks onAdFailedToLoad and onAdOpened, which Google's AdListener also has.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdClosed() {}
}
