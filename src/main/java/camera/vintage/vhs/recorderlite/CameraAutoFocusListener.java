/*
 * Reports autofocus results for the controller's camera, and cancels the autofocus run once the
 * camera says focus was reached.
 */
package camera.vintage.vhs.recorderlite;

import android.hardware.Camera;

class CameraAutoFocusListener implements Camera.AutoFocusCallback {
    final CameraController controller;

    CameraAutoFocusListener(CameraController controller) {
        this.controller = controller;
    }

    public void onAutoFocus(boolean focused, Camera camera) {
        if (focused) {
            controller.camera.cancelAutoFocus();
        }
    }
}
