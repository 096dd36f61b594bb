package camera.vintage.vhs.recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import core.camera.render.gl.FrameBuffer;
import core.camera.render.gl.OrientationData;
import core.camera.render.gl.ShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays MediaPlayer video through an external texture into the offscreen filterBuffer, then draws
 * that to the screen with the filter program. No render mode is set, so GLSurfaceView draws
 * continuously and frameAvailable decides whether a new video frame is pulled.
 */
public class DisplayMediaGLSV extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
{
    public MediaPlayer mediaPlayer;
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    public ShaderProgram oesProgram,filterProgram;
    public FrameBuffer textureBuffer,filterBuffer;

    public ByteBuffer vertexBuffer;
    public float[] aspectRatio, textureMatrix;

    public OrientationData sharedData;

    public boolean frameAvailable;

    public int viewWidth, viewHeight;
    
    public int aspectRatioPreviewHandle,aspectRatioHandle,pixelSizeHandle,positionHandle;

    /**
     * While true each frame is only cleared to black; setHasNotPlayedYet(false) starts the two
     * passes.
     */
    public boolean hasNotPlayedYet = true;

    public interface OnReadyListener{
        void onReady();
    }

    public OnReadyListener readyListener;
    
    /**
    * Creates the view and registers itself as its renderer.
    */
    public DisplayMediaGLSV(Context context)
    {
        super(context);
        if(!isInEditMode())
        {
            textureBuffer   = new FrameBuffer();
            filterBuffer    = new FrameBuffer();
            oesProgram      = new ShaderProgram();
            filterProgram   = new ShaderProgram();
            
            aspectRatio = new float[2];
            textureMatrix = new float[16];
            init();
        }
    }
    
    /**
    * Creates the view and registers itself as its renderer.
    */
    public DisplayMediaGLSV(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if(!isInEditMode())
        {
            textureBuffer   = new FrameBuffer();
            filterBuffer    = new FrameBuffer();
            oesProgram      = new ShaderProgram();
            filterProgram   = new ShaderProgram();
            
            aspectRatio = new float[2];
            textureMatrix = new float[16];
            init();
        }
    }

    /**
     * The placeholder must match the replace call below exactly; otherwise art_filter stays
     * undefined and compiling fails, which onSurfaceChanged only logs.
     */
    private String getShaderFragmentSource()
    {
        // get the shader art filters
        String fragmentShader =
        "precision mediump float;\n" +
        "uniform sampler2D sTexture;\n" +
        "uniform vec2 uPixelSize;\n" +
        "varying vec2 vTextureCoord;\n" +
                
        "uniform float imageWidth;\n" +
        "uniform float imageHeight;\n" +
        "varying vec2 fTexCoords;\n" +
        "uniform  float fContrast;\n" +
        "uniform  float fBrightness;\n" +
        "uniform  float desaturation;\n" +
        "uniform  float redShadow;\n" +
        "uniform  float redHighs;\n" +
        "uniform  float greenShadow;\n" +
        "uniform  float greenHighs;\n" +
        "uniform  float blueShadow;\n" +
        "uniform  float blueHighs;\n" +
        "uniform  float vignette;\n" +
        "uniform  float worn;\n" +
        "uniform  float leak;\n" +
        "uniform  float grain;\n" +
        "uniform  float screen;\n" +
        "uniform  float randomSine;\n" +
        "uniform  float randomLeakX;\n" +
        "uniform  float randomLeakY;\n" +
        "uniform  float random;\n" +
        "uniform  float random2;\n" +
        "uniform int border;\n" +
        "uniform  sampler2D previewTexture;\n" +
        "uniform  sampler2D noiseTexture;\n" +
        "uniform  sampler2D canvasTexture;\n" +
        "const float PI = 3.14159265;\n" +
        "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
        "vec3 brightness(vec3 color, float fBrightness) {\n" +
        "float scaled = fBrightness / 2.0;\n" +
        "if (scaled < 0.0) {\n" +
        "return color * (1.0 + scaled);\n" +
        "} else {\n" +
        "return color + ((1.0 - color) * scaled);\n" +
        "}\n" +
        "}\n" +
        "vec3 contrast(vec3 color, float fContrast) {\n" +
        "const float PI = 3.14159265;\n" +
        "return min(vec3(1.0), ((color - 0.5) * (tan((fContrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
        "}\n" +
                
        "vec3 saturation(vec3 color, float sat) {\n" +
        "float luminance = dot(color, W);\n" +
        "vec3 gray = vec3(luminance, luminance, luminance);\n" +
        "vec3 satColor = mix(gray, color, sat+1.0);\n" +
        "return satColor;\n" +
        "}\n" +
                
        "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n" +
        "vec3 underlay = underlayComponent * alpha;\n" +
        "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n" +
        "}\n" +
        "vec3 multiplyWithAlpha(vec3 overlayComponent, float alpha, vec3 underlayComponent) {\n" +
        "return underlayComponent * overlayComponent * alpha;\n" +
        "}\n" +
        "vec3 screenPixelComponent(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n" +
        "return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n" +
        "}\n" +
                
        "vec3 ovelayBlender(vec3 Color, vec3 filter){\n" +
        "vec3 filter_result;\n" +
        "float luminance = dot(filter, W);\n" +
        "if(luminance < 0.5)\n" +
        "filter_result = 2. * filter * Color;\n" +
        "else\n" +
        "filter_result = 1. - (1. - (2. *(filter - 0.5)))*(1. - Color);\n" +
        "return filter_result;\n" +
        "}\n" +
                
        // insert the art filter function
        "____FUNCTION_ART_FILTER____\n" +
                
        // render the art effects
        "void main() {\n" +
        "vec3 color = art_filter();\n" +
        "gl_FragColor = vec4(color, 1.0);\n" +
        "}\n";
        
        // This art_filter returns the sampled frame as is; none of the other uniforms in the
        // template are read by it.
        String shaderSource = "vec3 art_filter() {\n" +
        "return texture2D(sTexture, vTextureCoord).rgb;\n" +
        "}\n";
        fragmentShader = fragmentShader.replace("____FUNCTION_ART_FILTER____", shaderSource);
        
        // return the final fragment shader
        return fragmentShader;
    }

    /**
    * Initializes remaining fields. Should be called from the constructor.
    */
    public final void init()
    {
        getContext();
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(this);

        // create a vertex buffer
        vertexBuffer = ByteBuffer.allocateDirect(8);
        ((Buffer) vertexBuffer.put(new byte[]{-1, 1, -1, -1, 1, 1, 1, -1})).position(0);
    }
    
    @Override
    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        
        if(!hasNotPlayedYet) {
            // obtain the media frame and apply filters only when it's available
            synchronized(this)
            {
                // The lock pairs with onFrameAvailable, which may set the flag from another
                // thread.
                if(frameAvailable)
                {
                    // get the last media frame
                    surfaceTexture.updateTexImage();
                    // Only after updateTexImage does the matrix describe the frame just latched.
                    surfaceTexture.getTransformMatrix(textureMatrix);
                    frameAvailable = false;

                    // bind the filter buffer object
                    // First pass: external video frame into filterBuffer at that buffer's own
                    // size.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, filterBuffer.frameBufferId);
                    GLES20.glViewport(0, 0, filterBuffer.width, filterBuffer.height);
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.filterBuffer.textureIds[0], 0);

                    // use the OES shader program
                    GLES20.glUseProgram(oesProgram.programId);
                    int oesOrientationM = oesProgram.getHandle("uOrientationM");
                    int oesTransformM = oesProgram.getHandle("uTransformM");
                    
                    // set the orientation and frame matrices
                    GLES20.glUniformMatrix4fv(oesOrientationM, 1, false, sharedData.orientationMatrix, 0);
                    GLES20.glUniformMatrix4fv(oesTransformM, 1, false, textureMatrix, 0);

                    // assign the frame texture
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    // The video frame lives in textureBuffer's texture, the one surfaceTexture was
                    // built on; it needs the external target, not GL_TEXTURE_2D.
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureBuffer.textureIds[0]);
                    
                    // draw a fullscreen quad
                    int oesPosition = oesProgram.getHandle("aPosition");
                    drawQuad(oesPosition);
                }
            }
            
            //
            // render the current art filter
            //
            // reset the Framebuffer Object Binding
            // define the default viewport size
            // use the last shader program
            // set the aspect ratio size
            // set the preview aspect ratio
            // set the current outer texture
            // set the pixel size
            //
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The second pass runs on every draw, even without a new video frame, redrawing the
            // last filterBuffer content.
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            GLES20.glUseProgram(filterProgram.programId);
            GLES20.glUniform2fv(aspectRatioHandle, 1, aspectRatio, 0);
            GLES20.glUniform2fv(aspectRatioPreviewHandle, 1, sharedData.aspectRatioPreview, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterBuffer.textureIds[0]);
            // One texel in texture units; a 1080 px wide view gives about 0.000926.
            GLES20.glUniform2f(pixelSizeHandle, 1.0f / viewWidth, 1.0f / viewHeight);
            
            // get the default shader position and draw a fullscreen quad
            drawQuad(positionHandle);
        }
    }
    
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        synchronized(this)
        {
            // Only raises the flag; updateTexImage waits for the GL thread.
            frameAvailable = true;
        }
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // change the view size
        viewWidth = width;
        viewHeight = height;
        
        // calculate the aspect ratio
        aspectRatio[0] = Math.min(width, height) / (float)viewWidth;
        // Example: 1080 x 1920 gives [1.0, 0.5625]: the shorter side divided by each side.
        aspectRatio[1] = Math.min(viewWidth, viewHeight) / (float)viewHeight;
        
        // should we update the texture buffer size?
        // Buffers are reallocated only when the size changed.
        if(textureBuffer.width != viewWidth || textureBuffer.height != viewHeight)
        {
            this.textureBuffer.init(viewWidth, viewHeight, 1, true);
        }
        
        // should we update the filter buffer size?
        if(filterBuffer.width != viewWidth || filterBuffer.height != viewHeight)
        {
            this.filterBuffer.init(viewWidth, viewHeight, 1, false);
        }
        
        // get the current shader source
        try
        {
            // get the shader source
            String shaderFragmentSource = getShaderFragmentSource();
            // vTextureCoord maps clip space -1..1 to texture space 0..1: (-1 + 1) * 0.5 = 0 and (1
            // + 1) * 0.5 = 1.
            String shaderVertexSource =
            "uniform vec2 uAspectRatio;\n"+
            "uniform vec2 uAspectRatioPreview;\n"+
            "attribute vec2 aPosition;\n"+
            "varying vec2 vTextureCoord;\n"+
            "void main() {\n"+
            "gl_Position = vec4(aPosition, 0.0, 1.0);\n"+
            "gl_Position.xy *= uAspectRatio / uAspectRatioPreview;\n"+
            "vTextureCoord = (aPosition + 1.0) * 0.5;\n"+
            "}\n";
            
            // build the new filter program
            filterProgram.compile(shaderVertexSource, shaderFragmentSource);
        }
        
        // log shader build errors instead of crashing
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // initialize aspect ratio fields
        aspectRatioHandle           = filterProgram.getHandle("uAspectRatio");
        aspectRatioPreviewHandle    = filterProgram.getHandle("uAspectRatioPreview");
        pixelSizeHandle             = filterProgram.getHandle("uPixelSize");
        positionHandle              = filterProgram.getHandle("aPosition");
        
        // create a new surface with the generated texture
        SurfaceTexture previousTexture = surfaceTexture;
        Surface previousSurface = surface;
        surfaceTexture = new SurfaceTexture(textureBuffer.textureIds[0]);
        // A new SurfaceTexture and Surface are made on every size change, and the player below is
        // moved onto the new Surface.
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);

        // onReady fires on every surface change while a player is set and again from
        // setMediaPlayer, so it can fire more than once.
        if(mediaPlayer!=null) {
            mediaPlayer.setSurface(surface);
            if(readyListener != null)
                readyListener.onReady();
        }
        // The player has moved to the new Surface, so the previous pair is released.
        if(previousSurface != null) {
            previousSurface.release();
            previousTexture.release();
        }
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // disable some gl functionalities
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Only fullscreen quads are drawn, so no depth test, culling or blending is needed.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        
        // create the OES vertex shader
        String oesVertexShader = null;
        try
        {
            oesVertexShader =
            "uniform mat4 uOrientationM;\n"+
            "uniform mat4 uTransformM;\n"+
            "attribute vec2 aPosition;\n"+
            "varying vec2 vTextureCoord;\n"+
            "void main() {\n"+
            "gl_Position = vec4(aPosition, 0.0, 1.0);\n"+
            "vTextureCoord = (uTransformM * ((uOrientationM * gl_Position + 1.0) * 0.5)).xy;\n"+
            "}\n";
        }
        
        // assigning a string constant cannot fail
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        // create the OES fragment shader
        String oesFragmentShader = null;
        try
        {
            oesFragmentShader =
            "#extension GL_OES_EGL_image_external : require\n"+
            "precision mediump float;\n"+
            "uniform samplerExternalOES sTexture;\n"+
            "varying vec2 vTextureCoord;\n"+
            "void main() {\n"+
            "gl_FragColor = texture2D(sTexture, vTextureCoord);\n"+
            "}\n";
        }
        
        // assigning a string constant cannot fail
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        // build the OES program
        try
        {
            // Compiled once per context; the filter program is compiled in onSurfaceChanged
            // instead.
            oesProgram.compile(oesVertexShader, oesFragmentShader);
        }
        
        // log shader build errors instead of crashing
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        // generate the texture buffer IDs
        textureBuffer.create();
        // Creates the buffer names; sizes are given in onSurfaceChanged, which GLSurfaceView calls
        // after this.
        filterBuffer.create();
        
        // media frame is not available yet
        synchronized(this)
        {
            // A new context makes any earlier frame notice meaningless.
            frameAvailable = false;
        }
    }
    
    /**
    * Sets the abstract data that contains the required frame information
    * so it can be accessed internally by the renderer thread.
    *
    * @param sharedData The shared data that contains the required frame information.
    */
    public void setSharedData(OrientationData sharedData)
    {
        this.sharedData = sharedData;
    }
    
    /**
    * Takes the coordinates of a fullscreen quad and draw it on the surface.
    *
    * @param handle Pointer to the GL shader handle.
    */
    public final void drawQuad(int handle)
    {
        // vertexBuffer holds four (x, y) byte pairs at the ±1 clip-space corners, in
        // triangle-strip order. Unnormalized, so -1 and 1 are used as is; stride 0 means tightly
        // packed.
        GLES20.glVertexAttribPointer  (handle, 2, GLES20.GL_BYTE, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(handle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }


    public void    setMediaPlayer(final MediaPlayer newPlayer){
        // Queued to the GL thread so mediaPlayer and surface are read on the same thread as
        // onSurfaceChanged, which replaces the surface. Before the first onSurfaceChanged surface
        // is still null; the player is attached again there.
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(this)
                {
                    mediaPlayer = newPlayer;


                }

                if(mediaPlayer!=null) {
                    mediaPlayer.setSurface(surface);
                    if(readyListener != null)
                        readyListener.onReady();
                }
            }
        });

    }

    public void    setmOnReadyToPlayListener(final OnReadyListener listener){
        // Must be set before setMediaPlayer or a surface change to receive onReady.
        this.readyListener=listener;
    }


    public void setHasNotPlayedYet(boolean has){
        hasNotPlayedYet = has;

    }
}
