/*
 * Asks the preview to focus at its centre, e.g. (540, 960) on a 1080×1920 view.
 */
package camera.vintage.vhs.recorderlite;

class FocusCenterRunnable implements Runnable {
  final CameraPreviewGLSV preview;

  FocusCenterRunnable(CameraPreviewGLSV preview) {
    this.preview = preview;
  }

  @Override
  public void run() {
    preview.focusAt(preview.getWidth() / 2, preview.getHeight() / 2);
  }

}
