/*
 * Shows frames that reach a SurfaceTexture through VintageFilterRenderer, and turns touches into
 * camera focus and pinch zoom. onSurfaceCreated builds the renderer and a SurfaceTexture on the
 * renderer's texture. Each new frame makes onFrameAvailable set a flag and ask for a render.
 * onDrawFrame then latches the frame, draws it, and may capture it to a bitmap and pass the
 * transform to the encoder. Touch stays off until setListener supplies the CameraController, which
 * is what touch handling uses.
 */
package camera.vintage.vhs.recorderlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import camera.vintage.vhs.recorderlite.customview.DrawingView;
import camera.vintage.vhs.recorderlite.encoder.VideoEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraPreviewGLSV extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    /**
     * Shared by every instance; it is read and cleared on the GL thread after one frame is
     * captured.
     */
    public static boolean captureRequested = false;
    /**
     * Set by each constructed view, so it holds the context of the last one built.
     */
    public static Context appContext;
    private CameraController cameraController;
    private boolean touchEnabled = false;
    private boolean drawingEnabled = true;
    private int maxZoom;
    private int zoomLevel;
    private float lastSpacing;
    DrawingView drawingView;
    private int viewWidth;
    private int viewHeight;
    private Bitmap frameBitmap;
    private CameraCallback pictureListener;
    private VintageFilterRenderer renderer;
    int textureId;
    private FrameObserver observer;
    private SurfaceTexture surfaceTexture;
    /**
     * Holds the last texture transform, which is reused whenever a draw has no new frame.
     */
    private float[] transformMatrix;
    /**
     * Volatile because the frame listener writes it and the GL thread reads it.
     */
    private volatile boolean frameAvailable;
    VideoEncoder encoder;
    private VideoConfig videoConfig;

    public CameraPreviewGLSV(Context context) {
        super(context);
        // In a layout editor no GL setup happens and transformMatrix stays null.
        if (!isInEditMode()) {
            transformMatrix = new float[16];
            setupRenderer();
        }
    }

    public CameraPreviewGLSV(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            transformMatrix = new float[16];
            setupRenderer();
        }
    }

    private ZoomController getZoomParams(int zoom) {
        return cameraController.setZoom(zoom);
    }

    final void focusAt(float x, float y) {
        // Makes a 100-pixel square around the touch. For a 1000-wide view and x = 500, left and
        // right are 450 and 550, which map to -100 and 100 by integer division.
        final Rect boundingBox = new Rect((int) (x - 50.0F), (int) (y - 50.0F), (int) (x + 50.0F), (int) (y + 50.0F));
        // Map view coordinates to the camera's -1000..1000 focus area space
        Rect focusArea = new Rect(
                boundingBox.left * 2000 / getWidth() - 1000,
                boundingBox.top * 2000 / getHeight() - 1000,
                boundingBox.right * 2000 / getWidth() - 1000,
                boundingBox.bottom * 2000 / getHeight() - 1000);
        // A box that reaches past the view's edge is cut to the camera's range.
        focusArea.intersect(-1000, -1000, 1000, 1000);

        cameraController.focusOnTouch(focusArea);
        if (drawingEnabled && drawingView != null) {
            drawingView.setDrawing(true, boundingBox, new Point((int) x, (int) y));
            drawingView.invalidate();
            // A Handler made here uses the looper of the calling thread, which is the thread that
            // delivers touch events.
            new Handler().postDelayed(new OverlayRefreshRunnable(this), 1000);
        }
    }

    /**
     * Moves zoom by one step per move event, however far the fingers travelled, and keeps it
     * within 0..maxZoom. With maxZoom 30 and level 30, spreading the fingers leaves it at 30.
     */
    private void adjustZoom(MotionEvent event) {
        float currentFingerSpacing;
        currentFingerSpacing = getFingerSpacing(event);
        if (currentFingerSpacing > lastSpacing) {
            if (zoomLevel < maxZoom)
                zoomLevel++;
        } else if (currentFingerSpacing < lastSpacing) {
            if (zoomLevel > 0)
                zoomLevel--;
        }
        lastSpacing = currentFingerSpacing;
        // null when the level lies past this camera's zoom range, for example after a switch to a
        // camera that zooms less.
        ZoomController zoomController = getZoomParams(zoomLevel);
        if (zoomController != null)
            zoomController.setOnComplete(new FocusCenterRunnable(this))
                    .startZoom();
    }

    /**
     * Straight-line distance between the first two pointers, so the event must hold at least two.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = MotionEventCompat.getX(event, 0) - MotionEventCompat.getX(event, 1);
        float y = MotionEventCompat.getY(event, 0) - MotionEventCompat.getY(event, 1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void setupRenderer() {
        appContext = getContext();
        // Lets the GL context, and with it the texture, survive pause where the device allows.
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // The view draws only when requestRender is called, which onFrameAvailable does for each
        // frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        videoConfig = VideoConfig.getInstance();
    }

    private void clearFocusView() {
        drawingView.setDrawing(false, new Rect(0, 0, 0, 0), new Point(0, 0));
        drawingView.invalidate();
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        VintageFilterRenderer.deleteTexture(textureId);
    }

    /**
     * glReadPixels reads from the current GL context, so this must run on the GL thread after
     * drawing.
     */
    public void captureFrame() {
        int pixelCount = viewWidth * viewHeight;
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixelCount * 4);
        // With native order on a little-endian device, a red RGBA pixel (bytes FF 00 00 FF) reads
        // as 0xFF0000FF. The swap below turns it into 0xFFFF0000, the ARGB form Bitmap expects.
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        int pixelArray[] = new int[pixelCount];
        buffer.asIntBuffer().get(pixelArray);

        // Swap the red and blue channels
        for (int i = 0; i < pixelCount; i++) {
            pixelArray[i] = pixelArray[i] & (~0xff00ff) | (pixelArray[i] & 0xff) << 16 | (pixelArray[i] & 0xff0000) >> 16;
        }

        // RGB_565 keeps no alpha and stores fewer bits per colour than the ARGB pixels it is
        // given.
        frameBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        frameBitmap.setPixels(pixelArray, 0, viewWidth, 0, 0, viewWidth, viewHeight);

        ShortBuffer shortBuffer = ShortBuffer.wrap(new short[pixelCount]);
        frameBitmap.copyPixelsToBuffer(shortBuffer);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        TraceLog.log("draw_S");
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (frameAvailable) {
            // updateTexImage must be called on the thread that owns the GL context, so the
            // listener only sets a flag and requests a render. The flag is cleared first, so a
            // frame arriving meanwhile is drawn next time.
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
        }

        // When no frame arrived, the previous texture content is drawn again with the stored
        // matrix.
        renderer.drawFrame(textureId, transformMatrix);

        // The capture runs after drawing but before the buffer swap, so it reads the frame just
        // drawn; the listener is called on the GL thread.
        if (captureRequested) {
            captureFrame();
            if (pictureListener != null)
                pictureListener.onPictureTaken(frameBitmap);

            captureRequested = false;
        }
        // The encoder reference is read under this view's monitor, and it gets the same transform
        // that was used for display.
        synchronized (this) {
            if (encoder != null) {
                encoder.encodeFrame(transformMatrix);
            }
        }
        TraceLog.log("draw_E");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        frameAvailable = true;
        requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The observer receives the SurfaceTexture again on every surface size change.
        if (observer != null)
            observer.setSurfaceTexture(surfaceTexture);

        videoConfig.setPreviewWidth(width);
        videoConfig.setPreviewHeight(height);

        // With a setting value of 43, the preview size in videoConfig is fixed at 640 by 480. The
        // renderer still gets the real surface size below.
        if (RenderSettings.getInstance().getValue() == 43) {
            videoConfig.setPreviewWidth(640);
            videoConfig.setPreviewHeight(480);
        }

        viewWidth = width;
        viewHeight = height;
        renderer.setViewSize(viewWidth, viewHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        // SurfaceTexture content is sampled as an external texture, so without this extension
        // rendering can't work. The exception is thrown on the GL thread.
        if (!extensions.contains("OES_EGL_image_external")) {
            throw new RuntimeException("This system does not support OES_EGL_image_external.");
        }
        GLES20.glClearColor(1, 1, 0, 1);

        synchronized (this) {
            // Reset so a flag left over from an earlier context can't trigger updateTexImage
            // before the new texture receives a frame.
            frameAvailable = false;
        }

        renderer = new VintageFilterRenderer();
        renderer.setupRendering();

        textureId = renderer.getOutputTextureId();
        // Binding the SurfaceTexture to the renderer's texture and registering this view as
        // listener makes every incoming frame request a draw.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on while no CameraController is set.
        if (!touchEnabled) {
            return false;
        }

        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();

        // With two or more fingers, the focus overlay is cleared. ACTION_POINTER_DOWN records the
        // starting spacing, and later moves compare against it to zoom.
        if (pointerCount > 1) {
            if (drawingView != null)
                clearFocusView();
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                lastSpacing = getFingerSpacing(event);
            } else if (action == MotionEvent.ACTION_MOVE && cameraController.getCamera().getParameters().isZoomSupported()) {
                // Cancels any running autofocus before changing zoom.
                cameraController.getCamera().cancelAutoFocus();
                adjustZoom(event);
            }
        } else {
            // With one finger, only the first touch focuses; moves and lifts are consumed without
            // action.
            if (action == MotionEvent.ACTION_DOWN) {
                focusAt(event.getX(), event.getY());
            }
        }

        return true;
    }

    public void setDrawingView(DrawingView drawingView) {
        this.drawingView = drawingView;
    }

    public void setDrawingEnabled(boolean status) {
        drawingEnabled = status;
    }

    /**
     * Enables touch and reads the new camera's zoom limit; zoomLevel keeps its old value.
     */
    public void setListener(CameraController cameraController) {
        this.cameraController = cameraController;
        touchEnabled = true;
        maxZoom = cameraController.getCamera().getParameters().getMaxZoom();
    }

    public void setObserver(FrameObserver observer) {
        this.observer = observer;
    }

    public void setTakePictureListener(CameraCallback listener) {
        this.pictureListener = listener;
    }

    public void setVideoEncoder(final VideoEncoder encoder) {
        // queueEvent runs the runnable on the GL thread, where the encoder field is also read
        // during drawing.
        queueEvent(new SurfaceTextureRunnable(this, encoder));
    }
}
