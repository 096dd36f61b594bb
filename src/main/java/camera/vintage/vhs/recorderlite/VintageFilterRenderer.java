/*
 * Draws each camera frame in two passes. The first pass renders the external OES camera texture
 * into the offscreen outputTarget, turning quad positions into texture coordinates through
 * CameraConfig's orientation matrix and the SurfaceTexture transform. The second pass draws
 * outputTarget's texture to the default framebuffer through the vintage filter shader, using
 * VintageEffect's uniforms and an aspect-ratio scale of the quad. Calls must come in order with a
 * GL context current: constructor, setupRendering, then setViewSize (which builds the filter
 * program), then drawFrame for each frame, and release at the end.
 */
package camera.vintage.vhs.recorderlite;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VintageFilterRenderer {
    /**
     * Each quad corner becomes texture coordinates by rotating with uOrientationM, mapping -1..1
     * to 0..1 and applying uTransformM. With identity matrices, corner (-1,-1) gives (0,0) and
     * corner (1,1) gives (1,1).
     */
    private static final String vertexShaderCode = "" +
            "uniform mat4 uOrientationM;\n" +
            "uniform mat4 uTransformM;\n" +
            "attribute vec2 aPosition;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "vTextureCoord = (uTransformM * ((uOrientationM * gl_Position + 1.0) * 0.5)).xy;\n" +
            "}\n";

    /**
     * The external-image extension is needed because camera frames arrive in a
     * GL_TEXTURE_EXTERNAL_OES texture, which a plain sampler2D cannot read.
     */
    private static final String fragmentShaderCode = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private CameraConfig viewState;
    private VintageEffect effect;
    /**
     * The shorter view side divided by each side, set by setViewSize and sent as uAspectRatio.
     */
    private float[] aspectRatio;
    private ByteBuffer vertexBuffer;

    private int aspectRatioLocation;
    private int aspectRatioPreviewLocation;
    private int positionLocation;
    private int program;

    /**
     * Set up in setupRendering at 0x0 and returned by getOutputTextureId, while drawFrame renders
     * into outputTarget.
     */
    private FrameBuffer inputTarget;
    private FrameBuffer outputTarget;
    private ShaderProgram shaderProgram;
    private ShaderProgram previewShaderProgram;

    /**
     * Wraps the single id in an array as glDeleteTextures requires; a GL context must be current.
     */
    public static void deleteTexture(int texture) {
        int[] textures = new int[1];
        textures[0] = texture;
        GLES20.glDeleteTextures(1, textures, 0);
    }

    private void drawQuad(int position) {
        // Each vertex has two signed-byte components, unnormalized and tightly packed, read from
        // vertexBuffer.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_BYTE, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        // The four strip vertices form two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
    public VintageFilterRenderer() {
        initState();
    }

    /**
     * Gets the shared CameraConfig and VintageEffect, and creates frame buffers and programs that
     * stay unbuilt until setupRendering and setViewSize. The direct vertex buffer holds four
     * corners of two signed bytes each, ordered top-left, bottom-left, top-right, bottom-right as
     * the triangle strip needs. It is rewound to 0 so GL reads from the first byte.
     */
    private void initState() {
        viewState = CameraConfig.getInstance();
        inputTarget = new FrameBuffer();
        outputTarget = new FrameBuffer();
        shaderProgram = new ShaderProgram();
        previewShaderProgram = new ShaderProgram();
        aspectRatio = new float[2];



        //Init vertex buffer
        vertexBuffer = ByteBuffer.allocateDirect(2 * 4);
        ((Buffer) vertexBuffer.put(new byte[]{
                -1, 1,
                -1, -1,
                1, 1,
                1, -1
        })).position(0);

        //Init filter
        effect = VintageEffect.getInstance(CameraPreviewGLSV.appContext);
    }

    private void initShaders() {
        try {
            String artFilterSource = getArtFilterSource();
            // The filter pass scales the quad by uAspectRatio / uAspectRatioPreview and maps its
            // corners straight to 0..1, because pass one already applied orientation and
            // transform. For example, a 1080x1920 view gives [1, 0.5625] and a 1440x1080 preview
            // gives [0.75, 1], so the quad spans about 1.33 times the width and 0.56 times the
            // height.
            previewShaderProgram.buildProgram("" +
                    "uniform vec2 uAspectRatio;\n" +
                    "uniform vec2 uAspectRatioPreview;\n" +
                    "attribute vec2 aPosition;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
                    "gl_Position.xy *= uAspectRatio / uAspectRatioPreview;\n" +
                    "vTextureCoord = (aPosition + 1.0) * 0.5;\n" +
                    "}\n",
                    artFilterSource);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the filter fragment shader by putting the art_filter body in place of the
     * placeholder; main writes art_filter's colour with alpha 1. step(a, b) is 1 when b >= a. So
     * random above 0.5 shifts sampling right by randomSine/2, random below 0.5 shifts it left, and
     * exactly 0.5 cancels out; random2 does the same vertically in the opposite sense. The closing
     * mask keeps the centre and blackens the edges: with randomSine 0 the centre is multiplied by
     * 0.9, while at 0.5 from the centre pow(0.5, 6) * 66 is about 1.03, so the factor falls to 0.
     */
    private String getArtFilterSource() {
        // art_filter samples previewTexture, subtracts highlight tints scaled by luminance and
        // adds shadow tints scaled by (1 - luminance) cubed. It adds a red and green light leak
        // worth 0.6 minus the horizontal distance from randomLeakX, scaled by leak. It then scales
        // brightness with a flicker of up to random/10, mixes toward grey by desaturation and
        // around 0.5 by fContrast, and adds noise-texture grain when grain is at least 0.1.
        // Finally it blends 50/50 with canvasTexture when screen exceeds 0.1, darkens edges by
        // vignette and lightens them by worn.
        return ("" +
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
                "____FUNCTION_ART_FILTER____\n" +
                "void main() {\n" +
                "vec3 color = art_filter();\n" +
                "gl_FragColor = vec4(color, 1.0);\n" +
                "}\n").replace("____FUNCTION_ART_FILTER____", "" +
                "vec3 art_filter()\n" +
                "{\n" +
                "vec3 centralPixel;\n" +
                "float intensity;\n" +
                "vec2 modTexCoords = vTextureCoord;\n" +
                "float random_const = (randomSine / 2.0);\n" +
                "modTexCoords.x += random_const * step(0.5, random);\n" +
                "modTexCoords.x -= random_const * step(random, 0.5);\n" +
                "modTexCoords.y += random_const * step(random2, 0.5);\n" +
                "modTexCoords.y -= random_const * step(0.5, random2);\n" +
                "float spacing = (1.0 - (imageHeight / imageWidth)) / 4.0; //tham so dung de tao vung bound \u0111en\n" +
                "spacing = 0.0;\n" +
                "centralPixel = texture2D(previewTexture, modTexCoords).xyz;\n" +
                "intensity = min(1.0, (0.2126*centralPixel.x) + (0.7152*centralPixel.y) + (0.0722*centralPixel.z));\n" +
                "float blue_intensity = (blueHighs * intensity);\n" +
                "float red_intensity = (redHighs * intensity);\n" +
                "float green_intensity = (greenHighs * intensity);\n" +
                "centralPixel.x -= blue_intensity + green_intensity;\n" +
                "centralPixel.y -= blue_intensity + red_intensity;\n" +
                "centralPixel.z -= green_intensity  + red_intensity;\n" +
                "float pow_three = pow((1.0-intensity), 3.0);\n" +
                "centralPixel.x += pow_three * redShadow;\n" +
                "centralPixel.y += pow_three * greenShadow;\n" +
                "centralPixel.z += pow_three * blueShadow;\n" +
                "float leakAmount = abs(vTextureCoord.x - randomLeakX);\n" +
                "leakAmount = max(0.0, (0.6 - leakAmount));\n" +
                "leakAmount = max(0.0, leakAmount - abs(modTexCoords.y - randomLeakY) * 0.1);\n" +
                "leakAmount = leakAmount * leak;\n" +
                "centralPixel.r += leakAmount * (4.0 + randomLeakX);\n" +
                "centralPixel.g += leakAmount * (2.0 - randomLeakX);\n" +
                "vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);\n" +
                "vec3 brtColor = centralPixel * (fBrightness + (mix(-1.0, 1.0, step(0.5, random)) * (random/10.0)));\n" +
                "vec3 intensity2 = vec3(dot(brtColor, LumCoeff));\n" +
                "vec3 satColor = mix(intensity2, brtColor, desaturation + leakAmount*3.0);\n" +
                "centralPixel = mix(vec3(0.5), satColor, fContrast);\n" +
                "vec3 noise = vec3(0.0);\n" +
                "noise += step(0.5, random) * texture2D(noiseTexture, modTexCoords / (2.5 - random*2.0)).xyz;\n" +
                "noise += step(random, 0.5) * texture2D(noiseTexture, vec2((1.0-modTexCoords.x) / (2.5 - random*2.0), modTexCoords.y / (2.5 - random*2.0))).xyz;\n" +
                "centralPixel /= max(vec3(1.0), (noise + 1.0) * step(0.1, grain) * step(0.8, random));\n" +
                "centralPixel += step(0.1, grain) * (texture2D(noiseTexture, vTextureCoord + vec2(random, random2)).a / 17.0);\n" +
                "vec3 mixedPixel = (0.5 * centralPixel) + (0.5 * texture2D(canvasTexture, modTexCoords).xyz);\n" +
                "centralPixel = mix(mixedPixel, centralPixel, step(screen, 0.1));\n" +
                "float sides = pow(abs(max(0.0, min(1.0, modTexCoords.x + (spacing * mix(-1.0, 1.0, step(0.5, modTexCoords.x))) )) - 0.5), 3.0);\n" +
                "float tops =  pow(abs(modTexCoords.y - 0.5), 3.0);\n" +
                "centralPixel -= (sides * (1.0 + randomSine * 40.0)) * (vignette);\n" +
                "centralPixel -= (tops * (1.0 + randomSine * 40.0)) * (vignette);\n" +
                "centralPixel += sides * worn;\n" +
                "centralPixel += tops * worn;\n" +
                "float distX = abs(min(1.0, modTexCoords.x+ (spacing * mix(-1.0, 1.0, step(0.5, modTexCoords.x))) ) - 0.5) + randomSine;\n" +
                "float distY = abs(modTexCoords.y - 0.5) + randomSine;\n" +
                "float xD = pow(distX, 6.0) * 66.0; // x\n" +
                "float yD = pow(distY, 6.0) * 66.0; // y\n" +
                "centralPixel *= clamp(min(1.0, (max(0.0,(1.0-xD)) * max(0.0,(1.0-yD)) * 5.0)), 0.1, 1.0) - 0.1;\n" +
                "return centralPixel;\n" +
                "}\n" +
                "");
    };
    /**
     * Needs the GL context current. Depth test, culling and blending are turned off because each
     * pass overwrites the whole target with one opaque quad. Builds the camera-pass program, loads
     * VintageEffect's textures and resets both frame buffers, leaving outputTarget for setViewSize
     * to size.
     */
    public void setupRendering() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);

        effect.loadTextures();
        try {
            shaderProgram.buildProgram(vertexShaderCode, fragmentShaderCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        inputTarget.release();
        outputTarget.release();
        inputTarget.setup(0, 0, 1, true);
    }

    /**
     * outputTarget is reallocated only when its size differs. The filter program is rebuilt on
     * every call, so the cached uniform and attribute locations are read again from the new
     * program.
     */
    public void setViewSize(int width, int height) {
        effect.imageWidth = width;
        effect.imageHeight = height;
        aspectRatio[0] = (float) Math.min(width,height) / width;
        aspectRatio[1] = (float) Math.min(width,height) / height;

        if (outputTarget.getWidth() != width || outputTarget.getHeight() != height) {
            outputTarget.setup(width, height, 1, false);
        }

        initShaders();

        aspectRatioLocation = previewShaderProgram.getLocation("uAspectRatio");
        aspectRatioPreviewLocation = previewShaderProgram.getLocation("uAspectRatioPreview");
        positionLocation = previewShaderProgram.getLocation("aPosition");
    }

    public void drawFrame(int textureId, float[] transformM) {
        // Pass one draws into attachment 0 of outputTarget.
        outputTarget.bind();
        outputTarget.attachTexture(0);
        shaderProgram.useProgram();

        int uOrientationM = shaderProgram.getLocation("uOrientationM");
        int uTransformM = shaderProgram.getLocation("uTransformM");

        GLES20.glUniformMatrix4fv(uOrientationM, 1, false, viewState.orientationMatrix, 0);
        // With a null matrix, uTransformM keeps whatever this program last received; GL sets
        // uniforms to zero after linking.
        if (transformM != null) {
            GLES20.glUniformMatrix4fv(uTransformM, 1, false, transformM, 0);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        drawQuad(shaderProgram.getLocation("aPosition"));

        // Binding 0 targets the window surface current on this thread, for pass two.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        previewShaderProgram.useProgram();
        // Uniforms go to the program in use, so these calls must follow useProgram.
        effect.applyUniforms(previewShaderProgram.program);
        GLES20.glUniform2fv(aspectRatioLocation, 1, aspectRatio, 0);
        GLES20.glUniform2fv(aspectRatioPreviewLocation, 1, viewState.aspectRatioPreview, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Pass two reads pass one's result as an ordinary 2D texture on unit 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTarget.getTexture(0));

        drawQuad(positionLocation);

        // Unbinds both texture targets and the program, so later GL work on this context starts
        // with none bound.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Needs the GL context current; frees both shader programs and both frame buffers.
     */
    public void release() {
        if (program >= 0) {
            GLES20.glDeleteProgram(program);
        }
        program = -1;

        previewShaderProgram.release();
        shaderProgram.release();
        inputTarget.release();
        outputTarget.release();
    }

    /**
     * Returns the texture of inputTarget, which setupRendering created at 0x0, not the
     * outputTarget that drawFrame renders into.
     */
    public int getOutputTextureId() {
        return inputTarget.getTexture(0);
    }
}
