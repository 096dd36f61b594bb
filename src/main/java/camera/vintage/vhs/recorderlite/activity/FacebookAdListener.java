package camera.vintage.vhs.recorderlite.activity;

import android.util.Log;

import com.facebook.ads.a_2;

class FacebookAdListener extends a_2 {
	
	final MainActivity activity;
	
	FacebookAdListener(MainActivity master){
		activity=master;
	}
    
    @Override
    public void a(com.facebook.ads.b ad) {
        // Ad loaded callback
    	super.a(ad);
        Log.d("FB ADS", "Loaded");
    }

    @Override
    public void a(com.facebook.ads.b ad, com.facebook.ads.c error) {
    	super.a(ad, error);
    }

    @Override
    public void b(com.facebook.ads.b ad) {
    	super.b(ad);
    }

    @Override
    public void c(com.facebook.ads.b ad) {
    	super.c(ad);
        Log.d("FB ADS", "Shown");
    }

    /**
     * After super runs, this requests a fresh ad through the activity, so a new one is loading
     * whenever d fires.
     */
    @Override
    public void d(com.facebook.ads.b ad) {
    	super.d(ad);
        // Ad closed callback
    	activity.loadFbAd();
        Log.d("FB ADS", "Closed");
    }

	@Override
	public void e(com.facebook.ads.b ad) {
		super.e(ad);
	}
}
