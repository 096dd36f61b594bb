/*
 * A single listener is shared by the playback bar and the volume bar, and it reacts only to
 * changes made by the user. On the bar with id sbPlay it seeks the player. On any other bar it
 * sets the player volume.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.widget.SeekBar;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;

class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

	final WatchAndShareActivity activity;

	PlaybackSeekListener(WatchAndShareActivity wnsActivity) {
		activity = wnsActivity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (seekBar.getId() == R.id.sbPlay) {
				if (activity.mediaPlayer != null) {
					// Bar steps are seconds, so a progress of 42 seeks to 42000 ms. The label is
					// then refreshed from the player's reported position.
					activity.mediaPlayer.seekTo(activity.progressBar.getProgress() * 1000);
					activity.currentTimeView
							.setText(MediaUtils.formatMillis(activity.mediaPlayer.getCurrentPosition()));
				}
			} else {
				// The same fraction goes to the left and right channels. For example, a progress
				// of 7 on a bar whose max is 15 gives about 0.467.
				if (activity.mediaPlayer != null)
					activity.mediaPlayer.setVolume(activity.volumeFraction(activity.volumeBar.getProgress()), activity.volumeFraction(activity.volumeBar.getProgress()));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
