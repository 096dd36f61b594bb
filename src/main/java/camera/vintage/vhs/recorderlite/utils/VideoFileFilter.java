/*
 * Accepts names ending in .mp4 in any letter case, for MediaFiles.listVideos; lowercasing first
 * lets the .mp4 test also catch .MP4.
 */
package camera.vintage.vhs.recorderlite.utils;

import java.io.File;
import java.io.FilenameFilter;

// filter for videos
final class VideoFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String filename) {

        String filter = filename.toLowerCase();
        if (filter.endsWith(".mp4") || filter.endsWith(".MP4"))
            return true;
        else
            return false;
    }
}
