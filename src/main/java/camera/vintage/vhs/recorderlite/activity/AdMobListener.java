package camera.vintage.vhs.recorderlite.activity;

import com.google.android.gms.ads.AdListener;

class AdMobListener extends AdListener {
    
	final MainActivity activity;
	
	AdMobListener(MainActivity master){
		activity=master;
	}
	
    /**
     * Loads the next interstitial whenever an ad is closed.
     */
    @Override
    public void onAdClosed() {
        activity.loadInterstitial();
    }
}
