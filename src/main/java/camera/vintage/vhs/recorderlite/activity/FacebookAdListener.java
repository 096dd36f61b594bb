package camera.vintage.vhs.recorderlite.activity;

import android.util.Log;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

class FacebookAdListener extends AbstractAdListener {
	
	final MainActivity activity;
	
	FacebookAdListener(MainActivity master){
		activity=master;
	}
    
    @Override
    public void onAdLoaded(Ad ad) {
        // Ad loaded callback
    	super.onAdLoaded(ad);
        Log.d("FB ADS", "Loaded");
    }

    @Override
    public void onError(Ad ad, AdError error) {
    	super.onError(ad, error);
    }

    @Override
    public void onAdClicked(Ad ad) {
    	super.onAdClicked(ad);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    	super.onInterstitialDisplayed(ad);
        Log.d("FB ADS", "Shown");
    }

    /**
     * After super runs, this requests a fresh ad through the activity, so a new one is loading
     * whenever the ad is dismissed.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
    	super.onInterstitialDismissed(ad);
        // Ad closed callback
    	activity.loadFbAd();
        Log.d("FB ADS", "Closed");
    }

	@Override
	public void onLoggingImpression(Ad ad) {
		super.onLoggingImpression(ad);
	}
}
