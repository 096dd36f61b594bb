/*
 * Accepts names ending in .jpg, .png or jpeg in any letter case, for MediaFiles.listImages;
 * because the name is lowercased first, the upper-case tests never decide the result.
 */
package camera.vintage.vhs.recorderlite.utils;

import java.io.File;
import java.io.FilenameFilter;

// filter for images
final class ImageFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String filename) {

        String filter = filename.toLowerCase();
        if (filter.endsWith(".jpg") || filter.endsWith(".JPG")
                || filter.endsWith("jpeg") || filter.endsWith(".JPEG")
                || filter.endsWith(".png") || filter.endsWith(".PNG"))
            return true;
        else
            return false;
    }
}
