/*
 * Passes recorder events on to the main activity. A state reset stops recording with false. When a
 * VideoEncoder is attached it is handed to the camera preview, and when it is detached the
 * preview's encoder is cleared. Encoders of any other type are ignored for both attach and detach.
 */
package camera.vintage.vhs.recorderlite.activity;

import camera.vintage.vhs.recorderlite.encoder.EncoderEvent;
import camera.vintage.vhs.recorderlite.encoder.RecordCallback;
import camera.vintage.vhs.recorderlite.encoder.VideoEncoder;

class RecorderCallback implements RecordCallback {
	
	final MainActivity activity;
	
	RecorderCallback(MainActivity master){
		activity=master;
	}

	@Override
	public void onStateReset() {
		activity.stopRecording(false);
	}

	@Override
	public void onEncoderAttached(EncoderEvent encoderEvent) {
		if (encoderEvent instanceof VideoEncoder)
			activity.cameraPreview.setVideoEncoder((VideoEncoder) encoderEvent);
	}

	@Override
	public void onEncoderDetached(EncoderEvent encoderEvent) {
		if (encoderEvent instanceof VideoEncoder)
			activity.cameraPreview.setVideoEncoder(null);
	}
}
