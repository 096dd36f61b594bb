/*
 * Holds one lazily created set of video recording settings: fixed 640×480 AVC video at 30 fps, a
 * changeable bit rate and output file, and a preview size that other code stores and reads back.
 * Creating it throws UnsupportedOperationException when the device reports no camera, so the first
 * getInstance call must be ready for that.
 */
package camera.vintage.vhs.recorderlite;

import android.hardware.Camera;
import android.media.MediaFormat;

import camera.vintage.vhs.recorderlite.utils.StoragePaths;

public class VideoConfig
{
    /**
     * volatile so that a thread passing the unlocked null test in getInstance sees a fully built
     * object.
     */
    private static volatile VideoConfig instance = null;
    private final boolean mirrored = false;
    private final String tag = "VideoParam";
    /*** Video width*  */
    private final int width = 640;
    /*** Video height*/
    private final int height = 480;
    /*** Video FPS* */
    private final int fps = 30;
    /*** Video mime type*/
    private final String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    /*** Video Maximum Bit Rate*/
    private final int maxBitRate = 1024 * 1024 * 6;
    /*** Video Key Frame Interval*/
    private final int keyFrameInterval = 5;


    private static final Object lock = new Object();
    private int previewWidth;
    private int previewHeight;
    private String outputPath = StoragePaths.videoDir+"tempV.mp4";
    /**
     * Defaults to 6 × 1024 × 1024 = 6,291,456 bits per second; public and not final, so callers
     * may change it.
     */
    public int bitRate = 1024 * 1024 * 6;
    public final int frameIntervalSeconds = 5;
    /**
     * Starts as the same string as outputPath, which is StoragePaths.videoDir joined directly to
     * tempV.mp4.
     */
    public String outputFile = outputPath;

    private VideoConfig()
    {
        // fail early when the device has no camera
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras < 1) {
            throw new UnsupportedOperationException("No camera");
        }
    }

    public static VideoConfig getInstance()
    {
        if (instance == null)
        {
            synchronized(lock)
            {
                // The second null test under the lock stops two threads that both saw null from
                // each building an instance; if the constructor throws, instance stays null and
                // the next call tries again.
                if (instance == null)
                    instance = new VideoConfig();
            }
        }
        return instance;
    }

    public void setPreviewWidth(int width)
    {
        previewWidth = width;
    }

    public int getPreviewWidth()
    {
        return previewWidth;
    }

    public void setPreviewHeight(int height)
    {
        previewHeight = height;
    }

    public int getPreviewHeight()
    {
        return previewHeight;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public int getFps()
    {
        return fps;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }


}
