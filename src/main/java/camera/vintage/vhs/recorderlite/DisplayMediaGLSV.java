package camera.vintage.vhs.recorderlite;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays MediaPlayer video through GL in two passes. Decoded frames land in a SurfaceTexture backed
 * by externalBuffer's OES texture, which is copied into offscreenBuffer's 2D texture. That texture
 * is then drawn to the view with the preview shader.
 */
public class DisplayMediaGLSV
    extends GLSurfaceView
    implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
  /**
   * Static and set in initState to the application context of the most recently constructed
   * view, so no activity is kept.
   */
  public static Context appContext;
  // true until playback has started
  private boolean hasNotPlayedYet = true;

  MediaPlayer mediaPlayer;
  /**
   * Null until onSurfaceChanged creates it around surfaceTexture.
   */
  Surface surface;
  // When the SurfaceTexture is set with a new frame
  private boolean frameAvailable;

  // notified once the media player is attached to the surface
  ReadyToPlayListener readyListener;

  // -- Shared Data ---
  private CameraConfig sharedData;

  // -- SurfaceTexture ---
  private SurfaceTexture surfaceTexture;

  // -- Vertex Buffer --
  private ByteBuffer vertexBuffer;

  // -- View Size ---
  private int viewWidth, viewHeight;

  // -- Frame Buffers --
  private FrameBuffer externalBuffer;
  private FrameBuffer offscreenBuffer;

  // -- Shader Programs --
  private ShaderProgram shaderProgram;
  private ShaderProgram previewShaderProgram;
  /**
   * Per-axis scale: min(w,h)/w and min(w,h)/h, computed in onSurfaceChanged.
   */
  private float[] aspectRatio;
  /**
   * Shader locations are read again after every preview program rebuild in onSurfaceChanged.
   */
  private int aspectRatioLocation;
  private int aspectRatioPreviewLocation;
  /**
   * SurfaceTexture texture-coordinate transform, refreshed each time a new frame is latched.
   */
  private float[] transformMatrix;
  private int pixelSizeLocation;
  private int positionLocation;

  /**
   * In the layout editor isInEditMode is true, so all GL fields stay null and no renderer is set.
   */
  public DisplayMediaGLSV(Context context) {
    super(context);

    // don't do this in preview mode
    if (!this.isInEditMode()) {
      // initialize objects
      externalBuffer = new FrameBuffer();
      offscreenBuffer = new FrameBuffer();
      shaderProgram = new ShaderProgram();
      previewShaderProgram = new ShaderProgram();
      aspectRatio = new float[2];
      transformMatrix = new float[16];
      // configure the view
      initState();
    }
  }

  public DisplayMediaGLSV(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    // don't do this in preview mode
    if (!this.isInEditMode()) {
      // initialize objects
      externalBuffer = new FrameBuffer();
      offscreenBuffer = new FrameBuffer();
      shaderProgram = new ShaderProgram();
      previewShaderProgram = new ShaderProgram();
      aspectRatio = new float[2];
      transformMatrix = new float[16];
      // configure the view
      initState();
    }
  }

  // - - - - - -
  // Draw quad in GL space
  // - - - - - -
  private void drawQuad(int positionLocation) {
    // Draw the rectangle
    // ------------------
    GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_BYTE, false, 0, vertexBuffer);
    // vertexBuffer holds 2 unnormalized bytes per vertex, so the corners are exactly ±1 in clip
    // space.
    GLES20.glEnableVertexAttribArray(positionLocation);
    // The strip (-1,1), (-1,-1), (1,1), (1,-1) covers the whole viewport with two triangles.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
  }

  /**
   * Sets up the renderer and the full-screen quad; runs only outside edit mode.
   */
  private void initState() {
    appContext = getContext().getApplicationContext();

    // configure this View
    // -------------------
    // preserve the EGL context
    setPreserveEGLContextOnPause(true);
    // set the Renderer for drawing on the GL Surface View
    setEGLContextClientVersion(2);
    // setEGLContextClientVersion must come before setRenderer, which starts the GL thread.
    setRenderer(this);

    // Initialize the polygon data
    // ---------------------------
    vertexBuffer = ByteBuffer.allocateDirect(8);
    ((Buffer) vertexBuffer.put(new byte[] {-1, 1, -1, -1, 1, 1, 1, -1})).position(0);
  }

  /**
   * Exceptions are printed and not rethrown, so onSurfaceChanged goes on to query locations from
   * previewShaderProgram whatever the build did.
   */
  private void initShaders() {
    // vTextureCoord maps clip -1..1 to texture 0..1. The xy scale shrinks the quad per axis: [1.0,
    // 0.5625] over a preview ratio of (1, 1) draws full width and 56.25% height.
    try {
      // vertex shader for the preview quad
      String quadVertexShader =
              "uniform vec2 uAspectRatio;\n"
              + "uniform vec2 uAspectRatioPreview;\n"
              + "attribute vec2 aPosition;\n"
              + "varying vec2 vTextureCoord;\n"
              + "void main() {\n"
              + "gl_Position = vec4(aPosition, 0.0, 1.0);\n"
              + "gl_Position.xy *= uAspectRatio / uAspectRatioPreview;\n"
              + "vTextureCoord = (aPosition + 1.0) * 0.5;\n"
              + "}\n";

      // Builds the Fragment Shader
      String quadFragmentShader = getShaderFragmentSource();
      
      // builds the Shader Program
      previewShaderProgram.buildProgram(quadVertexShader, quadFragmentShader);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * main() calls art_filter(), which exists only after the marker is replaced. The marker text
   * here and in replace must match exactly, or the shader fails to compile. With fContrast 0,
   * tan(PI/4) = 1 leaves contrast unchanged; fBrightness -1 halves the color.
   */
  private String getShaderFragmentSource() {
    // fragment shader template; the art filter function is inserted at the placeholder
    String fragmentShader =
        "precision mediump float;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec2 uPixelSize;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform float imageWidth;\n"
            + "uniform float imageHeight;\n"
            + "varying vec2 fTexCoords;\n"
            + "uniform  float fContrast;\n"
            + "uniform  float fBrightness;\n"
            + "uniform  float desaturation;\n"
            + "uniform  float redShadow;\n"
            + "uniform  float redHighs;\n"
            + "uniform  float greenShadow;\n"
            + "uniform  float greenHighs;\n"
            + "uniform  float blueShadow;\n"
            + "uniform  float blueHighs;\n"
            + "uniform  float vignette;\n"
            + "uniform  float worn;\n"
            + "uniform  float leak;\n"
            + "uniform  float grain;\n"
            + "uniform  float screen;\n"
            + "uniform  float randomSine;\n"
            + "uniform  float randomLeakX;\n"
            + "uniform  float randomLeakY;\n"
            + "uniform  float random;\n"
            + "uniform  float random2;\n"
            + "uniform  sampler2D previewTexture;\n"
            + "uniform  sampler2D noiseTexture;\n"
            + "uniform  sampler2D canvasTexture;\n"
            + "const float PI = 3.14159265;\n"
            + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "vec3 brightness(vec3 color, float fBrightness) {\n"
            + "float scaled = fBrightness / 2.0;\n"
            + "if (scaled < 0.0) {\n"
            + "return color * (1.0 + scaled);\n"
            + "} else {\n"
            + "return color + ((1.0 - color) * scaled);\n"
            + "}\n"
            + "}\n"
            + "vec3 contrast(vec3 color, float fContrast) {\n"
            + "const float PI = 3.14159265;\n"
            + "return min(vec3(1.0), ((color - 0.5) * (tan((fContrast + 1.0) * PI / 4.0) ) + 0.5));\n"
            + "}\n"
            + "vec3 saturation(vec3 color, float sat) {\n"
            + "float luminance = dot(color, W);\n"
            + "vec3 gray = vec3(luminance, luminance, luminance);\n"
            + "vec3 satColor = mix(gray, color, sat+1.0);\n"
            + "return satColor;\n"
            + "}\n"
            + "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"
            + "vec3 underlay = underlayComponent * alpha;\n"
            + "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"
            + "}\n"
            + "vec3 multiplyWithAlpha(vec3 overlayComponent, float alpha, vec3 underlayComponent) {\n"
            + "return underlayComponent * overlayComponent * alpha;\n"
            + "}\n"
            + "vec3 screenPixelComponent(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n"
            + "return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n"
            + "}\n"
            + "vec3 ovelayBlender(vec3 Color, vec3 filter){\n"
            + "vec3 filter_result;\n"
            + "float luminance = dot(filter, W);\n"
            + "if(luminance < 0.5)\n"
            + "filter_result = 2. * filter * Color;\n"
            + "else\n"
            + "filter_result = 1. - (1. - (2. *(filter - 0.5)))*(1. - Color);\n"
            + "return filter_result;\n"
            + "}\n"
            + "____FUNCTION_ART_FILTER____\n"
            + "void main() {\n"
            + "vec3 color = art_filter();\n"
            + "gl_FragColor = vec4(color, 1.0);\n"
            + "}\n";

    // pass-through art filter
    return fragmentShader.replace(
        "____FUNCTION_ART_FILTER____",
        "vec3 art_filter() {\n"
            + "return texture2D(sTexture, vTextureCoord).rgb;\n"
            + "}\n");
  }

  // - - - - - -
  // Release the View's state
  // - - - - - -
  public void release() {
    // surface is null until onSurfaceChanged, hence the check.
    if (surface != null) {
      surface.release();
      surfaceTexture.release();
    }
  }

  /**
   * Runs on the GL thread. A new frame, if any, is copied from the OES texture into
   * offscreenBuffer. offscreenBuffer is then drawn to the view every time, so without a new frame
   * the last one is redrawn.
   */
  @Override
  public void onDrawFrame(GL10 arg0) {

    TraceLog.log("draw_S");
    // Clear the screen
    // ----------------
    GLES20.glClearColor(0, 0, 0, 1);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    // don't draw until playback has started
    // --------------------------------
    if (hasNotPlayedYet) {
      // Returns after clearing, so the view stays black until setHasNotPlayedYet(false).
      return;
    }

    // the GL code
    // -----------
    synchronized (this) {

      // Render external OES texture to the offscreen Frame Buffer
      // ---------------------------------------------------------
      // update when frame available
      if (frameAvailable) {
        // update texture
        surfaceTexture.updateTexImage();
        // apply transform
        surfaceTexture.getTransformMatrix(transformMatrix);
        // update flag
        frameAvailable = false;

        // Bind off screen buffer to render OES texture
        offscreenBuffer.bind();
        // The frame was latched under the same lock onFrameAvailable takes, so a frame arriving
        // meanwhile sets the flag again and is drawn next time. bind() already set the viewport to
        // the buffer size.
        offscreenBuffer.attachTexture(0);

        // draw shader
        shaderProgram.useProgram();
        // uOrientationM and uTransformM are declared in the OES vertex shader built in
        // onSurfaceCreated.
        int orientationMatrixLocation = shaderProgram.getLocation("uOrientationM");
        int transformMatrixLocation = shaderProgram.getLocation("uTransformM");

        // set orientation and transform matrices
        GLES20.glUniformMatrix4fv(orientationMatrixLocation, 1, false, sharedData.orientationMatrix, 0);
        // transformMatrix was just read from the SurfaceTexture, so it matches the latched frame.
        GLES20.glUniformMatrix4fv(transformMatrixLocation, 1, false, transformMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // externalBuffer's texture was created as GL_TEXTURE_EXTERNAL_OES, so it must be bound to
        // that target, not GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalBuffer.getTexture(0));
        drawQuad(shaderProgram.getLocation("aPosition"));
      }
    }

    // Render the offscreen texture to the view
    // ----------------------------------------
    // clear bindings
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    // draw to view
    GLES20.glViewport(0, 0, viewWidth, viewHeight);
    // draw shader
    previewShaderProgram.useProgram();
    // bind uniforms
    GLES20.glUniform2fv(aspectRatioLocation, 1, aspectRatio, 0);
    // sharedData must be set before playback starts; it is read here on every frame.
    GLES20.glUniform2fv(aspectRatioPreviewLocation, 1, sharedData.aspectRatioPreview, 0);

    // bind the offscreen texture
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    // The preview shader reads the offscreen 2D texture through sTexture, which defaults to unit
    // 0.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreenBuffer.getTexture(0));

    // bind pixel size uniform
    GLES20.glUniform2f(pixelSizeLocation, 1.0f / viewWidth, 1.0f / viewHeight);
    // draw vertices
    drawQuad(positionLocation);

    TraceLog.log("draw_E");
    
  }

  // - - - - - -
  // When a new Frame is available
  // - - - - - -
  @Override
  public void onFrameAvailable(SurfaceTexture s) {
    // May run on another thread. It only sets the flag, because updateTexImage must run on the GL
    // thread that owns the texture.
    synchronized (this) {
      frameAvailable = true;
    }
  }

  /**
   * Runs on the GL thread after creation and on every resize. Buffers are rebuilt only on a size
   * change, but the preview program, SurfaceTexture and Surface are created anew each time, and
   * the previous SurfaceTexture and Surface are released.
   */
  @Override
  public void onSurfaceChanged(GL10 arg0, int width, int height) {
    // save View Size
    viewWidth = width;
    viewHeight = height;

    // determine aspect ratio
    // ----------------------
    aspectRatio[0] = (float) Math.min(viewWidth, viewHeight) / viewWidth;
    // For 1080×1920, min is 1080, giving [1.0, 0.5625]; a square view gives [1, 1]. A zero
    // dimension makes that entry NaN.
    aspectRatio[1] = (float) Math.min(viewWidth, viewHeight) / viewHeight;

    // Initialize External Frame Buffer
    // --------------------------------
    if (externalBuffer.getWidth() != viewWidth || externalBuffer.getHeight() != viewHeight) {
      // create new external frame buffer
      externalBuffer.setup(viewWidth, viewHeight, 1, true);
    }

    // Initialize Offscreen Frame Buffer
    // ---------------------------------
    if (offscreenBuffer.getWidth() != viewWidth || offscreenBuffer.getHeight() != viewHeight) {
      // create new offscreen frame buffer
      offscreenBuffer.setup(viewWidth, viewHeight, 1, false);
    }

    // Update the Shader Programs
    // --------------------------
    // build shaders for new view size
    initShaders();

    // assign locations
    aspectRatioLocation = previewShaderProgram.getLocation("uAspectRatio");
    // The program was just rebuilt, so earlier locations are stale.
    aspectRatioPreviewLocation = previewShaderProgram.getLocation("uAspectRatioPreview");
    pixelSizeLocation = previewShaderProgram.getLocation("uPixelSize");
    positionLocation = previewShaderProgram.getLocation("aPosition");

    // create SurfaceTexture with texture ID from external frame buffer
    SurfaceTexture previousTexture = surfaceTexture;
    Surface previousSurface = surface;
    surfaceTexture = new SurfaceTexture(externalBuffer.getTexture(0));
    // externalBuffer was set up as OES, so this texture id is the one the decoder fills.
    surfaceTexture.setOnFrameAvailableListener(this);
    // The player writes decoded frames to this Surface, and onFrameAvailable then flags them for
    // onDrawFrame.
    surface = new Surface(surfaceTexture);

    // set this as the mediaplayer's surface (texture)
    if (mediaPlayer != null) {
      // A player set before the surface existed is attached here; otherwise MediaPlayerSetter
      // attaches it. Both paths notify readyListener, so onReadyToPlay can fire more than once.
      mediaPlayer.setSurface(surface);

      if (readyListener != null) {
        readyListener.onReadyToPlay();
      }
    }
    // The player has moved to the new Surface, so the previous pair is released.
    if (previousSurface != null) {
      previousSurface.release();
      previousTexture.release();
    }
  }

  /**
   * Runs on the GL thread whenever the EGL context is created, and builds the OES copy program.
   */
  @Override
  public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
    // -- Create Shader Program for OES texture --
	  
    // Disable unnecessary OpenGL routines
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    GLES20.glDisable(GLES20.GL_CULL_FACE);
    GLES20.glDisable(GLES20.GL_BLEND);

    // Builds the Vertex Shader
    String vertexShader = null;
    // In the shader, (uOrientationM * gl_Position + 1.0) * 0.5 turns w from 1 into 2 and back to
    // 1. The homogeneous coordinate stays 1, so uTransformM's translation still applies.
    try {
      vertexShader =
          "uniform mat4 uOrientationM;\n"
              + "uniform mat4 uTransformM;\n"
              + "attribute vec2 aPosition;\n"
              + "varying vec2 vTextureCoord;\n"
              + "void main() {\n"
              + "gl_Position = vec4(aPosition, 0.0, 1.0);\n"
              + "vTextureCoord = (uTransformM * ((uOrientationM * gl_Position + 1.0) * 0.5)).xy;\n"
              + "}\n";
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Builds the Fragment Shader
    String exfragmentShader = null;
    try {
      // Sampling an external texture needs the GL_OES_EGL_image_external extension and a
      // samplerExternalOES uniform.
      exfragmentShader =
          "#extension GL_OES_EGL_image_external : require\n"
              + "precision mediump float;\n"
              + "uniform samplerExternalOES sTexture;\n"
              + "varying vec2 vTextureCoord;\n"
              + "void main() {\n"
              + "gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
              + "}\n";
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Builds the Shader Program
    try {
      shaderProgram.buildProgram(vertexShader, exfragmentShader);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Clean up textures and buffers
    // -----------------------------
    externalBuffer.release();
    // Release sets each buffer's size to 0, so onSurfaceChanged sets them up again in the new
    // context unless the view is 0×0.
    offscreenBuffer.release();

    synchronized (this) {
      // A frame flagged for the previous texture is dropped; the next onFrameAvailable sets the
      // flag again.
      frameAvailable = false;
    }
  }

  // - - - - - -
  // Set if this is the first time the View is drawn
  // - - - - - -
  public void setHasNotPlayedYet(boolean hasNotPlayedYet) {
    // Read on the GL thread; while true, onDrawFrame only clears to black.
    this.hasNotPlayedYet = hasNotPlayedYet;
  }

  // - - - - - -
  // set the mediaplayer
  // - - - - - -
  public void setMediaPlayer(MediaPlayer mediaPlayer) {
    // Use the GLES thread to set the media player
    queueEvent(new MediaPlayerSetter(this, mediaPlayer));
  }

  // - - - - - -
  // Set the Shared Data
  // - - - - - -
  public void setSharedData(CameraConfig sharedData) {
    // orientationMatrix and aspectRatioPreview are read from this on every drawn frame.
    this.sharedData = sharedData;
  }

  // - - - - - -
  // Set the ready-to-play listener
  // - - - - - -
  public void setOnReadyToPlayListener(ReadyToPlayListener readyToPlayListener) {
    // Invoked from onSurfaceChanged or MediaPlayerSetter, both on the GL thread.
    this.readyListener = readyToPlayListener;
  }
}
