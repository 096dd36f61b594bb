/*
 * Runs prepareMedia off the UI thread. Then, on the UI thread, it wires the player into the video
 * view and fills the duration label. It sets the seek bar's range in whole seconds, which matches
 * PlaybackProgressTask and PlaybackSeekListener.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.os.AsyncTask;

import camera.vintage.vhs.recorderlite.utils.MediaUtils;

class MediaPrepareTask extends AsyncTask<Void, Void, Void> {

	final WatchAndShareActivity activity;

	MediaPrepareTask(WatchAndShareActivity wnsActivity) {
		activity = wnsActivity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		activity.prepareMedia();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		activity.videoView.setMediaPlayer(activity.mediaPlayer);
		activity.durationView.setText(MediaUtils.formatMillis(activity.durationMs));
		// The duration is truncated to seconds. For example, 95500 ms gives a max of 95, so the
		// last half second has no bar step.
		activity.progressBar.setMax((int) (activity.durationMs / 1000));
		activity.progressBar.setOnSeekBarChangeListener(activity.seekListener);
	}
}
