/*
 * Runs on the UI thread for GuideTwoAnimTask. It swaps the guide image to the second guide
 * drawable and fades in the guide layout, in the same steps as GuideOneShowTask.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.view.View;
import android.view.animation.Animation;

import camera.vintage.vhs.recorder.R;

class GuideTwoShowTask implements Runnable {
	
	final GuideTwoAnimTask parent;
	final Animation animation;
	
	GuideTwoShowTask(GuideTwoAnimTask par, Animation ani){
		parent=par;
		animation=ani;
	}

	public void run() {
		parent.activity.guideImage.setImageResource(R.drawable.guide_2);
		parent.activity.guideLayout.setAnimation(animation);
		parent.activity.guideLayout.setVisibility(View.VISIBLE);
		animation.start();
	}
}
