/*
 * Wraps one EGL window surface, created through an EglCore for a view, Surface, holder or
 * SurfaceTexture, and records its pixel size once at construction. Callers make it current before
 * drawing and swap buffers to show a frame. releaseSurface detaches the context before freeing the
 * surface.
 */
package camera.vintage.vhs.recorderlite;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class EglWindowSurface {
  private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
  private final int width, height;
  private final EglCore eglCore;

  EglWindowSurface(EglCore core, Object surface) {
    // Any other type is rejected before an EGL call is made.
    if (!(surface instanceof SurfaceView)
        && !(surface instanceof Surface)
        && !(surface instanceof SurfaceHolder)
        && !(surface instanceof SurfaceTexture)) {
      throw new IllegalArgumentException("unsupported surface");
    }
    eglCore = core;
    eglSurface = eglCore.createWindowSurface(surface);
    // Set size
    width = eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    height = eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
  }

  // make the EGL Surface current to draw on
  public void makeCurrent() {
    this.eglCore.makeCurrent(this.eglSurface);
  }

  // swap buffers to display the current frame in the surface
  public void swapBuffers() {
    this.eglCore.swapBuffers(this.eglSurface);
  }

  // clean up
  public void releaseSurface() {
    eglCore.makeNothingCurrent();
    eglCore.releaseSurface(eglSurface);
    // Later calls then pass EGL_NO_SURFACE rather than the freed handle.
    eglSurface = EGL14.EGL_NO_SURFACE;
  }
}
