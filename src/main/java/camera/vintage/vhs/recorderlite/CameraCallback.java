package camera.vintage.vhs.recorderlite;

import android.graphics.Bitmap;

// - - - - - -
// Callback receiving a Bitmap
// - - - - - -
public interface CameraCallback {
  // Bitmap for processing
  // ---------------------
  void onPictureTaken(Bitmap bitmap);
}
