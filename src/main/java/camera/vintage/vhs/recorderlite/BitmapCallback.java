package camera.vintage.vhs.recorderlite;

import android.graphics.Bitmap;

// - - - - - -
// Callback receiving a Bitmap
// - - - - - -
public interface BitmapCallback {
  // Bitmap for processing
  // ---------------------
  void onBitmapReady(Bitmap bitmap);
}
