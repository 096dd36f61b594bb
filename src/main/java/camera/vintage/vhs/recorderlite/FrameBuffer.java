package camera.vintage.vhs.recorderlite;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

// - - - - - -
// Frame Buffer Object
// - - - - - -
public class FrameBuffer {

  // Frame Buffer Id
  // ---------------
  private int framebufferId = -1;

  // Texture Ids
  // -----------
  private int[] textureIds = new int[0];

  // Dimensions
  // ----------
  private int height;
  private int width;

  /**
   * The viewport follows the stored size, so it is 0×0 after release.
   */
  public void bind() {
    // bind frame buffer
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    // set the viewport to match the texture dimensions
    GLES20.glViewport(0, 0, width, height);
  }

  /**
   * index must be below the textureCount given to setup; after release the array is empty and any
   * index throws.
   */
  public void attachTexture(int index) {
    // bind and attach a texture
    GLES20.glFramebufferTexture2D(
        GLES20.GL_FRAMEBUFFER,
        GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D,
        textureIds[index],
        0);
  }

  // - - - - - -
  // Initialize Frame Buffer
  // - - - - - -
  public void setup(int width, int height, int textureCount, boolean oes) {
    // Old objects are deleted first, so setup can be called again on every resize.
    release();

    // save width and height
    this.width = width;
    this.height = height;

    // Create Frame Buffer Object
    // --------------------------
    // Generate frame buffer
    int[] tmp = new int[1];
    GLES20.glGenFramebuffers(1, tmp, 0);
    framebufferId = tmp[0];
    // Bind frame buffer
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

    // Create Textures
    // ---------------
    // generate textures
    textureIds = new int[textureCount];
    GLES20.glGenTextures(textureCount, textureIds, 0);
    // target
    int target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    // Initialize Textures
    // -------------------
    for (int textureId : textureIds) {
      // bind a texture
      GLES20.glBindTexture(target, textureId);
      // apply wrap and filter parameters
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      // initialize with null data
      if (target == GLES20.GL_TEXTURE_2D) {
        // Only 2D textures get storage here: an empty RGBA image, e.g. 1080×1920×4 = 8,294,400
        // bytes. OES textures get their images from the SurfaceTexture producer.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0,
        		GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      }
    }
  }

  // Get Frame Buffer Height
  // -----------------------
  public int getHeight() {
    return height;
  }

  // - - - - - -
  // Get Texture Id
  // - - - - - -
  public int getTexture(int index) {
    // Throws ArrayIndexOutOfBoundsException before setup or after release.
    return textureIds[index];
  }

  // Get Frame Buffer Width
  // ----------------------
  public int getWidth() {
    return width;
  }

  /**
   * GL ignores names that are not existing objects, so deleting the -1 and empty array left by a
   * previous release does nothing.
   */
  public void release() {
    // dispose old objects
    GLES20.glDeleteFramebuffers(1, new int[] {framebufferId}, 0);
    GLES20.glDeleteTextures(textureIds.length, textureIds, 0);

    // clear values
    this.framebufferId = -1;
    this.textureIds = new int[] {};
    this.height = 0;
    this.width = 0;
  }
}
