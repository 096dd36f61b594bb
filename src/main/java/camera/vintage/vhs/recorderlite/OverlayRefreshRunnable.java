/*
 * Clears the preview's drawing overlay by turning drawing off with an empty rectangle and origin
 * point, then requests a redraw.
 */
package camera.vintage.vhs.recorderlite;

import android.graphics.Point;
import android.graphics.Rect;

class OverlayRefreshRunnable implements Runnable {
  final CameraPreviewGLSV preview;

  OverlayRefreshRunnable(CameraPreviewGLSV preview) {
    this.preview = preview;
  }

  @Override
  public void run() {
    preview.drawingView.setDrawing(false, new Rect(0, 0, 0, 0), new Point(0, 0));
    preview.drawingView.invalidate();
  }

}
