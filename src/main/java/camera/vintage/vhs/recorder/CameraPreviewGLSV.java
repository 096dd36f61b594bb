package camera.vintage.vhs.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import core.camera.render.gl.CameraHolder;
import core.camera.render.gl.DeviceConfig;
import core.camera.render.gl.PreviewRenderer;
import core.camera.render.gl.SizeConfig;
import core.camera.render.gl.ZoomCallback;
import core.camera.render.gl.ZoomController;
import core.camera.render.gl.encoder.VideoEncoder;

import camera.vintage.vhs.recorder.customview.DrawingView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that shows the camera's SurfaceTexture, can copy the drawn frame into a Bitmap, feeds an
 * attached video encoder the same texture, turns a pinch into camera zoom and a tap into focus. GL
 * work runs on the GL thread and touch handling on the UI thread.
 */
public class CameraPreviewGLSV extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
{
    public CameraHolder cameraHolder;
    public SurfaceTexture surfaceTexture;

    public PreviewRenderer previewRenderer;
    public SizeConfig previewSize;
    public VideoEncoder videoEncoder;

    public int textureId;

    public float[] transformMatrix;

    public CameraPreviewGLSV.FrameObserver observer;
    public volatile boolean frameReady;

    public int viewWidth;
    public int viewHeight;

    /**
     * Static, so one request is shared by every instance and is cleared by the first view that
     * draws and serves it.
     */
    public static boolean captureRequested;
    public Bitmap frameBitmap;
    public CameraPreviewGLSV.PictureCallback pictureCallback;

    public int zoomLevel;
    public int maxZoom;
    public float pinchDistance;

    /**
     * Stays false until setListener gets a non-null holder; until then onTouchEvent returns false
     * and touches reach the views underneath.
     */
    public boolean touchEnabled = false;

    public DrawingView drawingView;
    public boolean focusIndicatorEnabled = true;

    /**
    * Creates the preview view and registers itself as its renderer.
    */
    public CameraPreviewGLSV(Context context)
    {
        super(context);
        if(!isInEditMode())
        {
            transformMatrix = new float[16];
            init();
        }
    }

    /**
    * Creates the preview view and registers itself as its renderer.
    */
    public CameraPreviewGLSV(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if(!isInEditMode())
        {
            transformMatrix = new float[16];
            init();
        }
    }

    /**
    * Initializes remaining fields. Should be called from the constructor.
    */
    public final void init()
    {
        // Keeps the EGL context, and with it the camera texture and the context the encoder
        // shares, across onPause where the device allows it.
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only on requestRender, which onFrameAvailable calls once per camera frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        previewSize = SizeConfig.getInstance();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // frameReady means a new camera frame is waiting; without one the last texture and matrix
        // are drawn again. updateTexImage has to run here because it latches the frame into the GL
        // texture of this thread's context.
        if(frameReady)
        {
            // Cleared first, so a frame arriving meanwhile is drawn next time.
            frameReady = false;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
        previewRenderer.draw(textureId, transformMatrix);
        if(captureRequested)
        {
            // create an array which will save the RGB data
            int captureBitmapData[] = new int[viewWidth * viewHeight];

            // make buffer to transfer data from the frame buffer
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(captureBitmapData.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());

            // copy the RGB values to the buffer
            GLES20.glReadPixels(
                0, 0,
                viewWidth, viewHeight,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                byteBuffer
            );

            // swap the red and blue channels (for correct bitmap format)
            byteBuffer.asIntBuffer().get(captureBitmapData);
            // With native order on a little-endian device the RGBA bytes read as the int
            // 0xAABBGGRR; swapping bytes 0 and 2 gives Bitmap's 0xAARRGGBB. Example: 0xFF112233
            // becomes 0xFF332211. The masked value is never negative, so >> 16 shifts in no sign
            // bits.
            for (int i = 0, count = captureBitmapData.length; i < count; i++) {
                captureBitmapData[i] = (captureBitmapData[i] & 0xff00ff00) // Alpha + Green
                                     | (captureBitmapData[i] & 0x000000ff) << 16  // low byte to bits 16-23
                                     | (captureBitmapData[i] & 0x00ff0000) >> 16; // bits 16-23 to low byte
            }

            // create a bitmap and set the RGB data
            frameBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            // RGB_565 keeps 5, 6 and 5 bits of red, green and blue from each ARGB value and drops
            // alpha.
            frameBitmap.setPixels(captureBitmapData, 0, viewWidth, 0, 0, viewWidth, viewHeight);

            // get the buffer so we can save it to a picture
            ShortBuffer buffer = ShortBuffer.wrap(new short [viewWidth * viewHeight]);
            // One short per pixel matches RGB_565's two bytes per pixel; copyPixelsToBuffer throws
            // if the buffer is smaller.
            frameBitmap.copyPixelsToBuffer(buffer);

            // run the capture callback
            if(pictureCallback != null)
                pictureCallback.onPictureTaken(frameBitmap);

            // Cleared after the callback, so one request yields one capture.
            captureRequested = false;
        }

        // is video recording enabled?
        synchronized(this)
        {
            // The encoder gets the same transform matrix as the preview, for the frame just
            // latched.
            if(videoEncoder != null)
                videoEncoder.drawFrame(transformMatrix);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        // Only sets the flag and asks for a draw, so updateTexImage stays on the GL thread
        // whatever thread delivers this callback.
        frameReady = true;
        requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // The observer must be a CameraHolder or this cast throws; it hands over the texture made
        // in onSurfaceCreated, which runs before this.
        if(observer != null)
            ((CameraHolder)observer).surfaceTexture = surfaceTexture;

        // store the preview size
        previewSize.width = width;
        previewSize.height = height;

        // device specific preview size override
        if(DeviceConfig.getInstance().deviceType == 43)
        {
            // When deviceType is 43 the preview size is fixed at 640x480 whatever the surface
            // size; viewWidth and viewHeight below still follow the real surface, so drawing and
            // capture use the real size.
            previewSize.width = 640;
            previewSize.height = 480;
        }

        // store the view size
        viewWidth = width;
        viewHeight = height;

        // pass the width and height to the renderer class
        previewRenderer.setSize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // make sure external texture be supported
        if(!GLES20.glGetString(GLES20.GL_EXTENSIONS).contains("OES_EGL_image_external"))
            throw new RuntimeException("This system does not support OES_EGL_image_external.");

        // set the background clear color
        GLES20.glClearColor(1.0f, 1.0f, 0.0f, 1.0f);

        synchronized(this)
        {
            // A new context means any earlier frame notice refers to a texture that no longer
            // exists.
            frameReady = false;
        }

        // create a new preview renderer
        previewRenderer = new PreviewRenderer();
        // init must run first, since the SurfaceTexture below is built on the renderer's texture
        // name.
        previewRenderer.init(getContext());

        // create a SurfaceTexture for the camera preview
        textureId = previewRenderer.textureBuffer.textureIds[0];
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // is touch enabled?
        if(!touchEnabled)
            return false;

        // get the pointer count and action
        int action = event.getActionMasked();
        int count = event.getPointerCount();

        // was more than one finger used?
        if(count > 1)
        {
            // clear the drawing view
            if(drawingView != null)
            {
                // A second finger hides any focus indicator still shown.
                drawingView.setSelection(false, new Rect(0, 0, 0, 0), new Point(0, 0));
                drawingView.invalidate();
            }

            // get the pinch distance when a new gesture is started
            if(action == MotionEvent.ACTION_POINTER_DOWN)
                pinchDistance = getPinchDistance(event);

            // is this a gesture motion event?
            if(action == MotionEvent.ACTION_MOVE && cameraHolder != null)
            {
                Camera cam = cameraHolder.camera;
                if(cam != null && cam.getParameters().isZoomSupported())
                {
                    cameraHolder.camera.cancelAutoFocus();

                    // get the current distance between pinch points
                    float currentDistance = getPinchDistance(event);

                    // is the pinch being opened?
                    if(currentDistance > pinchDistance)
                    {
                        // increase the zoom level
                        if(zoomLevel < maxZoom)
                            ++zoomLevel;
                    }

                    // is the pinch being closed?
                    else if(currentDistance < pinchDistance)
                    {
                        // decrease the zoom level
                        if(zoomLevel > 0)
                            --zoomLevel;
                    }

                    // update the pinch distance
                    pinchDistance = currentDistance;

                    // get the new zoom level
                    int targetZoomLevel = zoomLevel;

                    // store the zoom level in the camera holder when it is in range
                    CameraHolder holder = cameraHolder;
                    ZoomController zoomController;
                    if(holder.parameters.isZoomSupported())
                    {
                        // Refreshes the holder's max zoom on every move; the level is stored only
                        // when it lies within 0..max.
                        int holderMaxZoom = holder.maxZoom = holder.parameters.getMaxZoom();
                        if(targetZoomLevel >= 0 && targetZoomLevel <= holderMaxZoom)
                        {
                            holder.zoomLevel = targetZoomLevel;
                            holder.config.zoomLevel = targetZoomLevel;
                            zoomController = new ZoomController(holder.camera, targetZoomLevel);
                        }
                        else
                            zoomController = null;
                    }
                    else
                        zoomController = null;
                    // Nothing to zoom when the level lies outside the camera's range.
                    if(zoomController == null)
                        return true;

                    // set the zoom, smoothly when the camera supports it
                    zoomController.callback = new ZoomCallback(this);
                    Camera.Parameters parameters = zoomController.camera.getParameters();
                    if(parameters.isSmoothZoomSupported())
                    {
                        try
                        {
                            zoomController.camera.setZoomChangeListener(zoomController);
                            zoomController.camera.startSmoothZoom(zoomController.zoomLevel);
                        }
                        catch(Exception ex)
                        {
                            // If smooth zoom throws, zoom is set directly and onZoomChange is
                            // called by hand with stopped = true, so the callback sees the same
                            // completion as after a finished smooth zoom.
                            parameters.setZoom(zoomController.zoomLevel);
                            zoomController.camera.setParameters(parameters);
                            zoomController.onZoomChange(zoomController.zoomLevel, true, zoomController.camera);
                        }
                    }
                    else
                    {
                        parameters.setZoom(zoomController.zoomLevel);
                        zoomController.camera.setParameters(parameters);
                        zoomController.onZoomChange(zoomController.zoomLevel, true, zoomController.camera);
                    }
                }
            }
        }
        else
        {
            // did a single finger touch cause this event?
            if(action == MotionEvent.ACTION_DOWN)
            {
                // trigger the focusing
                focusAt(event.getX(), event.getY());
            }
        }

        // Every event is consumed while touch is enabled, including single-finger moves and ups.
        return true;
    }

    /**
    * Sets the observer to which the surface texture (used for camera preview)
    * is passed to.
    *
    * @param observer To observer to which the surface texture is passed to.
    */
    public void setObserver(CameraPreviewGLSV.FrameObserver observer)
    {
        this.observer = observer;
    }

    /**
    * Sets the listener to which picture taken events are passed to.
    *
    * @param pictureCallback The listener to which picture taken events are passed to.
    */
    public void setTakePictureListener(CameraPreviewGLSV.PictureCallback pictureCallback)
    {
        this.pictureCallback = pictureCallback;
    }

    /**
    * Sets the touch control listener.
    *
    * @param cameraHolder The listener that listen for trigger touch events.
    */
    public void setListener(final CameraHolder cameraHolder)
    {
        // Null is ignored; the previous holder and touch state stay.
        if(cameraHolder != null)
        {
            try
            {
                // Holder and touchEnabled are set before the parameter read, so they stay if that
                // read throws; maxZoom then keeps its old value.
                this.cameraHolder = cameraHolder;
                touchEnabled = true;

                // the camera or its parameters may be missing
                if(cameraHolder.camera != null && cameraHolder.camera.getParameters() != null)
                    maxZoom = cameraHolder.camera.getParameters().getMaxZoom();
            }

            // could not set an invalid listener
            catch(Exception ex) { }
        }
    }

    /**
     * Attaches the encoder, or detaches it when null. Queued to the GL thread so
     * eglGetCurrentContext returns this view's context, which the encoder shares to draw
     * textureId; onDrawFrame feeds it from the next frame on.
     */
    public void setVideoEncoder(final VideoEncoder videoEncoder)
    {
        // runs on the GL thread so the encoder can share the current EGL context
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(this)
                {
                    if(videoEncoder != null)
                    {
                        videoEncoder.renderHandler.setEglContext(EGL14.eglGetCurrentContext(), textureId, videoEncoder.renderTarget, true);
                    }

                    CameraPreviewGLSV.this.videoEncoder = videoEncoder;
                }
            }
        });
    }

    /**
    * Receives the surface texture used for the camera preview.
    */
    public interface FrameObserver
    {
        // empty
    }

    /**
    * Interface definition for a listener that is triggered when a picture has been captured.
    */
    public interface PictureCallback
    {
        void onPictureTaken(Bitmap picture);
    }

    /**
    * Calculates the pinch distance: sqrt((x1 - x2)^2 + (y1 - y2)^2)
    *
    * @param event The motion event that contains the coordinates of the multiple touch.
    * @return The pinch distance between 2 fingers that touched the surface.
    */
    public final float getPinchDistance(MotionEvent event)
    {
        // get the multitouch X and Y deltas
        float deltaX = event.getX(0) - event.getX(1);
        // Uses pointers 0 and 1 only, so at least two pointers are needed and further fingers are
        // ignored. Example: (0,0) and (3,4) give 5.
        float deltaY = event.getY(0) - event.getY(1);

        // distance formula: sqrt((x1 - x2)^2 + (y1 - y2)^2)
        return (float)Math.sqrt(deltaY * deltaY + deltaX * deltaX);
    }

    /**
    * Sets the focus area to a specified point.
    *
    * @param x The x coordinate from where the square measuring will start from.
    * @param y The y coordinate from where the square measuring will start from.
    */
    public final void focusAt(float x, float y)
    {
        // create a focus square.
        // the x - 50 and y - 50 will ensure the square
        // location is centered where the user has touched
        // the screen
        int squareSize = 50;
        // squareSize is half the side: the indicator is a 100 x 100 px square in view pixels
        // around the touch.
        final Rect   focusSquare = new Rect((int)(x - squareSize), (int)(y - squareSize), (int)(x + squareSize), (int)(y + squareSize));
        final Point  focusPoint  = new Point((int)x, (int)y);
        // Camera.Area uses -1000..1000 across the view, in integer math. Example: view 1000 wide,
        // left 450 gives 450 * 2000 / 1000 - 1000 = -100.
        final Rect   focusArea   = new Rect(
                                        focusSquare.left * 2000 / getWidth() - 1000,
                                        focusSquare.top * 2000 / getHeight() - 1000,
                                        focusSquare.right * 2000 / getWidth() - 1000,
                                        focusSquare.bottom * 2000 / getHeight() - 1000
                                    );
        // A square that reaches past the view's edge is cut to the camera's range.
        focusArea.intersect(-1000, -1000, 1000, 1000);

        // reset and apply a new focus and area
        {
            // Throws before the indicator is drawn when no holder was set through setListener.
            if(cameraHolder == null)
                throw new NullPointerException();

            try
            {
                List<Camera.Area> focusList = new ArrayList<>();
                // 1000 is the largest weight Camera.Area accepts.
                focusList.add(new Camera.Area(focusArea, 1000));
                cameraHolder.parameters.setFocusAreas(focusList);
                cameraHolder.parameters.setMeteringAreas(focusList);
                // holder.parameters carries whatever zoom it last held, while pinch zoom goes
                // through fresh getParameters() copies and only records holder.zoomLevel; this
                // keeps setParameters from reverting the pinch zoom.
                cameraHolder.parameters.setZoom(cameraHolder.zoomLevel);
                cameraHolder.camera.setParameters(cameraHolder.parameters);
                cameraHolder.camera.autoFocus(cameraHolder.autoFocusCallback);
            }

            // the camera calls above may throw; log and continue
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // draw a focus indicator on the screen
        if(focusIndicatorEnabled)
        {
            if(drawingView != null)
            {
                drawingView.setSelection(true, focusSquare, focusPoint);
                drawingView.invalidate();
                // The Handler is bound to the calling thread's looper, the UI thread for touches;
                // the indicator is hidden 1000 ms later.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        drawingView.setSelection(false, new Rect(0, 0, 0, 0), new Point(0, 0));
                        drawingView.invalidate();
                    }
                }, 1000);
            }
        }
    }

    public void setDrawingView(DrawingView view)
    {
        drawingView = view;
    }
    public void setDrawingViewSet(boolean state)
    {
        focusIndicatorEnabled = state;
    }
}
