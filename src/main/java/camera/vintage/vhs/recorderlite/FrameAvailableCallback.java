package camera.vintage.vhs.recorderlite;

import android.graphics.SurfaceTexture;

// - - - - - -
// Callback receiving a SurfaceTexture
// - - - - - -
public interface FrameAvailableCallback {
  // Frame for processing
  // --------------------
  void onFrameAvailable(SurfaceTexture surfaceTexture);
}
