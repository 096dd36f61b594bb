/*
 * Once the interstitial shown after a saved photo closes, opens the watch-and-share screen for
 * that photo with type 1000, just as the no-ad branch does.
 */
package camera.vintage.vhs.recorder.activity;

import core.vhs.camera.engine.ads.AdListener;

public class PhotoAdListener implements AdListener {
    public final PhotoSavedRunnable photoSavedRunnable;

    public PhotoAdListener(PhotoSavedRunnable photoSavedRunnable) {
        this.photoSavedRunnable = photoSavedRunnable;
    }

    @Override
    public void onAdClosed() {
        photoSavedRunnable.mainActivity.openWatchAndShare(
                photoSavedRunnable.savedPath, 1000);
    }
}
