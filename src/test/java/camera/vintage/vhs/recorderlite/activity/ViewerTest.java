/*
 * Exercises the media viewer screen on a photo and on a video under Robolectric, plus the two
 * separator views. view() launches the viewer with a path and a type in the intent extras, where
 * these tests pass 1000 for a photo and 1001 for a video, then calls Host.settle. playableVideo()
 * registers a five second, 640 by 480 clip with the player and metadata shadows, and glThread()
 * runs what the viewer queued for its GL thread, which the video test needs before it checks
 * duration and playback. RefusingMediaStore returns null from every insert, to test sharing when
 * the media store refuses the photo.
 */
package camera.vintage.vhs.recorderlite.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GlQueue.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        Host.fresh();
        // GL work queued by an earlier test is dropped so glThread runs only this test's
        // runnables.
        Host.GlQueue.queued.clear();
    }

    private static WatchAndShareActivity view(String path, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchAndShareActivity.class)
                .putExtra("path", path).putExtra("type", type);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        WatchAndShareActivity activity = Robolectric.buildActivity(WatchAndShareActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    private static String playableVideo() throws Exception {
        String path = GalleryTest.video("clip.mp4");
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so preparing
        // finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The retriever gets the same 5000 ms duration, plus width and height, all as strings, the
        // form metadata values take.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        return path;
    }

    /** What the viewer's GL thread does with the queued player. */
    private static void glThread() {
        // Unlike the recording tests, this walks the live list, so the queued runnables must not
        // queue further GL work while it runs, or the loop throws ConcurrentModificationException.
        for (Runnable runnable : Host.GlQueue.queued) {
            runnable.run();
        }
        Host.GlQueue.queued.clear();
    }

    /** A media store whose inserts fail. */
    public static class RefusingMediaStore extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created, so it can be registered under the
            // media store authority.
            return true;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Every insert yields a null Uri, the case the viewer must handle by sharing without a
            // stream.
            return null;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void separatorsDrawInTheirColours() {
        // The two SolSeparate classes sit in different packages, and both must paint their area in
        // color_seperate_s.
        android.view.View[] separators = {new camera.vintage.vhs.recorder.customview.SolSeparate(app),
                new camera.vintage.vhs.recorderlite.customview.SolSeparate(app)};
        for (android.view.View separator : separators) {
            // A 4 by 4 layout gives the view a size to draw into, and pixel (2, 2) is read from
            // inside it.
            separator.layout(0, 0, 4, 4);
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
            separator.draw(new android.graphics.Canvas(bitmap));
            assertEquals(app.getColor(R.color.color_seperate_s), bitmap.getPixel(2, 2));
        }
    }

    @Test
    public void photoIsShownWithoutVideoControls() throws Exception {
        String photo = GalleryTest.photo("p.png", 0xff884400);
        WatchAndShareActivity activity = view(photo, 1000);
        ImageView display = activity.findViewById(R.id.imgvMediaDisplay);
        assertEquals(View.VISIBLE, display.getVisibility());
        // The shown drawable must be 64 pixels wide, the image's own width.
        assertEquals(64, display.getDrawable().getIntrinsicWidth());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgvPlayCenter).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlMediaController).getVisibility());
        Host.screenshot(activity, "viewer-photo");
    }

    @Test
    public void videoPlaysPausesSeeksAndSetsItsVolume() throws Exception {
        String path = playableVideo();
        WatchAndShareActivity activity = view(path, 1001);
        glThread();
        // The 5000 ms duration shows as 00:05 and sets the seek bar's max to 5, so the bar counts
        // whole seconds.
        assertEquals("00:05", activity.durationView.getText().toString());
        assertEquals(5, activity.progressBar.getMax());
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);

        // Playing hides the centre button with GONE; pausing later brings it back.
        activity.findViewById(R.id.imgvPlayCenter).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.imgvPlayCenter).getVisibility());
        // Two seconds of clock move the bar to 2 and the label to 00:02.
        Host.after(2000);
        assertEquals(2, activity.progressBar.getProgress());
        assertEquals("00:02", activity.currentTimeView.getText().toString());

        activity.progressBar.setProgress(4);
        // The listener is called with fromUser true, as a drag would, because that is the case
        // that seeks; progress 4 times 1000 gives the expected 4000 ms, within 100 ms.
        shadowOf((SeekBar) activity.progressBar).getOnSeekBarChangeListener().onProgressChanged(activity.progressBar, 4, true);
        Host.settle();
        assertEquals(4000, activity.mediaPlayer.getCurrentPosition(), 100);

        View volume = activity.volumeBar;
        // A 40 by 100 layout puts a touch at y = 50 halfway up the bar.
        volume.layout(0, 0, 40, 100);
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        // Stream 3 is STREAM_MUSIC; halfway selects half its maximum, and that level over the
        // bar's max is the left volume the player must get, within 0.1.
        assertEquals(volume.getContext().getSystemService(android.media.AudioManager.class).getStreamMaxVolume(3) / 2f
                / activity.volumeBar.getMax(), player.getLeftVolume(), 0.1f);

        // imgvController, and rlSize below, each toggle their panel between GONE and VISIBLE on
        // alternate clicks.
        activity.findViewById(R.id.imgvController).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rlMediaController).getVisibility());
        activity.findViewById(R.id.imgvController).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMediaController).getVisibility());

        activity.findViewById(R.id.rlSize).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llActionGallery).getVisibility());
        activity.findViewById(R.id.rlSize).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llActionGallery).getVisibility());

        // rlPlay toggles between pause and play, showing the centre button only while paused.
        activity.findViewById(R.id.rlPlay).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgvPlayCenter).getVisibility());
        activity.findViewById(R.id.rlPlay).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        Host.screenshot(activity, "viewer-video");
    }

    @Test
    public void unreadableVideoSaysSo() throws Exception {
        String path = GalleryTest.video("broken.mp4");
        // The player throws this IOException when given the path, and the viewer must answer with
        // the unreadable file toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new java.io.IOException("unreadable"));
        view(path, 1001);
        assertEquals("File has been deleted or cannot be read!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsToAnInstalledAppOrOpensItsStorePage() throws Exception {
        String path = playableVideo();
        // Only this package gets a launcher activity, so the first share button finds an installed
        // app while the other five find none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.twitter.android");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.twitter.android";
        info.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        WatchAndShareActivity activity = view(path, 1001);

        activity.findViewById(R.id.rlImageTwitter).performClick();
        // The video is sent as ACTION_SEND addressed to that package, with a file Uri of the path
        // as EXTRA_STREAM.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(Uri.fromFile(new java.io.File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second viewer, on a photo, shares it as image/jpg with a stream attached.
        WatchAndShareActivity photoViewer = view(GalleryTest.photo("p.png", 0xff884400), 1000);
        photoViewer.findViewById(R.id.rlImageTwitter).performClick();
        Intent photo = shadowOf(photoViewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, photo.getAction());
        assertEquals("image/jpg", photo.getType());
        assertNotNull(photo.getParcelableExtra(Intent.EXTRA_STREAM));

        // a media store that cannot take the photo: it is sent without a stream
        Robolectric.setupContentProvider(RefusingMediaStore.class, android.provider.MediaStore.AUTHORITY);
        photoViewer.findViewById(R.id.rlImageTwitter).performClick();
        Intent refused = shadowOf(photoViewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, refused.getAction());
        assertNull(refused.getParcelableExtra(Intent.EXTRA_STREAM));

        // Each of these buttons targets a package with no launcher registered, so its click opens
        // that package's store page instead of sending.
        int[] buttons = {R.id.rlImageFacebook, R.id.rlImageInsta, R.id.rlImagePinterest, R.id.rlImageYoutube, R.id.rlImageGplus};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.pinterest", "com.google.android.youtube",
                "com.google.android.apps.plus"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals("market://details?id=" + packages[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
