package camera.vintage.vhs.recorderlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import camera.vintage.vhs.recorderlite.utils.StoragePaths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * What the Android host does around the app under Robolectric: the camera devices, the preview
 * surface's callbacks, the GL thread's renderer calls, and screenshots.
 */
public final class Host {
    private Host() {}

    /** Answers the GLES20 calls that Robolectric's stand-in lacks: the OES support the preview asks for, and a read-back frame. */
    @Implements(GLES20.class)
    public static class GlStrings extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            return "GL_OES_EGL_image_external";
        }

        /** The last viewport that each thread set, by thread name. */
        public static final java.util.Map<String, java.util.List<Integer>> viewports = new java.util.concurrent.ConcurrentHashMap<>();

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            viewports.put(Thread.currentThread().getName(), java.util.List.of(x, y, width, height));
        }

        /** The frame read back from GL, bottom row first: its lowest tenth red, the rest blue. */
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, java.nio.Buffer pixels) {
            java.nio.ByteBuffer bytes = (java.nio.ByteBuffer) pixels;
            for (int row = 0; row < height; row++) {
                byte[] rgba = row < height / 10 ? new byte[] {(byte) 255, 0, 0, (byte) 255} : new byte[] {0, 0, (byte) 255, (byte) 255};
                for (int column = 0; column < width; column++) {
                    bytes.put((row * width + column) * 4, rgba, 0, 4);
                }
            }
        }
    }

    /** Keeps what the app queues for the preview's GL thread, for the test to run as that thread. */
    @Implements(GLSurfaceView.class)
    public static class GlQueue extends ShadowGLSurfaceView {
        public static final java.util.List<Runnable> queued = new java.util.ArrayList<>();

        @Implementation
        protected void queueEvent(Runnable runnable) {
            queued.add(runnable);
        }
    }

    /** A back camera, and a front one when count is 2. */
    public static void cameras(int count) {
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The surface of a SurfaceView is created and sized, with a Surface behind its holder. */
    public static void surface(SurfaceView view, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    /** The calls the preview's GL thread makes when its surface is created and sized. */
    public static void gl(android.opengl.GLSurfaceView.Renderer renderer, int width, int height) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Runs the main looper, and background work that posts to it, until both are quiet. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A fresh start: no saved preferences, and empty photo and video folders. */
    public static void fresh() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), android.content.Context.MODE_PRIVATE).edit().clear().commit();
        for (String dir : new String[] {StoragePaths.imageDir, StoragePaths.videoDir}) {
            new File(dir).mkdirs();
            File[] files = new File(dir).listFiles();
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
        }
    }

    /** Lets time pass on the main looper, in steps of 10 ms. */
    public static void after(long millis) {
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - passed)));
        }
    }

    /** Renders a view into target/screens/NAME.png (the test needs GraphicsMode NATIVE). */
    public static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }
}
