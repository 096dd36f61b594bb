package camera.vintage.vhs.recorderlite.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * Opens the full version's store page when a touch on the Upgrade text is released on it.
 */
class UpgradeTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	UpgradeTouchListener(MainActivity master) {
		activity = master;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
				&& event.getX() <= v.getWidth() && event.getY() <= v.getHeight()) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goToMarket.setData(Uri.parse("market://details?id=camera.vintage.vhs.video"));
			activity.startActivity(goToMarket);
		}
		return true;
	}
}
