package camera.vintage.vhs.recorderlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adsconfig.AdsConfigServer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.activity.GalleryActivity;
import camera.vintage.vhs.recorderlite.activity.MainActivity;
import camera.vintage.vhs.recorderlite.activity.SettingActivity;
import camera.vintage.vhs.recorderlite.activity.StartActivity;
import camera.vintage.vhs.recorderlite.activity.WatchAndShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as the host: StartActivity with the camera
 * permissions granted, then the screens a user opens from the camera screen. It saves a PNG of
 * each screen under target/screens. Run it with the README's start command; the test command
 * leaves it out (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GlStrings.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static <T extends Activity> T next(Activity from, Class<T> type, int width, int height) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        System.out.println("started " + type.getSimpleName());
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get() instanceof MainActivity) {
            Host.surface(((MainActivity) controller.get()).findViewById(R.id.my_camera_preview), width, height);
        } else if (controller.get() instanceof SettingActivity) {
            Host.surface(((SettingActivity) controller.get()).findViewById(R.id.my_setting_preview), width, height);
        }
        controller.start().resume().visible();
        Host.settle();
        Host.after(300);
        return controller.get();
    }

    @Test
    public void start() throws Exception {
        try (AdsConfigServer ads = AdsConfigServer.fromFile("stubs/server/ads-config.properties")) {
            System.setProperty("ads.config.url", ads.url());
            Host.cameras(2);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            System.out.println("screen " + Host.screenshot(start, "1-start"));
            Host.after(1000);
            MainActivity camera = next(start, MainActivity.class, 640, 480);
            System.out.println("screen " + Host.screenshot(camera, "2-camera"));

            Host.gl((CameraPreviewGLSV) camera.findViewById(R.id.my_camera_preview), 640, 480);
            camera.findViewById(R.id.imgvShoot).performClick();
            ((CameraPreviewGLSV) camera.findViewById(R.id.my_camera_preview)).onDrawFrame(null);
            Host.settle();

            camera.findViewById(R.id.btnSetting).performClick();
            SettingActivity settings = next(camera, SettingActivity.class, 640, 480);
            System.out.println("screen " + Host.screenshot(settings, "3-settings"));
            settings.findViewById(R.id.tvBack).performClick();

            camera.findViewById(R.id.btnGallery).performClick();
            GalleryActivity gallery = next(camera, GalleryActivity.class, 0, 0);
            System.out.println("screen " + Host.screenshot(gallery, "4-gallery"));
            android.support.v7.widget.RecyclerView list = gallery.findViewById(R.id.rvListMedia);
            list.getChildAt(0).performClick();
            WatchAndShareActivity viewer = next(gallery, WatchAndShareActivity.class, 0, 0);
            System.out.println("screen " + Host.screenshot(viewer, "5-viewer"));
        }
    }
}
