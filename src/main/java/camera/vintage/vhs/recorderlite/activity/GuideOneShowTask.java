/*
 * Runs on the UI thread for GuideOneAnimTask. It puts the first guide drawable into the activity's
 * guide image, then fades in the guide layout.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.view.View;
import android.view.animation.Animation;

import camera.vintage.vhs.recorder.R;

class GuideOneShowTask implements Runnable {
	
	final GuideOneAnimTask parent;
	final Animation animation;
	
	GuideOneShowTask(GuideOneAnimTask par, Animation ani){
		parent=par;
		animation=ani;
	}

	public void run() {
		parent.activity.guideImage.setImageResource(R.drawable.guide_1);
		// The animation is attached before the view is made visible, so the layout appears through
		// the fade rather than all at once.
		parent.activity.guideLayout.setAnimation(animation);
		parent.activity.guideLayout.setVisibility(View.VISIBLE);
		animation.start();
	}
}
