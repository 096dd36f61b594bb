/*
 * Passes the EGL context current on the running thread, with the preview's texture id, to the
 * encoder. It then stores the encoder, even a null one, in the preview.
 */
package camera.vintage.vhs.recorderlite;

import android.opengl.EGL14;

import camera.vintage.vhs.recorderlite.encoder.VideoEncoder;

class SurfaceTextureRunnable implements Runnable {
  final CameraPreviewGLSV preview;
  final VideoEncoder encoder;

  SurfaceTextureRunnable(CameraPreviewGLSV preview, VideoEncoder encoder) {
    this.preview = preview;
    this.encoder = encoder;
  }

  public void run() {
    synchronized (this) {
      // avoids null pointer
      if (encoder != null) {
        encoder.setEglContext(EGL14.eglGetCurrentContext(), preview.textureId);
      }
      preview.encoder = encoder;
    }
  }
}
