/*
 * Opens the owner's camera off the UI thread by calling openCamera with the owner's orientation
 * field as the id, and stores the outcome in cameraOpened. The completion step on the UI thread
 * then stops any running preview, binds the surface texture, starts preview and tells the
 * listener. On failure it reports onCameraFailed instead; with no listener set, the result is only
 * stored.
 */
package camera.vintage.vhs.recorderlite;

import android.os.AsyncTask;

class CameraOpenTask extends AsyncTask<Void, Void, Void> {
    final CameraController owner;

    CameraOpenTask(CameraController controller) {
        owner = controller;
    }

    protected Void openCameraInBackground(Void[] params) {
        owner.cameraOpened = owner.openCamera(owner.orientation);
        return null;
    }

    protected void notifyResult(Void result) {
        super.onPostExecute(result);
        if (owner.cameraOpened) {
            if (owner.previewing) {
                owner.camera.stopPreview();
                owner.previewing = false;
            }

            owner.applyPreviewTexture(owner.surfaceTexture);
            owner.startPreview();
            if (owner.listener != null) {
                owner.listener.onCameraOpened();
            }
        } else if (owner.listener != null) {
            owner.listener.onCameraFailed();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.openCameraInBackground(params);
    }

    protected void onPostExecute(Void result) {
        this.notifyResult(result);
    }
}
