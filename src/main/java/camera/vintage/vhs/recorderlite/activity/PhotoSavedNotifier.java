/*
 * Runnable that runs after a photo is saved. It shows a confirmation toast and, while adsEnabled
 * is true, counts saves toward the interstitial.
 */
package camera.vintage.vhs.recorderlite.activity;

class PhotoSavedNotifier implements Runnable
{
    final MainActivity mainActivity;

    PhotoSavedNotifier(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run()
    {
        mainActivity.showToast(mainActivity, "Photo has been saved!");
        if(mainActivity.adsEnabled)
        {
            // interstitial is shown on the third saved photo
            mainActivity.interstitialCount++;
            // The equality test matches at one exact count; once interstitialCount passes 3, later
            // saves do not match here again.
            if (mainActivity.interstitialCount == 3) mainActivity.showInterstitial();
        }
    }
}
