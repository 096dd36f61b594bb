/*
 * Fits the largest 4:3 camera preview into the measured preview layout, leaving
 * padding_cam_preview on every side. It sizes previewFrame to the preview plus that padding and
 * centers cameraPreview inside it. For example, a 1080x1000 layout with a padding of 20 gives a
 * 1280 width from the 960 height. That is too wide for 1040, so the preview becomes 1040x780 and
 * the frame 1080x820.
 */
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

	@Override
	public void run() {
		activity.layoutWidth = activity.previewLayout.getWidth();
		activity.layoutHeight = activity.previewLayout.getHeight();
		activity.frameWidth = activity.layoutWidth;
		activity.frameHeight = activity.layoutHeight;

		int padding = (int) (activity.getResources().getDimension(R.dimen.padding_cam_preview) * 2);
		activity.previewHeight = (int) (activity.frameHeight - activity.getResources().getDimension(R.dimen.padding_cam_preview) * 2);
		activity.previewWidth = (int) (activity.previewHeight * (4 / 3.0));
		if (activity.previewWidth > activity.frameWidth - padding) {
			activity.previewWidth = (int) (activity.frameWidth - activity.getResources().getDimension(R.dimen.padding_cam_preview) * 2);
			activity.previewHeight = (int) (activity.previewWidth / (4 / 3.0));
		}

		activity.frameWidth = activity.previewWidth + padding;
		activity.frameHeight = padding + activity.previewHeight;
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) activity.previewFrame.getLayoutParams();
		rl.width = activity.frameWidth;
		rl.height = activity.frameHeight;

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(activity.previewWidth, activity.previewHeight);
		flp.gravity = Gravity.CENTER;
		activity.cameraPreview.setLayoutParams(flp);
	}
}
