package camera.vintage.vhs.recorderlite.activity;

import com.google.android.gms.ads.a_2;

class AdMobListener extends a_2 {
    
	final MainActivity activity;
	
	AdMobListener(MainActivity master){
		activity=master;
	}
	
    /**
     * Loads the next interstitial whenever a() fires.
     */
    @Override
    public void a() {
        activity.loadInterstitial();
    }
}
