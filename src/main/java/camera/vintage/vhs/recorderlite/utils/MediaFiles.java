/*
 * Collects full paths of the video or image files directly inside a directory, with
 * VideoFileFilter or ImageFileFilter choosing the names. Both methods return null when the
 * directory is missing or File.list returns null, and an empty list for an existing directory with
 * no matching files.
 */
package camera.vintage.vhs.recorderlite.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaFiles {

    /**
     * Paths are joined with a slash, so "/sdcard/v" and "a.mp4" give "/sdcard/v/a.mp4", while a
     * directory ending in a slash, like StoragePaths.videoDir, gives a double slash; order follows
     * File.list.
     */
    public static List<String> listVideos(String directory) {

        File dir = new File(directory);
        List<String> fileList = new ArrayList<>();
        FilenameFilter videoFilter = new VideoFileFilter();

        if (dir.exists()) {
            String[] list = dir.list(videoFilter);
            if (list != null) {
                Collections.addAll(fileList, list);
                List<String> pathList = new ArrayList<>();
                for (int i=0; i<fileList.size(); i++) {
                    pathList.add(directory + "/" + fileList.get(i));
                }
                return pathList;
            }
        }
        return null;
    }

    public static List<String> listImages(String directory) {

        File dir = new File(directory);
        List<String> fileList = new ArrayList<>();
        FilenameFilter imageFilter = new ImageFileFilter();

        if (dir.exists()) {
            String[] list = dir.list(imageFilter);
            if (list != null) {
                Collections.addAll(fileList, list);
                List<String> pathList = new ArrayList<>();
                for (int i=0; i<fileList.size(); i++) {
                    pathList.add(directory + "/" + fileList.get(i));
                }
                return pathList;
            }
        }
        return null;
    }
}
