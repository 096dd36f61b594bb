/*
 * Waits half a second on its own thread. If preference guide_2 is true or unset, it posts
 * GuideTwoShowTask to the UI thread with a fresh fade-in animation, so the second guide appears.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import camera.vintage.vhs.recorder.R;

class GuideTwoAnimTask implements Runnable {
	
	final GalleryActivity activity;
	
	GuideTwoAnimTask(GalleryActivity master){
		activity=master;
	}

	public void run() {
		SystemClock.sleep(500);
		if(activity.prefs.getBoolean("guide_2", true)){
			Animation fade_in=AnimationUtils.loadAnimation(activity, R.anim.fade_in);
			activity.runOnUiThread(new GuideTwoShowTask(this, fade_in));
		}
	}
}
