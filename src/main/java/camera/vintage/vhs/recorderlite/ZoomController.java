/*
 * Moves a camera to one zoom level and then runs an optional callback. With smooth zoom, startZoom
 * registers this object so the camera reports progress to onZoomChange; otherwise it sets the zoom
 * at once and calls onZoomChange itself with stopped true.
 */
package camera.vintage.vhs.recorderlite;

import android.hardware.Camera;

/**
 * Zooms the camera to a target level, smoothly when supported, and runs a
 * callback once the zoom has stopped.
 */

public final class ZoomController implements Camera.OnZoomChangeListener
{
    private Camera camera;
    private int targetZoom;

    private Camera.OnZoomChangeListener zoomListener = null;
    private Runnable onComplete = null;

    public ZoomController(Camera camera, int targetZoom)
    {
        this.camera = camera;
        this.targetZoom = targetZoom;
    }

    /**
     * Returns this for chaining; set it before startZoom, since without smooth zoom the callback
     * runs inside startZoom.
     */
    public ZoomController setOnComplete(Runnable callback)
    {
        onComplete = callback;
        return this;
    }

    public void startZoom()
    {
        Camera.Parameters params = camera.getParameters();
        if (params.isSmoothZoomSupported())
        {
            camera.setZoomChangeListener(this);
            camera.startSmoothZoom(targetZoom);
        }
        else
        {
            params.setZoom(targetZoom);
            camera.setParameters(params);
            onZoomChange(targetZoom, true, camera);
        }
    }

    @Override
    public void onZoomChange(int stoppedZoom, boolean stopped, Camera camera)
    {
        if (zoomListener != null)
        {
            zoomListener.onZoomChange(stoppedZoom, stopped, camera);
        }
        // Smooth-zoom progress reports arrive with stopped false and do not run the callback.
        if (stopped && onComplete != null)
        {
            onComplete.run();
        }
    }
}
