/*
 * Callbacks through which CameraOpenTask reports a successful or failed camera open.
 */
package camera.vintage.vhs.recorderlite;

public interface CameraStateListener {
    void onCameraOpened();

    void onCameraFailed();
}
