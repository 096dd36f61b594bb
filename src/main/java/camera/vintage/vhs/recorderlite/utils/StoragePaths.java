/*
 * Builds the app's storage paths once at class load under the external storage root; each folder
 * string ends in a slash so file names append directly, as tempAudioPath does.
 */
package camera.vintage.vhs.recorderlite.utils;

import android.os.Environment;

public class StoragePaths {
    public final static String externalDir = "" + Environment.getExternalStorageDirectory();
    public final static String appDir = externalDir + "/SVintageCamera/";
    public final static String imageDir = appDir + "vintage_images/";
    public final static String videoDir = appDir + "vintage_videos/";
    public final static String tempAudioPath = videoDir + "tempA.m4a";
}
