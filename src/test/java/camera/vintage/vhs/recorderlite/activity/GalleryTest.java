/*
 * Robolectric tests for the gallery screen and the image loader it relies on. Helpers write small
 * PNGs and empty video files into the storage folders and open GalleryActivity with its queued
 * work settled. The tests check the lists built from those folders through the activity's
 * mediaItems and its RecyclerView. They also cover opening the viewer, selecting and deleting, and
 * the guide overlays whose "don't show" choice is kept in preferences. item() lays out the list at
 * a fixed size first, because view holders only exist after a layout pass.
 */
package camera.vintage.vhs.recorderlite.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.Host;
import camera.vintage.vhs.recorderlite.gallery.MediaItem;
import camera.vintage.vhs.recorderlite.utils.MediaFiles;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;
import camera.vintage.vhs.recorderlite.utils.StoragePaths;
import camera.vintage.vhs.recorderlite.utils.VideoThumbnailDecoder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        Host.fresh();
    }

    /**
     * Writes a 64x48 PNG filled with one colour into the image folder and returns its path. The
     * colour tells the photos apart.
     */
    static String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(StoragePaths.imageDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The video file is empty. Tests that need its size, length or frames register them with
     * ShadowMediaMetadataRetriever under this path.
     */
    static String video(String name) throws Exception {
        File file = new File(StoragePaths.videoDir, name);
        file.createNewFile();
        return file.getPath();
    }

    private static GalleryActivity openGallery() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Host.settle();
        return activity;
    }

    private static List<String> shownPaths(GalleryActivity activity) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : activity.mediaItems) {
            paths.add(item.getPath());
        }
        return paths;
    }

    private static View item(GalleryActivity activity, int position) {
        // Measures and lays out the list at exactly 320x400 so that
        // findViewHolderForAdapterPosition finds a holder for a visible position.
        activity.mediaList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        activity.mediaList.layout(0, 0, 320, 400);
        return activity.mediaList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void appSetsUpTheImageLoaderWithTheVideoThumbnailDecoder() throws Exception {
        assertTrue(ImageLoader.getInstance().isInited());
        // The decoder is taken out of the loader's configuration by reflection to show that the
        // app installed VideoThumbnailDecoder there.
        Object configuration = ReflectionHelpers.getField(ImageLoader.getInstance(), "configuration");
        VideoThumbnailDecoder decoder = ReflectionHelpers.getField(configuration, "decoder");

        String video = video("clip.mp4");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The only frame is registered at 1,000,000 µs, which is one second and the midpoint of
        // the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, frame);
        ImageDecodingInfo info = new ImageDecodingInfo("file://" + video + "_200x200", "file://" + video, "file://" + video,
                new ImageSize(200, 200), ViewScaleType.FIT_INSIDE, new BaseImageDownloader(app), MediaUtils.videoDisplayOptions());
        Bitmap thumbnail = decoder.decode(info);
        // Fitting 320x240 inside 200x200 scales by 200/320 = 0.625, which gives 200x150.
        assertEquals(200, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());

        String photo = photo("still.png", 0xff336699);
        ImageDecodingInfo photoInfo = new ImageDecodingInfo("file://" + photo + "_200x200", "file://" + photo, "file://" + photo,
                new ImageSize(200, 200), ViewScaleType.FIT_INSIDE, new BaseImageDownloader(app), MediaUtils.imageDisplayOptions());
        // A photo goes through the same decoder and comes back at its own 64 px width, not scaled
        // up to 200.
        assertEquals(64, decoder.decode(photoInfo).getWidth());
    }

    @Test
    public void tabsListPhotosAndVideosNewestLastFirstOrSayTheFolderIsEmpty() throws Exception {
        photo("a.png", 0xffaa0000);
        photo("b.png", 0xff00aa00);
        GalleryActivity activity = openGallery();
        // The gallery must show the files in the reverse of the order MediaFiles.listImages
        // returns them.
        List<String> expected = new ArrayList<>(MediaFiles.listImages(StoragePaths.imageDir));
        Collections.reverse(expected);
        assertEquals(expected, shownPaths(activity));
        assertEquals(2, activity.mediaList.getAdapter().getItemCount());
        // With items present, the empty-folder text is blank.
        assertEquals("", ((TextView) activity.findViewById(R.id.tvNoData)).getText().toString());
        Host.screenshot(activity, "gallery");

        activity.findViewById(R.id.imgvVideo).performClick();
        // The video tab is rebuilt on each tap. After v.mp4 is created, a second tap lists it with
        // type 1001.
        assertEquals(0, activity.mediaList.getAdapter().getItemCount());
        assertEquals("No videos to display.", ((TextView) activity.findViewById(R.id.tvNoData)).getText().toString());
        video("v.mp4");
        activity.findViewById(R.id.imgvVideo).performClick();
        assertEquals(1001, activity.mediaItems.get(0).getType());

        // After Host.fresh the photo tab finds no images and shows its empty message.
        Host.fresh();
        activity.findViewById(R.id.imgvPhoto).performClick();
        assertEquals("No images to display.", ((TextView) activity.findViewById(R.id.tvNoData)).getText().toString());

        activity.findViewById(R.id.tvBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheViewerLongPressSelectsAllAndDeleteAsksFirst() throws Exception {
        photo("a.png", 0xffaa0000);
        photo("b.png", 0xff00aa00);
        GalleryActivity activity = openGallery();
        String first = shownPaths(activity).get(0);

        // A plain tap starts WatchAndShareActivity with the item's path and its type, 1000 for a
        // photo.
        item(activity, 0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchAndShareActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(first, viewer.getStringExtra("path"));
        assertEquals(1000, viewer.getIntExtra("type", 0));

        // A long press on any item selects all of them and shows every delete icon.
        item(activity, 1).performLongClick();
        assertTrue(activity.mediaItems.get(0).isSelected() && activity.mediaItems.get(1).isSelected());
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.imgvDelete).getVisibility());
        // While items are selected, a tap clears the selection instead of opening the viewer.
        item(activity, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.mediaItems.get(0).isSelected());
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.imgvDelete).getVisibility());

        item(activity, 0).performLongClick();
        item(activity, 0).findViewById(R.id.imgvDelete).performClick();
        // Delete asks first: Cancel keeps the file, and OK removes both the file and its list
        // entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertTrue(new File(first).exists());
        item(activity, 0).findViewById(R.id.imgvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertFalse(new File(first).exists());
        assertEquals(1, activity.mediaList.getAdapter().getItemCount());
        assertFalse(shownPaths(activity).contains(first));
    }

    /**
     * The guide appears after queued work, so this settles up to 20 times until it is visible. It
     * returns the overlay even if it never appeared.
     */
    private static View waitForGuide(GalleryActivity activity) {
        View guide = activity.findViewById(R.id.rlGuide);
        for (int i = 0; i < 20 && guide.getVisibility() != View.VISIBLE; i++) {
            Host.settle();
        }
        return guide;
    }

    @Test
    public void guidesShowUntilDontShowIsPressed() throws Exception {
        GalleryActivity empty = openGallery();
        View emptyGuide = waitForGuide(empty);
        assertEquals(View.VISIBLE, emptyGuide.getVisibility());
        // "Don't show" hides the guide and stores guide_1 as false.
        empty.findViewById(R.id.tvDont).performClick();
        assertEquals(View.GONE, emptyGuide.getVisibility());
        assertFalse(empty.prefs.getBoolean("guide_1", true));
        Host.fresh();

        photo("a.png", 0xffaa0000);
        GalleryActivity activity = openGallery();
        View guide = waitForGuide(activity);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // After Host.fresh, the first guide image shows again, now on a gallery that has a photo.
        assertEquals(R.drawable.guide_1, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imgvGuide)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.tvDont).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(activity.prefs.getBoolean("guide_1", true));

        // A long press brings up the second guide image, and the dismiss icon only hides it.
        item(activity, 0).performLongClick();
        waitForGuide(activity);
        assertEquals(R.drawable.guide_2, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imgvGuide)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.imgvDismissGuide).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // guide_1 is now false, so a new gallery keeps the overlay hidden even after extra
        // settling.
        GalleryActivity again = openGallery();
        Host.settle();
        Host.settle();
        assertEquals(View.GONE, again.findViewById(R.id.rlGuide).getVisibility());
    }
}
