/*
 * Updates the time label and seek bar from the player's position. It then re-posts itself every
 * 100 ms on the activity's handler for as long as the player exists and playing is true, so
 * clearing either one ends the loop.
 */
package camera.vintage.vhs.recorderlite.activity;

import camera.vintage.vhs.recorderlite.utils.MediaUtils;

class PlaybackProgressTask implements Runnable {

	final WatchAndShareActivity activity;

	PlaybackProgressTask(WatchAndShareActivity wnsActivity) {
		activity = wnsActivity;
	}

	@Override
	public void run() {
		if (activity.mediaPlayer != null && activity.playing) {
			// The bar counts seconds, so 12345 ms becomes 12, while the label gets the full
			// millisecond value.
			int currentSec = activity.mediaPlayer.getCurrentPosition() / 1000;
			activity.currentTimeView.setText(MediaUtils.formatMillis(activity.mediaPlayer.getCurrentPosition()));
			activity.progressBar.setProgress(currentSec);
			activity.handler.postDelayed(this, 100);
		}
	}
}
