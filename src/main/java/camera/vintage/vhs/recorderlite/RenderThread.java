/*
 * Runs GL drawing on its own thread, with every handoff guarded by one lock. start spawns the
 * thread and returns once run has reset its state. setSurface passes an EGL context, texture id
 * and window, and blocks until the loop has built EglCore, a window surface and a
 * VintageFilterRenderer. setFrame queues draws that the loop performs outside the lock, and stop
 * blocks until the loop has released everything.
 */
package camera.vintage.vhs.recorderlite;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

public final class RenderThread implements Runnable {
    private final Object lock = new Object();
    private EGLContext eglContext;
    private EglCore eglCore;
    private EglWindowSurface eglSurface;
    private VintageFilterRenderer renderer;
    private boolean stopRequested;
    private boolean hasPendingSurface;
    private boolean surfaceReady;
    /**
     * Draws still owed: each setFrame adds one and each loop pass takes one, so three calls before
     * the loop wakes give three draws, all using the latest texture and matrix.
     */
    private int pendingFrames;
    private int textureId = -1;
    private float[] transformMatrix;
    private Object window;

    public static RenderThread start(final String name) {
        final RenderThread renderThread = new RenderThread();
        synchronized (renderThread.lock) {
            new Thread(renderThread, TextUtils.isEmpty(name) ? "RenderHandler" : name).start();
            try {
                // The lock is held while the thread starts, so run cannot send its first notifyAll
                // before this wait begins.
                renderThread.lock.wait();
            } catch (final InterruptedException ignored) {}
        }
        return renderThread;
    }

    private void initRenderer() {
        releaseRenderer();
        eglCore = new EglCore(eglContext, false, surfaceReady);
        eglSurface = new EglWindowSurface(eglCore, window);
        eglSurface.makeCurrent();
        renderer = new VintageFilterRenderer();
        renderer.setupRendering();
        renderer.setViewSize(VideoConfig.getInstance().getWidth(), VideoConfig.getInstance().getHeight());
        // This runs with the lock held inside the loop. Clearing window drops the reference once
        // the EGL surface exists, and notifyAll wakes the setSurface caller.
        window = null;
        lock.notifyAll();
    }

    private void releaseRenderer() {
        if (eglSurface != null) {
            eglSurface.releaseSurface();
            eglSurface = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    public final void stop() {
        synchronized (lock) {
            if (!stopRequested) {
                stopRequested = true;
                lock.notifyAll();
                try {
                    // Waits for the final block of run, which notifies after releaseRenderer.
                    lock.wait();
                } catch (final InterruptedException ignored) {}
            }
        }
    }

    public final void setFrame(int texId, float[] texMatrix) {
        synchronized (lock) {
            if (!stopRequested) {
                textureId = texId;
                transformMatrix = texMatrix;
                pendingFrames++;
                lock.notifyAll();
            }
        }
    }

    public final void setSurface(EGLContext eglContext, int textureId, Object window, boolean isTransient) {
        // Only these three window types are accepted, and they are checked before the lock is
        // taken.
        if (!(window instanceof Surface) && !(window instanceof SurfaceTexture) && !(window instanceof SurfaceHolder))
            throw new RuntimeException("unsupported window type:" + window);

        synchronized (lock) {
            if (!stopRequested) {
                this.eglContext = eglContext;
                this.textureId = textureId;
                this.window = window;
                surfaceReady = isTransient;
                hasPendingSurface = true;
                lock.notifyAll();

                try {
                    // Returns once initRenderer has notified; after a stop request nothing is
                    // stored and the method returns at once.
                    lock.wait();
                } catch (final InterruptedException ignored) {}
            }
        }
    }

    public final void setTransform(final float[] matrix) {
        setFrame(textureId, matrix);
    }

    @Override
    public final void run() {
        synchronized (lock) {
            stopRequested = false;
            hasPendingSurface = false;
            pendingFrames = 0;
            lock.notifyAll();
        }

        while (true) {
            boolean hasPendingFrames;
            synchronized (lock) {
                if (stopRequested)
                    break;

                if (hasPendingSurface) {
                    hasPendingSurface = false;
                    initRenderer();
                }

                hasPendingFrames = pendingFrames > 0;
                if (hasPendingFrames)
                    pendingFrames--;
            }

            if (hasPendingFrames) {
                // textureId starts at -1 and eglCore stays null until a surface arrives, so frames
                // queued before then are consumed without drawing.
                if (eglCore != null && this.textureId >= 0) {
                    eglSurface.makeCurrent();
                    renderer.drawFrame(this.textureId, transformMatrix);
                    eglSurface.swapBuffers();
                }
                continue;
            }

            synchronized (lock) {
                try {
                    // Rechecks under the lock so that a request made between the two synchronized
                    // blocks is not missed by waiting.
                    if (!stopRequested && !hasPendingSurface && pendingFrames == 0)
                        lock.wait();
                } catch (final InterruptedException ignored) {
                    break;
                }
            }
        }

        synchronized (lock) {
            // Marking the thread stopped makes later setFrame and setSurface calls do nothing, and
            // notifyAll releases a caller blocked in stop.
            stopRequested = true;
            releaseRenderer();
            lock.notifyAll();
        }
    }
}
