/*
 * Keeps the settings of a vintage film look and pushes them to a GLSL program every frame. Presets
 * and toggle methods set fields such as vignette, grain and colour tint, and the toggles switch
 * each effect between 0 and one fixed on value. loadTextures uploads two bitmap textures once;
 * applyUniforms then writes every value as a uniform, advances a slow sine phase and a fading
 * light-leak animation, and binds the textures to units 1 and 2. All callers share one static
 * instance.
 */
package camera.vintage.vhs.recorderlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import camera.vintage.vhs.recorder.R;

import java.util.Random;

public class VintageEffect
{
    private static VintageEffect instance = null;
    public float vignette;
    public float wornLevel;
    public float leakAmount;
    /**
     * leak is the strength of the leak now showing, set from leakAmount when a new leak starts and
     * faded by applyUniforms; randomLeakX and randomLeakY place it, and leakSeed above 0.5 makes
     * it drift right, otherwise left.
     */
    public float leak;
    public float randomLeakX;
    public float randomLeakY;
    public float leakSeed;
    public float desaturation;
    public float contrast;
    public float brightness;
    public float grain;
    public float screen;
    public float randomSine;
    /**
     * Overwritten on every getInstance call, so loadTextures decodes the noise bitmap with the
     * context passed last.
     */
    private static Context appContext;
    /**
     * glGenTextures writes ids into an array, hence one-element arrays; an id of 0 means no
     * texture was made and loadTextures skips the upload.
     */
    public int[] canvasTexture = new int[1];
    public int[] noiseTexture = new int[1];
    public float random;
    public float random2;
    /**
     * Triangle wave that applyUniforms moves by 0.001 per call between roughly 0 and 0.04;
     * sineDirection true means it is falling.
     */
    public float sinePhase;
    public boolean sineDirection = false;

    /**
     * Per-channel tint for shadows and highlights, sent unchanged to the shader uniforms of the
     * same names.
     */
    public float redShadow;
    public float redHighs;
    public float greenShadow;
    public float greenHighs;
    public float blueShadow;
    public float blueHighs;

    /**
     * Frame size sent to the shader as imageWidth and imageHeight; this class never writes them,
     * so they stay 0 until a caller does.
     */
    public float imageWidth;
    public float imageHeight;

    /**
     * Creates the shared instance on the first call and returns it afterwards; only the stored
     * context changes on later calls.
     */
    public static VintageEffect getInstance(Context c)
    {
        appContext = c;
        if (instance == null) {
            instance = new VintageEffect();
        }
        return instance;
    }


    private VintageEffect() {
        randomizeEffects();
    }

    /**
     * Sets the same values as presetClassic, with no randomness; on a new object every field is 0,
     * so this leaves vignette at 1.7 and grain at 0.5 while worn, leak and screen stay 0.
     */
    private void randomizeEffects()
    {

        desaturation =  0.5f;
        contrast = 0.7f;
        brightness = 1.0f;
        redShadow = 0.2f;
        redHighs = 0.1f;
        greenShadow = 0.0f;
        greenHighs = 0.0f;
        blueShadow = 0.2f;
        blueHighs = 0.0f;

        if (vignette < 1.6)
            toggleVignette();

        if (wornLevel > 1.2)
            toggleWorn();

        if (leakAmount > 0.4)
            toggleLeak();

        if (grain < 0.4)
            toggleGrain();

        if (screen > 0.4)
            toggleScreen();
    }

    /**
     * Needs the GL context current on the calling thread, and must run before applyUniforms, which
     * binds these ids to texture units.
     */
    public void loadTextures()
    {
        // Create a new OpenGL texture

        GLES20.glGenTextures(1, noiseTexture, 0);
        if (noiseTexture[0] != 0)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the bitmap at its stored pixel size instead of scaling it for
            // screen density.
            options.inScaled = false;
            Bitmap bmp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.noise, options);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTexture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // texImage2D copies the pixels into the bound GL texture, so the bitmap can be
            // recycled straight after.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        }

        GLES20.glGenTextures(1, canvasTexture, 0);
        if (canvasTexture[0] != 0)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bmp = BitmapFactory.decodeResource(CameraPreviewGLSV.appContext.getResources(), R.drawable.oldcanvas, options);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, canvasTexture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        }
    }

    /**
     * The program must already be in use via glUseProgram, because glUniform writes to the current
     * program; locations are looked up by name on every call, and a name the shader lacks gives
     * -1, which GL ignores on upload. It also advances the sine and leak animations, so it should
     * run once per frame.
     */
    public void applyUniforms(int program)
    {

        int imageWidthLocation = GLES20.glGetUniformLocation(program, "imageWidth");
        int imageHeightLocation = GLES20.glGetUniformLocation(program, "imageHeight");

        GLES20.glUniform1f(imageWidthLocation, imageWidth);
        GLES20.glUniform1f(imageHeightLocation, imageHeight);

        int fContrastLocation = GLES20.glGetUniformLocation(program, "fContrast");
        //uniform float fContrast;
        GLES20.glUniform1f(fContrastLocation, contrast);

        int desaturationLocation = GLES20.glGetUniformLocation(program, "desaturation");
        //uniform float desaturation;
        GLES20.glUniform1f(desaturationLocation, desaturation);

        int fBrightnessLocation = GLES20.glGetUniformLocation(program, "fBrightness");
        //uniform float fBrightness;
        GLES20.glUniform1f(fBrightnessLocation, brightness);

        int vignetteLocation = GLES20.glGetUniformLocation(program, "vignette");
        //uniform float vignette;
        GLES20.glUniform1f(vignetteLocation, vignette);

        int wornLevelLocation = GLES20.glGetUniformLocation(program, "worn");
        //uniform float worn;
        GLES20.glUniform1f(wornLevelLocation, wornLevel);

        int grainLocation = GLES20.glGetUniformLocation(program, "grain");
        //uniform float grain;
        GLES20.glUniform1f(grainLocation, grain);

        int screenLocation = GLES20.glGetUniformLocation(program, "screen");
        //uniform float screen;
        GLES20.glUniform1f(screenLocation, screen);

        Random r = new Random();
        random = r.nextFloat();
        random2 = r.nextFloat();
        int randomLocation = GLES20.glGetUniformLocation(program, "random");
        //uniform float random; between 0 and 1
        GLES20.glUniform1f(randomLocation, random);

        int random2Location = GLES20.glGetUniformLocation(program, "random2");
        //uniform float random2; between 0 and 1
        GLES20.glUniform1f(random2Location, random2);

        int randomSineLocation = GLES20.glGetUniformLocation(program, "randomSine");

        // Starting from 0 and rising, the phase passes 0.04 after about 41 calls, flips to
        // falling, drops below 0.001 about 40 calls later and flips back.
        if (sineDirection == true)
        {
            sinePhase -= 0.001f;
            if (sinePhase < 0.001f)
                sineDirection = false;
        }
        else
        {
            sinePhase += 0.001f;
            if (sinePhase > 0.04f)
                sineDirection = true;
        }

        // The sine argument stays below about 0.2 × 0.041 ≈ 0.008, so randomSine is tiny; for
        // example a draw of 0.5 with phase 0.02 gives sin(0.002) ≈ 0.002.
        randomSine  = (float) Math.sin((r.nextFloat() / 5.0f) * sinePhase);
        //uniform float randomSine;
        GLES20.glUniform1f(randomSineLocation, randomSine);

        int randomLeakXLocation = GLES20.glGetUniformLocation(program, "randomLeakX");
        //uniform float randomLeakX;
        int randomLeakYLocation = GLES20.glGetUniformLocation(program, "randomLeakY");
        //uniform float randomLeakY;
        int leakLocation = GLES20.glGetUniformLocation(program, "leak");
        //uniform float leak;

        if (random > 0.98f)
        {
            // A new leak starts only when random exceeds 0.98, about 2 frames in 100, and the
            // previous leak has faded under 0.01; otherwise the current one keeps animating.
            if (leak < 0.01)
            {
                randomLeakX = r.nextFloat();
                randomLeakY = r.nextFloat();
                leakSeed = r.nextFloat();
                // Starts at leakAmount, so while the leak is toggled off (0) a new leak has no
                // strength.
                leak = leakAmount;
                GLES20.glUniform1f(randomLeakXLocation, randomLeakX);
                GLES20.glUniform1f(randomLeakYLocation, randomLeakY);
                GLES20.glUniform1f(leakLocation, leak);
            }
            else
            {
                // we are already applying a leak, so animate it
                if (leakSeed > 0.5)
                    randomLeakX += 0.01f;
                else
                    randomLeakX -= 0.01f;

                // Same drift and fade as the branch taken when random is 0.98 or less.
                if (leak > 0)
                    leak = leak - 0.02f;
                GLES20.glUniform1f(randomLeakXLocation, randomLeakX);
                GLES20.glUniform1f(randomLeakYLocation, randomLeakY);
                GLES20.glUniform1f(leakLocation, leak);
            }
        }
        else
        {
            // animate and fade the current leak
            if (leakSeed > 0.5)
                randomLeakX += 0.01f;
            else
                randomLeakX -= 0.01f;

            // Fades by 0.02 per frame while positive, so a 0.5 leak reaches about 0 after 25
            // frames, while X moves 0.01 per frame in the direction leakSeed chose.
            if (leak > 0)
                leak = leak - 0.02f;
            GLES20.glUniform1f(randomLeakXLocation, randomLeakX);
            GLES20.glUniform1f(randomLeakYLocation, randomLeakY);
            GLES20.glUniform1f(leakLocation, leak);
        }

        int redShadowLocation = GLES20.glGetUniformLocation(program, "redShadow");
        //uniform float redShadow;
        GLES20.glUniform1f(redShadowLocation, redShadow);

        int redHighsLocation = GLES20.glGetUniformLocation(program, "redHighs");
        //uniform float redHighs;
        GLES20.glUniform1f(redHighsLocation, redHighs);

        int greenShadowLocation = GLES20.glGetUniformLocation(program, "greenShadow");
        //uniform float greenShadow;
        GLES20.glUniform1f(greenShadowLocation, greenShadow);

        int greenHighsLocation = GLES20.glGetUniformLocation(program, "greenHighs");
        //uniform float greenHighs;
        GLES20.glUniform1f(greenHighsLocation, greenHighs);

        int blueShadowLocation = GLES20.glGetUniformLocation(program, "blueShadow");
        //uniform float blueShadow;
        GLES20.glUniform1f(blueShadowLocation, blueShadow);

        int blueHighsLocation = GLES20.glGetUniformLocation(program, "blueHighs");
        //uniform float blueHighs;
        GLES20.glUniform1f(blueHighsLocation, blueHighs);

        //bind textures

        int noiseTextureLocation = GLES20.glGetUniformLocation(program, "noiseTexture");
        // Set the active texture unit to texture unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTexture[0]);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
        GLES20.glUniform1i(noiseTextureLocation, 1);

        // Texture unit 0 is not touched here, and the active unit stays GL_TEXTURE2 on return, so
        // a caller binding another texture afterwards must select its unit first.
        int canvasTextureLocation = GLES20.glGetUniformLocation(program, "canvasTexture");
        // Set the active texture unit to texture unit 2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, canvasTexture[0]);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 2.
        GLES20.glUniform1i(canvasTextureLocation, 2);
    }

    /**
     * Vignette off, worn on, leak off, grain and screen on, with brightness 1.4 and no
     * desaturation; unlike the other presets it leaves the six tint values as they were.
     */
    public void presetMild()
    {
        desaturation =  0.0f;
        contrast = 0.4f;
        brightness = 1.4f;

        // Each test uses the same threshold as the matching toggle, so the toggle runs only when
        // the effect is not yet in the wanted state: a vignette of 1.7 is above 1.6 and gets
        // switched to 0.
        if (vignette > 1.6)
            toggleVignette();

        if (wornLevel < 1.2)
            toggleWorn();

        if (leakAmount > 0.4)
            toggleLeak();

        if (grain < 0.4)
            toggleGrain();

        if (screen < 0.4)
            toggleScreen();
    }

    /**
     * Vignette on, worn and leak off, grain and screen on, with contrast 1.4 and a red shadow tint
     * of 0.3.
     */
    public void presetBright()
    {
        desaturation =  0.0f;
        contrast = 1.4f;
        brightness = 1.0f;
        redShadow = 0.3f;
        redHighs = 0.1f;
        greenShadow = 0.0f;
        greenHighs = 0.0f;
        blueShadow = 0.0f;
        blueHighs = 0.0f;

        if (vignette < 1.6)
            toggleVignette();

        if (wornLevel > 1.2)
            toggleWorn();

        if (leakAmount > 0.4)
            toggleLeak();

        if (grain < 0.4)
            toggleGrain();

        if (screen < 0.4)
            toggleScreen();
    }

    /**
     * Vignette, worn and leak off, grain and screen on, with the strongest red shadow tint of any
     * preset, 0.5.
     */
    public void presetGolden()
    {
        desaturation =  0.3f;
        contrast = 1.1f;
        brightness = 1.2f;
        redShadow = 0.5f;
        redHighs = 0.2f;
        greenShadow = 0.0f;
        greenHighs = 0.0f;
        blueShadow = 0.0f;
        blueHighs = 0.0f;

        if (vignette > 1.6)
            toggleVignette();

        if (wornLevel > 1.2)
            toggleWorn();

        if (leakAmount > 0.4)
            toggleLeak();

        if (grain < 0.4)
            toggleGrain();

        if (screen < 0.4)
            toggleScreen();
    }

    /**
     * Same values as the constructor sets: vignette and grain on, worn, leak and screen off.
     */
    public void presetClassic()
    {
        desaturation =  0.5f;
        contrast = 0.7f;
        brightness = 1.0f;
        redShadow = 0.2f;
        redHighs = 0.1f;
        greenShadow = 0.0f;
        greenHighs = 0.0f;
        blueShadow = 0.2f;
        blueHighs = 0.0f;

        if (vignette < 1.6)
            toggleVignette();

        if (wornLevel > 1.2)
            toggleWorn();

        if (leakAmount > 0.4)
            toggleLeak();

        if (grain < 0.4)
            toggleGrain();

        if (screen > 0.4)
            toggleScreen();
    }

    /**
     * The only preset that turns the light leak on; its desaturation of 1.3 is the highest, and
     * blue shadow 0.2 is its only tint.
     */
    public void presetBleached()
    {
        desaturation =  1.3f;
        contrast = 0.7f;
        brightness = 1.0f;
        redShadow = 0.0f;
        redHighs = 0.0f;
        greenShadow = 0.0f;
        greenHighs = 0.0f;
        blueShadow = 0.2f;
        blueHighs = 0.0f;

        if (vignette < 1.6)
            toggleVignette();

        if (wornLevel > 1.2)
            toggleWorn();

        if (leakAmount < 0.4)
            toggleLeak();

        if (grain < 0.4)
            toggleGrain();

        if (screen > 0.4)
            toggleScreen();
    }

    /**
     * Any value under 1.6 counts as off, so a vignette set to 1.5 elsewhere becomes 1.7 rather
     * than 0.
     */
    public void toggleVignette()
    {
        if (vignette < 1.6)
            vignette = 1.7f;
        else
            vignette = 0.0f;
    }

    public void toggleScreen()
    {
        if (screen < 0.4)
            screen = 1.0f;
        else
            screen = 0.0f;
    }
    public void toggleWorn()
    {
        if (wornLevel < 1.2)
            wornLevel = 1.3f;
        else
            wornLevel = 0.0f;
    }

    /**
     * Switches leakAmount between 0 and 0.5; this only sets how strong the next leak in
     * applyUniforms will be, not the leak already showing.
     */
    public void toggleLeak()
    {
        if (leakAmount < 0.4)
            leakAmount = 0.5f;
        else
            leakAmount = 0.0f;
    }

    // The enable methods turn an effect on when it is off and never turn it off.
    public void enableVignette()
    {
        if (vignette < 1.6)
            toggleVignette();
    }

    public void enableGrain()
    {
        if (grain < 0.4)
            toggleGrain();
    }

    public void enableScreen()
    {
        if (screen < 0.4)
            toggleScreen();
    }

    public void enableLightLeak()
    {
        if (leakAmount < 0.4)
            toggleLeak();
    }

    public void enableEdgeLead()
    {
        if (wornLevel < 1.2)
            toggleWorn();
    }

    /**
     * Switches between 0 and 0.5; the constructor and every preset turn grain on, so only this
     * method turns it off.
     */
    public void toggleGrain()
    {
        if (grain < 0.4)
            grain = 0.5f;
        else
            grain = 0.0f;
    }
}
