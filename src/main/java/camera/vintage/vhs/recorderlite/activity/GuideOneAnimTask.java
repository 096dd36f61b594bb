/*
 * Prepares the fade-out animation on the activity, then blocks its thread for one second. If
 * preference guide_1 is true or unset, it posts GuideOneShowTask to the UI thread with a fresh
 * fade-in animation, so the first guide appears.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import camera.vintage.vhs.recorder.R;

class GuideOneAnimTask implements Runnable {

	final GalleryActivity activity;
	
	GuideOneAnimTask(GalleryActivity master){
		activity=master;
	}

	public void run() {
		activity.guideAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		SystemClock.sleep(1000);
		if(activity.prefs.getBoolean("guide_1", true)){
			Animation fade_in=AnimationUtils.loadAnimation(activity, R.anim.fade_in);
			activity.runOnUiThread(new GuideOneShowTask(this, fade_in));
		}
	}
}
