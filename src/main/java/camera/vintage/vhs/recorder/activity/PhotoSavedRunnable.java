/*
 * Runs on the UI thread after MainActivity writes a photo. It shows a saved toast, then either
 * shows an interstitial, whose closing opens the photo through PhotoAdListener, or opens the photo
 * directly. The ad is skipped when AppUtils.shouldShowAd says no, or when the sku_remove or
 * sku_premium flag is set.
 */
package camera.vintage.vhs.recorder.activity;

import common.app.util.storage.AppUtils;

import core.vhs.camera.engine.ads.AdManager;
import core.vhs.camera.engine.billing.SkuStore;

public class PhotoSavedRunnable implements Runnable {
    public final MainActivity mainActivity;
    public final String savedPath;

    public PhotoSavedRunnable(MainActivity mainActivity, String savedPath) {
        this.mainActivity = mainActivity;
        this.savedPath = savedPath;
    }

    @Override
    public void run() {
        mainActivity.showCustomToast(mainActivity, "Photo has been saved!");
        boolean eligible = AppUtils.shouldShowAd(mainActivity);
        if (eligible
                && !SkuStore.getInstance(mainActivity).prefs.getBoolean("sku_remove", false)
                && !SkuStore.getInstance(mainActivity).prefs.getBoolean("sku_premium", false)) {
            // Show fullscreen interstitial, then open the photo
            AdManager.getInstance().showInterstitial(new PhotoAdListener(this), mainActivity);
        } else {
            mainActivity.openWatchAndShare(savedPath, 1000);
        }
    }
}
