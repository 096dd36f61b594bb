/*
 * Checks the setting screen under Robolectric: its camera preview and buttons, the camera failure
 * dialog, the era presets, the colour sliders and the effect and output boxes. Before each test,
 * fresh() resets Host, nulls the static instance fields of VintageEffect and RenderSettings by
 * reflection so new singletons get built, and sets the shared camera id to 0. Several tests then
 * open the camera screen through CameraScreenTest.openCamera to show that choices stored here are
 * applied when those singletons are rebuilt. Native graphics mode lets views draw with real
 * graphics for Host.screenshot.
 */
package camera.vintage.vhs.recorderlite.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.CameraConfig;
import camera.vintage.vhs.recorderlite.Host;
import camera.vintage.vhs.recorderlite.RenderSettings;
import camera.vintage.vhs.recorderlite.VintageEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GlStrings.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        Host.fresh();
        // Both singletons outlive a test in the same process; clearing instance makes the next
        // getInstance build them again, as after a restart.
        ReflectionHelpers.setStaticField(VintageEffect.class, "instance", null);
        ReflectionHelpers.setStaticField(RenderSettings.class, "instance", null);
        // Set before the screen opens, since cameraThatFailsShowsFailedAndOkClosesTheScreen
        // changes it to an id the single camera does not have.
        CameraConfig.getInstance().setCameraId(0);
    }

    static ActivityController<SettingActivity> openSettings() {
        // The camera exists before create(), so the activity finds it when it starts.
        Host.cameras(1);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).create();
        // visible() attaches the window, so clicks and layout reach the views.
        controller.start().resume().visible();
        return controller;
    }

    private static void seek(SettingActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // The listener is called directly with fromUser true, as a drag would call it; the bar's
        // own progress is left unchanged.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void screenShowsThePreviewAndEnablesSettingAndBackOnceTheCameraIsOpen() throws Exception {
        SettingActivity activity = openSettings().get();
        // Setting and Back stay disabled until the preview surface exists and the camera has
        // opened.
        assertFalse(activity.findViewById(R.id.tvSetting).isEnabled());
        assertFalse(activity.findViewById(R.id.tvBack).isEnabled());
        Host.surface(activity.settingPreview, 640, 480);
        Host.settle();
        assertTrue(activity.findViewById(R.id.tvSetting).isEnabled());
        assertTrue(activity.findViewById(R.id.tvBack).isEnabled());
        // the 4:3 preview is fitted inside its frame
        assertEquals(activity.surfaceWidth * 3 / 4, activity.surfaceHeight);
        // the preview has no focus marker; a second finger is still taken
        assertTrue(activity.settingPreview.dispatchTouchEvent(CameraScreenTest.pinch(android.view.MotionEvent.ACTION_POINTER_DOWN, 100, 200)));
        // The screenshot is saved under the name setting-screen.
        Host.screenshot(activity, "setting-screen");

        activity.findViewById(R.id.tvBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraThatFailsShowsFailedAndOkClosesTheScreen() {
        // the shared camera id names a camera this device does not have
        CameraConfig.getInstance().setCameraId(1);
        SettingActivity activity = openSettings().get();
        Host.surface(activity.settingPreview, 640, 480);
        Host.settle();
        // The failure is shown as a support AlertDialog whose text sits in android.R.id.message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fail to connect to camera", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // OK closes the screen, and Back stays disabled because the camera never opened.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.findViewById(R.id.tvBack).isEnabled());
    }

    @Test
    public void presetsApplyTheirLookToTheSharedEffect() {
        SettingActivity activity = openSettings().get();
        VintageEffect effect = VintageEffect.getInstance(app);
        // Each preset overwrites fields of the one VintageEffect fetched above, so every later
        // click starts from the look the earlier one left, and only the fields each preset sets
        // are checked.
        activity.findViewById(R.id.btn1920).performClick();
        assertEquals(1.4f, effect.brightness, 0);
        assertEquals(0f, effect.vignette, 0);
        activity.findViewById(R.id.btn1930).performClick();
        assertEquals(1.4f, effect.contrast, 0);
        assertEquals(1.7f, effect.vignette, 0);
        activity.findViewById(R.id.btn1950).performClick();
        assertEquals(0.5f, effect.redShadow, 0);
        activity.findViewById(R.id.btn1960).performClick();
        assertEquals(0.5f, effect.desaturation, 0);
        assertEquals(0f, effect.screen, 0);
        activity.findViewById(R.id.btn1970).performClick();
        assertEquals(1.3f, effect.desaturation, 0);
        assertEquals(0.5f, effect.leakAmount, 0);

        // the preset turned the light leak on while its box stayed off: ticking the box keeps it on
        activity.findViewById(R.id.cbLightLeak).performClick();
        assertEquals(0.5f, effect.leakAmount, 0);
        // Unticking the box sets leakAmount back to 0.
        activity.findViewById(R.id.cbLightLeak).performClick();
        assertEquals(0f, effect.leakAmount, 0);
    }

    @Test
    public void colourButtonsShowTheirSlidersAndEachSliderSetsItsValue() {
        SettingActivity activity = openSettings().get();
        // tvManual opens the manual page with the colour buttons and sliders.
        activity.findViewById(R.id.tvManual).performClick();
        ViewFlipper flipper = activity.findViewById(R.id.vfFragentSeekbarColor);
        int[] buttons = {R.id.imgvBtnRed, R.id.imgvBtnGreen, R.id.imgvBtnBlue, R.id.imgvBtnGrey};
        // Walking from the last button to the first makes every click change the flipper's page;
        // page 0 is showing at the start, so clicking the first button first would prove nothing.
        for (int page = buttons.length - 1; page >= 0; page--) {
            activity.findViewById(buttons[page]).performClick();
            assertEquals(page, flipper.getDisplayedChild());
            for (int other : buttons) {
                // Only the clicked button may carry the chosen background, and the other three
                // keep the unchosen one.
                int expected = other == buttons[page] ? R.drawable.item_choosed_square : R.drawable.item_unchoosed_square;
                assertEquals(expected, shadowOf(activity.findViewById(other).getBackground()).getCreatedFromResId());
            }
        }
        VintageEffect effect = VintageEffect.getInstance(app);
        int[] bars = {R.id.sbRedShadow, R.id.sbRedHighlight, R.id.sbGreenShadow, R.id.sbGreenHighlight, R.id.sbBlueShadow,
                R.id.sbBlueHighlight, R.id.sbGreySaturation, R.id.sbGreyBrightness, R.id.sbGreyContrast};
        for (int i = 0; i < bars.length; i++) {
            // Bar i gets progress 11 + i so every value differs: the grey contrast bar, index 8,
            // gets 19.
            seek(activity, bars[i], 11 + i);
        }
        float[] values = {effect.redShadow, effect.redHighs, effect.greenShadow, effect.greenHighs, effect.blueShadow,
                effect.blueHighs, effect.desaturation, effect.brightness, effect.contrast};
        for (int i = 0; i < bars.length; i++) {
            // Each slider divides its progress by 100, so progress 19 gives 0.19; the 1e-6
            // tolerance covers float rounding.
            assertEquals((11 + i) / 100f, values[i], 1e-6);
        }
    }

    @Test
    public void effectBoxesSwitchTheirEffectAndTheCameraScreenAppliesThemAtItsNextStart() {
        SettingActivity activity = openSettings().get();
        activity.findViewById(R.id.tvManual).performClick();
        VintageEffect effect = VintageEffect.getInstance(app);
        // Each box click flips one effect: vignette and grain go off to 0, while screen, light
        // leak and worn edges come on at fixed levels.
        activity.findViewById(R.id.cbVignette).performClick();
        assertEquals(0f, effect.vignette, 0);
        activity.findViewById(R.id.cbGrain).performClick();
        assertEquals(0f, effect.grain, 0);
        activity.findViewById(R.id.cbScreen).performClick();
        assertEquals(1f, effect.screen, 0);
        activity.findViewById(R.id.cbLightLeak).performClick();
        assertEquals(0.5f, effect.leakAmount, 0);
        activity.findViewById(R.id.cbEdgelead).performClick();
        assertEquals(1.3f, effect.wornLevel, 0);
        // The boxes are also stored as booleans in the package's own preference file, the same
        // file the recording tests write their options to.
        android.content.SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("vignette", true));
        assertTrue(prefs.getBoolean("edgelead", false));

        // a new process starts from the constructor's look and applies the saved boxes
        ReflectionHelpers.setStaticField(VintageEffect.class, "instance", null);
        // Opening the camera screen is what applies the stored boxes to the rebuilt effect.
        CameraScreenTest.openCamera(1);
        VintageEffect applied = VintageEffect.getInstance(app);
        assertEquals(1f, applied.screen, 0);
        assertEquals(0.5f, applied.leakAmount, 0);
        assertEquals(1.3f, applied.wornLevel, 0);
    }

    @Test
    public void outputBoxesExcludeEachOtherAndTheCameraScreenReadsThemAtItsNextStart() {
        SettingActivity activity = openSettings().get();
        // tvSetting switches to the second page of the switcher, which holds the output boxes.
        activity.findViewById(R.id.tvSetting).performClick();
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.vsFragmentSetting)).getDisplayedChild());
        android.widget.CheckBox analog = activity.findViewById(R.id.rbAnV);
        android.widget.CheckBox videoOnly = activity.findViewById(R.id.rbVideoOnly);
        android.widget.CheckBox tv = activity.findViewById(R.id.rbTV);
        android.widget.CheckBox hd = activity.findViewById(R.id.rbHD);
        // Analog and TV output are ticked at the start.
        assertTrue(analog.isChecked() && tv.isChecked());

        // Ticking one box of a pair unticks its partner, so the four boxes behave as two radio
        // pairs.
        videoOnly.performClick();
        hd.performClick();
        assertFalse(analog.isChecked());
        assertFalse(tv.isChecked());
        // Video-only output turns RenderSettings off and HD sets its value to 169; analog with TV
        // turns it on with 43.
        assertFalse(RenderSettings.getInstance().isEnabled());
        assertEquals(169, RenderSettings.getInstance().getValue());

        // Rebuilding RenderSettings before the camera screen opens shows the choice comes back
        // from storage and not from the object kept in memory.
        ReflectionHelpers.setStaticField(RenderSettings.class, "instance", null);
        CameraScreenTest.openCamera(1);
        assertFalse(RenderSettings.getInstance().isEnabled());
        assertEquals(169, RenderSettings.getInstance().getValue());

        analog.performClick();
        tv.performClick();
        assertFalse(videoOnly.isChecked());
        assertFalse(hd.isChecked());
        ReflectionHelpers.setStaticField(RenderSettings.class, "instance", null);
        CameraScreenTest.openCamera(1);
        assertTrue(RenderSettings.getInstance().isEnabled());
        assertEquals(43, RenderSettings.getInstance().getValue());
    }
}
