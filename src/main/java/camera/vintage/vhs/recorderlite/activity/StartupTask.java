/*
 * Loads the shutter and recording sounds, then counts toward the rating prompt while rating_status
 * is 0. Each run adds one to rating_count if any image or video exists. After a one-second wait,
 * RatingPromptTask is posted to the UI thread once the count reaches five.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.os.SystemClock;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.utils.MediaFiles;
import camera.vintage.vhs.recorderlite.utils.StoragePaths;

class StartupTask implements Runnable {
	
	final MainActivity activity;
	
	StartupTask(MainActivity master){
		activity=master;
	}

	public void run() {
		activity.soundPlayer.loadKeySound(R.raw.camera_shutter);
		activity.soundPlayer.loadSounds(R.raw.start_record, R.raw.stop_record);
		if (activity.prefs.getInt("rating_status", 0) == 0) {
			int count = activity.prefs.getInt("rating_count", 0);
			if (MediaFiles.listImages(StoragePaths.imageDir).size() > 0
					|| MediaFiles.listVideos(StoragePaths.videoDir).size() > 0)
				activity.prefsEditor.putInt("rating_count", ++count).apply();
			SystemClock.sleep(1000);
			// The count checked here is the incremented one. For example, a stored 4 with media
			// present becomes 5 and shows the prompt, while a stored 4 with no media stays at 4
			// and does not.
			if (count >= 5) activity.runOnUiThread(new RatingPromptTask(this));
		}
	}
}
