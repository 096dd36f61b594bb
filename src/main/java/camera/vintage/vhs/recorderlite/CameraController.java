/*
 * Manages one android.hardware.Camera whose preview goes to a SurfaceTexture, driven by surface
 * callbacks: surfaceCreated stores the holder, surfaceChanged starts a CameraOpenTask unless one
 * is already held, and surfaceDestroyed releases the camera. The task runs openCamera in the
 * background, which applies zoom and the best supported focus mode, and then calls
 * applyPreviewTexture and startPreview on the UI thread. applyPreviewTexture reads the stored
 * holder, so surfaceCreated must come first. It also writes the chosen preview aspect ratio and an
 * identity orientation matrix into the shared CameraConfig that the renderer reads.
 */
package camera.vintage.vhs.recorderlite;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.opengl.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class CameraController implements SurfaceHolder.Callback, FrameObserver {
    /**
     * True between startPreview and release; CameraOpenTask also clears it after stopping a
     * running preview before it rebinds the texture.
     */
    boolean previewing;
    CameraStateListener listener;
    /**
     * Written by CameraOpenTask in the background and read in its completion step to choose
     * between the opened and failed callbacks.
     */
    boolean cameraOpened;
    /**
     * Camera id handed to openCamera by CameraOpenTask, seeded from CameraConfig's camera id and
     * changed by setOrientation.
     */
    int orientation;
    Camera.AutoFocusCallback autoFocusCallback;
    Camera camera;
    SurfaceTexture surfaceTexture;
    private final Camera.CameraInfo cameraInfo;
    private Camera.Parameters cameraParameters;
    private int zoom;
    private int maxZoom;
    /**
     * Set once applyPreviewTexture has chosen a size; startPreview does nothing until it is true,
     * and release clears it so a reopened camera picks a size again.
     */
    private boolean previewSizeSet;
    private SurfaceHolder surfaceHolder;
    private CameraConfig viewState;
    /**
     * While this is non-null, openAsync, restart and surfaceChanged start no new open task.
     */
    private CameraOpenTask openTask;
    private Context context;

    @SuppressWarnings("deprecation")
    public CameraController(Context context, CameraConfig vs) {
        cameraInfo = new Camera.CameraInfo();
        surfaceHolder = null;
        previewing = false;
        previewSizeSet = false;
        autoFocusCallback = new CameraAutoFocusListener(this);
        this.context = context;
        maxZoom = 0;
        viewState = vs;
        orientation = vs.getCameraId();
        zoom = vs.getZoom();
    }

    /**
     * Picks the widest supported size whose width/height equals 4/3 exactly as a double, for
     * example 1440x1080. When no size matches, the camera's current preview size is kept.
     */
    private Camera.Size getOptimalPreviewSize(Camera.Parameters parameters) {
        Camera.Size optimalSize = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            double ratio = (double) size.width / size.height;
            if (ratio == (double) 4 / 3) {
                // Keeps the widest match: 640x480 followed by 1440x1080 yields 1440x1080, and a
                // later 1280x960 does not replace it.
                boolean widthIsMax = size.width > (optimalSize == null ? 0 : optimalSize.width);
                optimalSize = widthIsMax ? size : optimalSize;
            }
        }

        return optimalSize != null ? optimalSize : parameters.getPreviewSize();
    }

    void applyPreviewTexture(SurfaceTexture surface) {
        // The holder comes from surfaceCreated; the check also skips everything when no camera is
        // open.
        if (camera != null && surfaceHolder.getSurface() != null) {
            try {
                camera.setPreviewTexture(surface);
            } catch (Throwable ex) {
                Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", ex);
            }

            if (!previewSizeSet) {
                cameraParameters = camera.getParameters();
                Camera.Size optimalSize = getOptimalPreviewSize(cameraParameters);
                int width = optimalSize.width;
                int height = optimalSize.height;
                Log.d("CamFrameProcess", optimalSize.width + "-" + optimalSize.height);

                cameraParameters.setPreviewSize(width, height);
                camera.setParameters(cameraParameters);

                if (viewState != null) {
                    Matrix.setRotateM(viewState.orientationMatrix, 0, 0, 0, 0, 1);
                    // Each entry is min(w,h) divided by one side, so the shorter side maps to 1: a
                    // 1440x1080 preview gives [0.75, 1.0].
                    viewState.aspectRatioPreview[0] = (float) Math.min(width, height) / width;
                    viewState.aspectRatioPreview[1] = (float) Math.min(width, height) / height;
                }
                previewSizeSet = true;
            }
        }
    }

    @SuppressWarnings("deprecation")
    final boolean openCamera(final int cameraId) {
        boolean opened = true;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (cameraId < 0) {
                opened = false;
            } else {
                Camera.getCameraInfo(cameraId, cameraInfo);
                // With two or more cameras, only id 1 opens camera 1 and any other id, such as 2,
                // opens camera 0. With one camera, the id is used only when CameraInfo reports it
                // front-facing; otherwise Camera.open() picks the default back camera.
                if (numberOfCameras >= 2) {
                    if (cameraId == 1) {
                        camera = Camera.open(1);
                    } else {
                        camera = Camera.open(0);
                    }
                } else if (cameraInfo.facing == 1) {
                    camera = Camera.open(cameraId);
                } else {
                    camera = Camera.open();
                }

                // Camera.open() returns null when the device has no back-facing camera; the throw
                // is caught below and becomes false.
                if (camera == null) {
                    throw new RuntimeException("Unable to open camera");
                }

                cameraParameters = camera.getParameters();
                cameraParameters.setRotation(0);
                if (cameraParameters.isZoomSupported()) {
                    cameraParameters.setZoom(zoom);
                }

                List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
                // Focus modes are tried in this order and the first supported one is kept.
                if (supportedFocusModes.contains("continuous-picture")) {
                    cameraParameters.setFocusMode("continuous-picture");
                } else if (supportedFocusModes.contains("continuous-video")) {
                    cameraParameters.setFocusMode("continuous-video");
                } else if (supportedFocusModes.contains("auto")) {
                    cameraParameters.setFocusMode("auto");
                } else if (supportedFocusModes.contains("fixed")) {
                    cameraParameters.setFocusMode("fixed");
                } else {
                    Log.i("CamFrameProcess", "Camera does not support autofocus");
                }

                camera.setParameters(cameraParameters);
            }
            return opened;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    final void startPreview() {
        if (previewSizeSet && camera != null) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Clears previewSizeSet and openTask for an open camera, so the next open picks the size again
     * and may start a new task. Without one, only a finished (failed) open task is cleared, so the
     * camera can be opened again; a pending one is kept.
     */
    public void release() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
            }

            camera.release();
            camera = null;
            previewing = false;
            previewSizeSet = false;
            openTask = null;
        } else if (openTask != null && openTask.getStatus() == AsyncTask.Status.FINISHED) {
            openTask = null;
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Focus and metering both use the one given rectangle in Camera.Area coordinates, which span
     * -1000 to 1000, at the largest weight of 1000. The stored zoom is written back so the cached
     * parameters do not change it. An open camera is needed, and any exception is only logged.
     */
    @TargetApi(14)
    public void focusOnTouch(Rect focusRect) {
        Log.i("CamFrameProcess", "TouchFocus");
        try {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(focusRect, 1000));
            cameraParameters.setFocusAreas(meteringAreas);
            cameraParameters.setMeteringAreas(meteringAreas);
            cameraParameters.setZoom(zoom);
            camera.setParameters(cameraParameters);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("CamFrameProcess", "Unable to autofocus");
        }

    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void setListener(CameraStateListener listener) {
        this.listener = listener;
    }

    public ZoomController setZoom(int zoom) {
        // Needs parameters from an opened camera. Returns null when zoom is unsupported or the
        // value lies outside 0..getMaxZoom, so with a maximum of 30 a request for 31 changes
        // nothing.
        if (!cameraParameters.isZoomSupported()) return null;
        maxZoom = cameraParameters.getMaxZoom();
        if (zoom < 0 || zoom > maxZoom) return null;
        this.zoom = zoom;
        viewState.setZoom(this.zoom);
        // The new zoom is stored here and in CameraConfig, but it is not written into the cached
        // camera parameters.
        return new ZoomController(camera, zoom);
    }

    public void openAsync() {
        if (openTask == null) {
            openTask = new CameraOpenTask(this);
            openTask.execute();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * release clears openTask only for an open camera or a finished task, so no second task starts
     * while an open is still running.
     */
    public void restart() {
        release();
        if (openTask == null) {
            openTask = new CameraOpenTask(this);
            openTask.execute();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Repeated size changes start at most one open, because openTask stays set until release
        // clears it.
        if (openTask == null) {
            openTask = new CameraOpenTask(this);
            openTask.execute();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}
