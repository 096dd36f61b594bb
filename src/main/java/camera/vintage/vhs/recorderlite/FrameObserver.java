package camera.vintage.vhs.recorderlite;

import android.graphics.SurfaceTexture;

// - - - - - -
// Callback receiving a SurfaceTexture
// - - - - - -
public interface FrameObserver {
  // Frame for processing
  // --------------------
  void setSurfaceTexture(SurfaceTexture surfaceTexture);
}
