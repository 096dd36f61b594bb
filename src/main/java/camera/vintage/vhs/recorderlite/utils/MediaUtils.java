/*
 * Stateless static helpers for the camera's media. One group edits and stores bitmaps: text is
 * drawn onto a copy of a frame, sized to fill a given width, and saveBitmap writes the result as
 * PNG. Another reads video width, height and duration through MediaMetadataRetriever, turning any
 * failure into 0, and the formatters render durations as mm:ss or hh:mm:ss. The rest build image
 * loader display options, stamp names with the current time, announce new files to the media
 * scanner and switch the window into or out of fullscreen.
 */
package camera.vintage.vhs.recorderlite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import camera.vintage.vhs.recorder.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtils {

    /**
     * Leaves the source bitmap untouched and returns a new one of the same size and config with
     * text drawn on it; point is the left end of the baseline, stroke is the alpha from 0 to 255
     * and availableWidth is the width the text should span. The context serves only to load the
     * typeface from assets.
     */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text, Point point, int color, int stroke, int rotation, boolean underline, float availableWidth) {

        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(color);
        // setAlpha after setColor replaces whatever alpha the color carried.
        paint.setAlpha(stroke);

        // Fitting runs before the asset typeface is set, so the text is measured with the paint's
        // default typeface.
        fitTextSize(paint, availableWidth, text);

        paint.setAntiAlias(true);
        paint.setUnderlineText(underline);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "wrmageda_wide.ttf");
        paint.setTypeface(tf);

        canvas.drawText(text, point.x, point.y, paint);

        return resultBitmap;
    }

    /**
     * Measures the text at size 48 and scales the size in proportion: text 240 px wide at 48 with
     * 600 px available gets 48 * 600 / 240 = 120. Empty text measures 0 wide, and the float
     * division then yields infinity or NaN.
     */
    private static void fitTextSize(Paint paint, float availableWidth, String text) {
        float defaultTextSize = 48;
        paint.setTextSize(defaultTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float desiredWidth = bounds.width();
        float desiredTextSize = (defaultTextSize * availableWidth / desiredWidth);
        paint.setTextSize(desiredTextSize);
    }

    /**
     * Same as videoDisplayOptions except for the placeholder drawable and cacheOnDisk.
     */
    public static DisplayImageOptions imageDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_no_picture)
                .showImageForEmptyUri(R.drawable.ic_no_picture)
                .showImageOnFail(R.drawable.ic_no_picture)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Both option sets decode to RGB_565, two bytes per pixel instead of four for ARGB_8888,
     * downsample by a whole-number factor toward the target view size, fade images in over 1000
     * ms, and show one drawable while loading, for an empty URI and on failure.
     */
    public static DisplayImageOptions videoDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_no_video)
                .showImageForEmptyUri(R.drawable.ic_no_video)
                .showImageOnFail(R.drawable.ic_no_video)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Returns the width from the file's metadata, or 0 when the source can't be opened, the key is
     * absent (Integer.valueOf on null throws NumberFormatException) or any other exception occurs.
     */
    public static int getVideoWidth(String videoPath) {
        int result;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String stringWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.release();
            result = Integer.valueOf(stringWidth);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    /**
     * Mirrors getVideoWidth for the height key, returning 0 on any failure.
     */
    public static int getVideoHeight(String videoPath) {
        int result;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();
            result = Integer.valueOf(strHeight);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    /**
     * Returns the duration in milliseconds as the metadata string reports it, or 0 on any failure;
     * formatMillis renders this value.
     */
    public static long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;

        try {
            retriever.setDataSource(videoPath);
            String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(strDuration);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }

        return duration;
    }

    public static String getCurrentTimestamp() {
        // Fixed US locale keeps the digits ASCII; zero-padded fields make the strings sort in time
        // order.
        // Milliseconds keep two photos taken within one second apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        Date now = new Date();
        return sdf.format(now);
    }

    /**
     * Returns false rather than throwing when the file is absent or can't be removed.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.delete();
    }

    /**
     * Broadcasts a scan request so the media scanner indexes the file and gallery apps can list
     * it.
     */
    public static void scanMediaFile(File file, Context ctx) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

    /**
     * Splits seconds into hours, minutes and seconds and drops the hour field below one hour: 3725
     * gives 62 minutes and 5 seconds, then 1 hour 2 minutes, printed as "01:02:05", while 125
     * prints "02:05". Inputs under 60, negatives included, go straight to the seconds field.
     */
    public static String formatSeconds(int timeInSeconds) {
        int hours = 0;
        int minutes = 0;
        int seconds = timeInSeconds;

        if (timeInSeconds >= 60) {
            minutes = timeInSeconds / 60;
            seconds = timeInSeconds % 60;

            if (minutes >= 60) {
                hours = minutes / 60;
                minutes %= 60;
            }
        }

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    public static String formatMillis(long timeInMillis) {
        int hours = 0;
        int minutes = 0;
        // The cast applies to timeInMillis before the division, and leftover milliseconds are
        // dropped: 3,725,400 ms becomes 3725 s and prints "01:02:05".
        int seconds = (int) timeInMillis / 1000;

        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;

            if (minutes >= 60) {
                hours = minutes / 60;
                minutes %= 60;
            }
        }

        return hours == 0 ? String.format("%02d:%02d", minutes, seconds) : String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Passing true clears the fullscreen window flags and makes the system UI visible again;
     * passing false hides it and lays the window out over the whole screen.
     */
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            // LAYOUT_FULLSCREEN and FULLSCREEN exist from Jelly Bean on, so earlier versions only
            // get LOW_PROFILE, which dims the navigation icons.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    : View.SYSTEM_UI_FLAG_LOW_PROFILE;
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless,
     * and returns the same path, or an empty string if opening or writing threw. The finally block
     * closes the stream whether or not compression failed.
     */
    public static String saveBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;

        try {

            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return path;
    }
}
