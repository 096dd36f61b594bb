/*
 * Drives the camera screen through whole recordings under Robolectric and checks the saved file,
 * the muxer's tracks, the timer, the toasts and the dialogs. Before each test, codecs() resets the
 * shared Host state, registers pass-through AVC and AAC encoders, feeds a synthetic microphone and
 * grants the audio permission; noSource() removes the microphone source afterwards. The nested
 * shadows replace parts of MediaCodec and MediaMuxer: one returns an input Surface, one makes
 * encoder creation fail, and one gathers every track's mime type into a static list that the
 * assertions read. Frames reach the recorder only when a test calls frames(), which does the GL
 * thread's work by hand.
 */
package camera.vintage.vhs.recorderlite.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.Host;
import camera.vintage.vhs.recorderlite.utils.MediaFiles;
import camera.vintage.vhs.recorderlite.utils.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GlStrings.class, RecordingTest.InputSurface.class, RecordingTest.Tracks.class, Host.GlQueue.class})
public class RecordingTest {
    /** Robolectric's codec stand-in has no input Surface; the encoder draws into one. */
    @Implements(MediaCodec.class)
    public static class InputSurface extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // A new Surface is built on each call, so every codec created during a test gets its
            // own.
            return new Surface(new SurfaceTexture(0));
        }
    }

    /** A device without an encoder for the format. */
    @Implements(MediaCodec.class)
    public static class NoEncoder extends InputSurface {
        @Implementation
        protected static MediaCodec createEncoderByType(String type) throws java.io.IOException {
            // Throwing the checked IOException declared by the factory method lets a test see how
            // the recorder copes with a device that has no encoder, whatever mime type is asked
            // for.
            throw new java.io.IOException("no encoder for " + type);
        }
    }

    /** Records the mime type of every track the muxer is given. */
    @Implements(MediaMuxer.class)
    public static class Tracks extends ShadowMediaMuxer {
        /**
         * The list is static, so it outlives a test and codecs() clears it; it is synchronized so
         * that adds from whichever thread drives the muxer do not race with reads from the test
         * thread.
         */
        static final List<String> mimes = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
            // keys and values are parallel arrays describing the track's format, and only the
            // KEY_MIME entry is kept: keys {mime, width, height} with values {"video/avc", 640,
            // 480} record just "video/avc".
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(MediaFormat.KEY_MIME)) {
                    mimes.add((String) values[i]);
                }
            }
            // Delegating to the parent keeps Robolectric's own track bookkeeping, so the muxer
            // still gets back the track index it expects.
            return ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void codecs() {
        // Every static list and registry touched here outlives a single test, so each one is
        // emptied before the next test sets up its own.
        Host.fresh();
        Tracks.mimes.clear();
        Host.GlQueue.queued.clear();
        ShadowMediaCodec.clearCodecs();
        // Input and output buffers of 8192 bytes, with a codec function that copies each input
        // buffer straight into the output, so the encoded stream is the raw input.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        // Giving video and audio the same copying config makes encoder creation succeed for both
        // mime types the recorder asks for.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeping 5 ms per read makes the source behave like a blocking microphone
                    // instead of returning at once in a tight loop.
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                // Absolute puts fill the requested span without moving the buffer's position;
                // casting the index to byte wraps at 256, so the data repeats the ramp 0 to 255,
                // and the full sizeInBytes is always reported as read.
                for (int i = 0; i < sizeInBytes; i++) {
                    buffer.put(i, (byte) i);
                }
                return sizeInBytes;
            }
        });
        // Granted up front so a click starts recording at once; recordingAsksForTheMicrophoneFirst
        // revokes it to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void noSource() {
        // The audio source is static in ShadowAudioRecord, so it is removed here and not left for
        // the next test class.
        ShadowAudioRecord.clearSource();
    }

    private static MainActivity cameraWithPreview() {
        MainActivity activity = CameraScreenTest.openCamera(1).get();
        // The preview gets a 640 by 480 GL surface before any test clicks record.
        Host.gl(activity.cameraPreview, 640, 480);
        return activity;
    }

    /** What the GL thread does: run the queued events, then draw preview frames. */
    private static void frames(MainActivity activity, int count) {
        // Iterating a copy keeps a runnable that queues more work from throwing
        // ConcurrentModificationException; anything queued during the loop is then dropped by the
        // clear below, not run.
        for (Runnable runnable : new ArrayList<>(Host.GlQueue.queued)) {
            runnable.run();
        }
        Host.GlQueue.queued.clear();
        for (int i = 0; i < count; i++) {
            // Each call draws one preview frame, so count 5 hands the recorder five frames.
            activity.cameraPreview.onDrawFrame(null);
        }
    }

    @Test
    public void recordThenStopLeavesAVideoWithVideoAndAudioTracks() throws Exception {
        MainActivity activity = cameraWithPreview();
        // The first click starts recording: the timer reads 00:00 and the recording marker shows
        // before any time has passed.
        activity.findViewById(R.id.imgvRecord).performClick();
        assertEquals("00:00", activity.timerText.getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.imgvRecording).getVisibility());
        frames(activity, 5);
        // The real sleep gives the background encoder and audio work wall-clock time before the
        // test clock is moved on one second.
        Thread.sleep(300);
        Host.after(1000);
        assertEquals("00:01", activity.timerText.getText().toString());

        // The second click stops recording, and the checks that follow need the file finished by
        // the time performClick returns.
        activity.findViewById(R.id.imgvRecord).performClick();
        List<String> videos = MediaFiles.listVideos(StoragePaths.videoDir);
        assertEquals(1, videos.size());
        // The name must be vintage_ followed by digits and dashes, such as vintage_123-456.mp4.
        assertTrue(new File((String) videos.get(0)).getName().matches("vintage_[0-9-]+\\.mp4"));
        assertTrue(new File((String) videos.get(0)).length() > 0);
        // containsAll only needs both mime types present, in either order.
        assertTrue(Tracks.mimes.containsAll(List.of(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC)));
        // Only the last broadcast is examined, so the media scan request has to be the final
        // broadcast sent while stopping.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("Video has been saved!", CameraScreenTest.latestToastText());
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.imgvRecording).getVisibility());
    }

    @Test
    public void hdOutputIsDrawnAtTheEncodersSize() throws Exception {
        // commit() stores the flag synchronously, so the camera screen created below already sees
        // it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("output", true).commit();
        Host.GlStrings.viewports.clear();
        MainActivity activity = CameraScreenTest.openCamera(1).get();
        // The preview is 800 by 600 here, so a 640 by 480 viewport can only come from the
        // encoder's size and not from the preview's.
        Host.gl(activity.cameraPreview, 800, 600);
        activity.findViewById(R.id.imgvRecord).performClick();
        frames(activity, 3);
        // Polls at most 100 times at 20 ms, about two seconds, for the encoder renderer's viewport
        // to be recorded, and leaves early once the key appears.
        for (int i = 0; i < 100 && !Host.GlStrings.viewports.containsKey("VideoEncoderRender"); i++) {
            Thread.sleep(20);
        }
        activity.findViewById(R.id.imgvRecord).performClick();
        // The viewport is stored as x, y, width, height.
        assertEquals(List.of(0, 0, 640, 480), Host.GlStrings.viewports.get("VideoEncoderRender"));
    }

    @Test
    public void videoOnlyRecordsNoAudioTrack() throws Exception {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
        MainActivity activity = cameraWithPreview();
        activity.findViewById(R.id.imgvRecord).performClick();
        frames(activity, 3);
        Thread.sleep(200);
        activity.findViewById(R.id.imgvRecord).performClick();
        assertEquals(1, MediaFiles.listVideos(StoragePaths.videoDir).size());
        // Comparing the whole list means a second video track or any audio track fails the test.
        assertEquals(List.of(MediaFormat.MIMETYPE_VIDEO_AVC), Tracks.mimes);
    }

    @Test
    public void recordingAsksForTheMicrophoneFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = cameraWithPreview();
        activity.findViewById(R.id.imgvRecord).performClick();
        // With the permission denied, the click must request RECORD_AUDIO alone and must not start
        // a file.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, MediaFiles.listVideos(StoragePaths.videoDir).size());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; recording then starts from this
        // callback alone, without another click, which leaves one file.
        activity.onRequestPermissionsResult(2222, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        assertEquals(1, MediaFiles.listVideos(StoragePaths.videoDir).size());
        // A last click ends the recording that the callback started.
        activity.findViewById(R.id.imgvRecord).performClick();
    }

    @Test
    public void pastFifteenSecondsTheRecordingIsSavedAndTheLimitDialogShows() throws Exception {
        MainActivity activity = cameraWithPreview();
        activity.findViewById(R.id.imgvRecord).performClick();
        frames(activity, 3);
        // At exactly fifteen seconds the limit is not yet passed, so the timer reads 00:15 and no
        // dialog shows; one more second crosses it, saves the file and opens the limit dialog.
        Host.after(15000);
        assertEquals("00:15", activity.timerText.getText().toString());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        Host.after(1000);
        assertEquals(1, MediaFiles.listVideos(StoragePaths.videoDir).size());
        assertEquals("Video has been saved!", CameraScreenTest.latestToastText());
        android.app.Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        limit.findViewById(R.id.tvGotIt).performClick();
        assertFalse(limit.isShowing());

        // The exit dialog's upgrade button must close the dialog and open a store page for another
        // package.
        activity.showExitDialog();
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tvUpgrade).performClick();
        assertFalse(again.isShowing());
        assertEquals("market://details?id=camera.vintage.vhs.video", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // NoEncoder extends InputSurface, so only encoder creation changes for this test.
    @Test
    @Config(shadows = NoEncoder.class)
    public void aRecorderWithoutAnEncoderDeletesThePartialFileAndSaysSo() {
        MainActivity activity = cameraWithPreview();
        activity.findViewById(R.id.imgvRecord).performClick();
        // When the encoder cannot be created, the file already begun is deleted, so the folder
        // stays empty and a toast names the only supported size.
        assertEquals(0, MediaFiles.listVideos(StoragePaths.videoDir).size());
        assertTrue(CameraScreenTest.latestToastText().startsWith("This device only support the TV size (640x480) for vintage video!"));
    }

    @Test
    public void leavingTheCameraScreenWhileRecordingSavesTheVideo() throws Exception {
        MainActivity activity = cameraWithPreview();
        activity.findViewById(R.id.imgvRecord).performClick();
        frames(activity, 3);
        // onPause is called directly, outside the rest of the lifecycle, and the recording must be
        // finished and saved inside it.
        activity.onPause();
        assertEquals(1, MediaFiles.listVideos(StoragePaths.videoDir).size());
        assertEquals("Video has been saved!", CameraScreenTest.latestToastText());
    }
}
