package camera.vintage.vhs.recorderlite.activity;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import camera.vintage.vhs.recorder.R;

class PreviewLayoutTask implements Runnable {

	final MainActivity activity;

	PreviewLayoutTask(MainActivity mainActivity) {
		activity = mainActivity;
	}

	/**
	 * Fits a 4:3 box inside the preview layout minus padding on each side. It reads measured
	 * sizes, so it needs to run after layout.
	 */
	@Override
	public void run() {
		activity.videoWidth = activity.previewLayout.getWidth();
		activity.videoHeight = activity.previewLayout.getHeight();
		activity.previewOrientation = activity.videoWidth;
		activity.displayRotation = activity.videoHeight;

		int subtracted = (int) (activity.getResources().getDimension(R.dimen.padding_cam_preview) * 2);
		// For example, a 1080x800 layout with 20 px padding gives 760 high and 1013 wide, which
		// fits within 1040.
		activity.bitRate = (int) (activity.displayRotation - activity.getResources().getDimension(R.dimen.padding_cam_preview) * 2);
		activity.frameRate = (int) (activity.bitRate * (4 / 3.0));
		// If the width is too narrow, width drives instead. For example, 900x800 gives 860 wide
		// and 645 high.
		if (activity.frameRate > activity.previewOrientation - subtracted) {
			activity.frameRate = (int) (activity.previewOrientation - activity.getResources().getDimension(R.dimen.padding_cam_preview) * 2);
			activity.bitRate = (int) (activity.frameRate / (4 / 3.0));
		}

		// The outer frame is the inner box plus the padding on both sides.
		activity.previewOrientation = activity.frameRate + subtracted;
		activity.displayRotation = subtracted + activity.bitRate;
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) activity.previewFrame.getLayoutParams();
		rl.width = activity.previewOrientation;
		rl.height = activity.displayRotation;

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(activity.frameRate, activity.bitRate);
		flp.gravity = Gravity.CENTER;
		activity.cameraPreview.setLayoutParams(flp);
	}
}
