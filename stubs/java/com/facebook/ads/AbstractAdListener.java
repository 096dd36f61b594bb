/*
 * Stand-in for the ad network SDK (no network, no ad is fetched): it only lets the app's own
 * ad code run. loadAd makes the ad ready and reports it loaded; show reports it shown and then,
 * as a user closing it, closed.
 */
package com.facebook.ads;

public abstract class AbstractAdListener implements InterstitialAdListener {
    @Override
    public void onAdLoaded(Ad ad) {}

    @Override
    public void onError(Ad ad, AdError error) {}

    @Override
    public void onAdClicked(Ad ad) {}

    @Override
    public void onInterstitialDisplayed(Ad ad) {}

    @Override
    public void onInterstitialDismissed(Ad ad) {}

    @Override
    public void onLoggingImpression(Ad ad) {}
}
