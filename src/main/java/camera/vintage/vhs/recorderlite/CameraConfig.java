/*
 * Holds one lazily created, shared set of camera values that several views read and write: the
 * preview aspect ratio and orientation matrix arrays, which are final and so filled in place, plus
 * camera id, zoom, mode and orientation. Callers reach it only through getInstance, so all see the
 * same fields.
 */
package camera.vintage.vhs.recorderlite;

// - - - - - -
// Shared Data for multiple GLSurfaceView
// - - - - - -
public class CameraConfig {

  // singleton Shared Data
  // ---------------------
  private static CameraConfig instance = null;

  private CameraConfig() {}

  public static CameraConfig getInstance() {
    if (instance == null) {
      instance = new CameraConfig();
    }
    return instance;
  }

  // Shared Data
  // -----------------
  public final float[] aspectRatioPreview = new float[2];
  public final float[] orientationMatrix = new float[16];
  private int mOrientation;
  /**
   * Mode starts at 1; the other ints stay 0 until set.
   */
  private int mode=1;
  private int cameraId;
  private int zoom;

  public void setCameraId(int cameraId)
  {
    this.cameraId = cameraId;
  }
  public int getCameraId()
  {
    return cameraId;
  }
  public void setZoom(int zoom)
  {
    this.zoom = zoom;
  }
  public int getZoom()
  {
    return zoom;
  }

  public void setMode(int mode)
  {
     this.mode = mode;
  }
  public int getMode()
  {
    return mode;
  }
  public void setOrientation(int orientation)
  {
    mOrientation =orientation;
  }
  public int getOrientation()
  {
    return mOrientation;
  }

}
