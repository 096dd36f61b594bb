/*
 * Robolectric tests that drive the start and camera screens through their user actions: permission
 * requests, camera open failure, switching, flash, tap focus, pinch zoom, photo capture, the
 * rating prompt and the upgrade link. Most tests open the screen with openCamera, which sets the
 * number of cameras and gives the preview a surface before the activity starts and resumes. The
 * tests then let queued work settle and inspect the ShadowCamera parameters, saved preferences,
 * toasts, dialogs and started intents. The camera object is read out of the private
 * cameraController by reflection, so parameter checks see exactly what the screen set.
 */
package camera.vintage.vhs.recorderlite.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.CameraConfig;
import camera.vintage.vhs.recorderlite.CameraPreviewGLSV;
import camera.vintage.vhs.recorderlite.Host;
import camera.vintage.vhs.recorderlite.utils.MediaFiles;
import camera.vintage.vhs.recorderlite.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GlStrings.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clean() {
        Host.fresh();
    }

    /**
     * Package-visible so AdsTest can reuse it. The preview gets its 640x480 surface after create
     * but before start and resume, so the camera can open during the resume. The settle and the
     * 300 ms wait give that opening time to complete before the caller acts.
     */
    static ActivityController<MainActivity> openCamera(int cameras) {
        Host.cameras(cameras);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Host.surface(controller.get().cameraPreview, 640, 480);
        controller.start().resume().visible();
        Host.settle();
        Host.after(300);
        return controller;
    }

    /**
     * Reads the custom toast layout's tvToast text, for toasts whose text is not available through
     * getTextOfLatestToast.
     */
    static String latestToastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    @Test
    public void startAsksPermissionsAndOpensCameraScreenOnlyWhenAllAreGranted() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No permission is requested at once; the request only appears after the 1000 ms wait.
        assertNull(shadowOf(start).getLastRequestedPermission());
        Host.after(1000);
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(start).clearNextStartedActivities();

        // A result with one grant and one denial (0 and -1) finishes the start screen without
        // opening the camera screen. An empty result, as on a cancelled request, also finishes it.
        start.onRequestPermissionsResult(1111, asked, new int[] {0, -1});
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        StartActivity cancelled = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.after(1000);
        cancelled.onRequestPermissionsResult(1111, new String[0], new int[0]);
        assertTrue(cancelled.isFinishing());

        // With both permissions granted beforehand, the start screen opens MainActivity by itself
        // after the wait.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity granted = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(granted).clearNextStartedActivities();
        Host.after(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsStayDisabledUntilTheCameraOpens() {
        Host.cameras(1);
        // The surface is supplied only after resume here, so the shoot button is checked while the
        // camera is still closed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        controller.resume();
        assertFalse(activity.findViewById(R.id.imgvShoot).isEnabled());
        Host.surface(activity.cameraPreview, 640, 480);
        Host.settle();
        Host.after(200);
        assertTrue(activity.findViewById(R.id.imgvShoot).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSwitch).isEnabled());
    }

    @Test
    public void cameraThatFailsShowsFailedAndOkClosesTheApp() {
        // the saved camera is one this device does not have
        Host.cameras(1);
        // Saves camera 1 as the last used camera while the device reports only one camera, so
        // opening it fails.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("which", 1).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Host.surface(controller.get().cameraPreview, 640, 480);
        controller.start().resume().visible();
        Host.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fail to connect to camera", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // back on the screen once the camera can be had, it is opened again
        Host.cameras(2);
        // The failure dialog stays open; a pause and resume with two cameras reopens camera 1
        // before OK finishes the activity.
        controller.pause().resume();
        Host.settle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void switchTogglesBetweenTwoCamerasAndSavesIt() {
        MainActivity activity = openCamera(2).get();
        // Each press toggles between cameras 0 and 1 and writes the new index under "which", so it
        // is reused on the next start.
        activity.findViewById(R.id.btnSwitch).performClick();
        Host.settle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, activity.prefs.getInt("which", -1));
        activity.findViewById(R.id.btnSwitch).performClick();
        Host.settle();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, activity.prefs.getInt("which", -1));
    }

    @Test
    public void switchWithOneCameraIsNotSupported() {
        MainActivity activity = openCamera(1).get();
        activity.findViewById(R.id.btnSwitch).performClick();
        assertEquals("Not Supported", ShadowToast.getTextOfLatestToast());
        // With one camera, the press only shows the toast and leaves "which" at its default.
        assertEquals(0, activity.prefs.getInt("which", 0));
    }

    @Test
    public void flashTurnsTheTorchOnAndOffAndARefusalTurnsItOff() {
        MainActivity activity = openCamera(1).get();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraController"), "camera");
        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btnFlash)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // After onPause the camera is released, so the flash press is refused. The refusal shows
        // "Not Supported" and sets the no-flash icon.
        activity.onPause();
        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals("Not Supported", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_no_flash, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btnFlash)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapFocusesInCameraSpaceAndTheMarkerClearsAfterASecond() {
        MainActivity activity = openCamera(1).get();
        CameraPreviewGLSV preview = activity.cameraPreview;
        preview.layout(0, 0, 1000, 500);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraController"), "camera");
        // A tap at the centre of a 1000x500 preview gives an area centred on 0, 200 wide and 400
        // tall in the camera's -1000..1000 space.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 250, 0));
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertEquals(new Rect(-100, -200, 100, 200), area);
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.findViewById(R.id.drawing_surface), "visible"));
        Host.after(1000);
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.findViewById(R.id.drawing_surface), "visible"));
        // near the corner the area is cut to the camera's -1000..1000
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The asserted rects fit a linear map onto -1000..1000. Tap x 10 of 1000 maps to -980, so
        // -1080..-880 is cut to -1000..-880. Tap y 10 of 500 maps to -960, so -1160..-760 is cut
        // to -1000..-760.
        assertEquals(new Rect(-1000, -1000, -880, -760), camera.getParameters().getFocusAreas().get(0).rect);
    }

    /** A camera whose preview sizes are all wider than 4:3. */
    @Implements(Camera.class)
    public static class WideCamera extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            // The first call installs the two wide sizes and a 1280x720 preview. Later calls find
            // the list already set and return the parameters as they are, so a size chosen by the
            // screen is not overwritten.
            Camera.Parameters parameters = super.getParameters();
            if (!"1280x720,800x480".equals(parameters.get("preview-size-values"))) {
                parameters.set("preview-size-values", "1280x720,800x480");
                parameters.setPreviewSize(1280, 720);
            }
            return parameters;
        }
    }

    @Test
    @Config(shadows = WideCamera.class)
    public void aCameraWithoutA43PreviewSizeKeepsItsOwn() {
        MainActivity activity = openCamera(1).get();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraController"), "camera");
        assertEquals("1280x720", camera.getParameters().get("preview-size"));
        // 720 / 1280 = 0.5625: the screen keeps the camera's own 16:9 size and takes its ratio
        // from it.
        assertEquals(0.5625f, CameraConfig.getInstance().aspectRatioPreview[0], 1e-6);
        assertTrue(activity.findViewById(R.id.imgvShoot).isEnabled());
    }

    @Test
    public void pinchZoomsOneStepPerMoveWithinTheCameraRange() {
        MainActivity activity = openCamera(1).get();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraController"), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The shadow camera starts without zoom, so zoom support with two steps is added. The
        // listener is set again so the preview picks up the changed camera.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        camera.setParameters(parameters);
        activity.cameraPreview.setListener(ReflectionHelpers.getField(activity, "cameraController"));
        activity.cameraPreview.layout(0, 0, 800, 600);
        // The finger gap grows 100, 200, 300, 400. The first event only sets the starting gap, and
        // each widening move adds one step until max-zoom 2 caps it: 0, 1, 2, 2.
        float[][] spreads = {{100, 200}, {100, 300}, {100, 400}, {100, 500}};
        int[] zooms = new int[spreads.length];
        for (int i = 0; i < spreads.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_MOVE;
            activity.cameraPreview.dispatchTouchEvent(pinch(action, spreads[i][0], spreads[i][1]));
            zooms[i] = camera.getParameters().getZoom();
        }
        assertArrayEquals(new int[] {0, 1, 2, 2}, zooms);
        // the zoom stopped, so the camera refocused at the centre
        assertEquals(new Rect(-125, -167, 125, 166), camera.getParameters().getFocusAreas().get(0).rect);

        // a camera that zooms less (as after a switch) leaves the level past its range: no zoom
        parameters = camera.getParameters();
        // The zoom is now 2 against a maximum of 1. Since the level is already past the range, the
        // move changes nothing.
        parameters.set("max-zoom", "1");
        camera.setParameters(parameters);
        activity.cameraPreview.setListener(ReflectionHelpers.getField(activity, "cameraController"));
        activity.cameraPreview.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100, 600));
        assertEquals(2, camera.getParameters().getZoom());
    }

    /**
     * Builds a two-finger event on one row at y 300, with the action applied to pointer index 1,
     * the second finger.
     */
    static MotionEvent pinch(int action, float left, float right) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = left;
        coords[0].y = 300;
        coords[1].x = right;
        coords[1].y = 300;
        // A single-finger event would not reach the pinch handling that this event is meant to
        // test.
        return MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoIsCapturedOnTheNextFrameFlippedWatermarkedAndSaved() throws Exception {
        MainActivity activity = openCamera(1).get();
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity.soundPlayer, "soundPool"));
        // The shutter sound counts as loaded so that the click can play it.
        sounds.notifyResourceLoaded(R.raw.camera_shutter, true);
        Host.gl(activity.cameraPreview, 800, 600);

        activity.findViewById(R.id.imgvShoot).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.camera_shutter));
        // The click only requests the photo; the file is written when the next frame is drawn.
        assertEquals(0, MediaFiles.listImages(StoragePaths.imageDir).size());
        activity.cameraPreview.onDrawFrame(null);

        List<String> photos = MediaFiles.listImages(StoragePaths.imageDir);
        assertEquals(1, photos.size());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos.get(0), size);
        // With the default 4:3 output, the 800x600 frame is saved as a 640x480 photo.
        assertEquals(640, size.outWidth);
        assertEquals(480, size.outHeight);
        android.graphics.Bitmap saved = BitmapFactory.decodeFile(photos.get(0));
        assertEquals("upright: the frame's top is at the top", 0xff0000ff, saved.getPixel(5, 5));
        assertEquals("upright: the frame's bottom is at the bottom", 0xffff0000, saved.getPixel(5, 475));
        // The last broadcast must be a media scan for the new file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("Photo has been saved!", latestToastText());
        Host.screenshot(activity, "camera-screen");

        // with the 16:9 output the photo keeps the full frame
        camera.vintage.vhs.recorderlite.RenderSettings.getInstance().setValue(169);
        // The first photo is deleted so that index 0 of the listing is the new one.
        new File(photos.get(0)).delete();
        activity.findViewById(R.id.imgvShoot).performClick();
        activity.cameraPreview.onDrawFrame(null);
        BitmapFactory.decodeFile(MediaFiles.listImages(StoragePaths.imageDir).get(0).toString(), size);
        assertEquals(800, size.outWidth);
        assertEquals(600, size.outHeight);
        camera.vintage.vhs.recorderlite.RenderSettings.getInstance().setValue(43);
    }

    @Test
    public void fifthStartWithSavedMediaAsksForARatingAndEachAnswerIsStored() throws Exception {
        // One saved image plus a stored rating_count of 4 make this start the fifth with media,
        // which brings up the rating dialog.
        new File(StoragePaths.imageDir).mkdirs();
        new File(StoragePaths.imageDir, "old.png").createNewFile();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("rating_count", 4).commit();
        MainActivity activity = openCamera(1).get();
        // The dialog appears after some queued work, so the loop settles up to 50 times until it
        // is showing.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Host.settle();
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tvLater).performClick();
        assertFalse(dialog.isShowing());
        // "Later" stores status 0 and resets the start count to 0, so the prompt can come back
        // after more starts.
        assertEquals(0, activity.prefs.getInt("rating_status", -1));
        assertEquals(0, activity.prefs.getInt("rating_count", -1));

        activity.ratingDialog.show();
        dialog.findViewById(R.id.tvNo).performClick();
        // The same dialog is shown again for each answer: "No" stores 1, "Rate" stores 2 and opens
        // the store page, and cancelling stores 0.
        assertEquals(1, activity.prefs.getInt("rating_status", -1));

        activity.ratingDialog.show();
        dialog.findViewById(R.id.tvRate).performClick();
        assertEquals(2, activity.prefs.getInt("rating_status", -1));
        assertEquals("market://details?id=camera.vintage.vhs.recorder", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.ratingDialog.show();
        dialog.cancel();
        Host.settle();
        assertEquals(0, activity.prefs.getInt("rating_status", -1));
    }

    @Test
    public void upgradeTextOpensTheFullVersionsStorePage() {
        MainActivity activity = openCamera(1).get();
        android.view.View upgrade = activity.findViewById(R.id.tvUpgrade);
        upgrade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        // The finger is lifted 50 px past the view's right edge, so no click happens and nothing
        // is started.
        upgrade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upgrade.getWidth() + 50, 2, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        upgrade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        upgrade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
        assertEquals("market://details?id=camera.vintage.vhs.video", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
