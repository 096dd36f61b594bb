package camera.vintage.vhs.recorderlite.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Picks a decoder by file extension: video files get a ThumbnailUtils frame scaled to the target
 * size, and anything else goes to the wrapped decoder.
 */
public class VideoThumbnailDecoder implements ImageDecoder {

    private final ContentResolver contentResolver;
    private final BaseImageDecoder imageDecoder;

    public VideoThumbnailDecoder(ContentResolver contentResolver, BaseImageDecoder imageDecoder) {
        // Rejected up front because every non-video request falls through to this decoder.
        if (imageDecoder == null) {
            throw new NullPointerException("Image decoder can't be null");
        }
        this.contentResolver = contentResolver;
        this.imageDecoder = imageDecoder;
    }

    /**
     * Create a video thumbnail for a video. May return null if the video is
     * corrupt or the format is not supported.
     *
     * @param width         the desired width of the thumbnail
     * @param height        the desired height of the thumbnail
     * @param contentPath   the file path of the video.
     * @return a Bitmap scaled to fit within width x height
     */

    private Bitmap createVideoThumbnail(int width, int height, String contentPath) {

        Bitmap result = null;

        if (contentPath != null) {
            Bitmap scaledSource;
            Bitmap source = ThumbnailUtils.createVideoThumbnail(contentPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (source != null) {
                scaledSource = scaleBitmap(source, width, height);
                // At scale 1 the platform hands back the frame itself, which must stay usable.
                if (scaledSource != source)
                    source.recycle();
                result = scaledSource;
            }
        }
        return result;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {

        Bitmap result;

        // TextUtils.isEmpty also covers null, so either case yields a null bitmap without calling
        // either decoder.
        if (TextUtils.isEmpty(imageDecodingInfo.getImageKey())) {
            result = null;
        } else {
            // strip the file scheme and the "_WIDTHxHEIGHT" suffix to get the plain path
            String source = imageDecodingInfo.getImageKey().replace("file://", "").replace("_" + imageDecodingInfo.getTargetSize().getWidth() + "x" + imageDecodingInfo.getTargetSize().getHeight(), "");
            String lower = source.toLowerCase();
            // Only these five extensions take the video path, matched case-insensitively, e.g.
            // "a.MOV"; any other file goes to the wrapped decoder.
            if (lower.endsWith(".mp4") || lower.endsWith(".flv") || lower.endsWith(".mkv") || lower.endsWith(".3gp") || lower.endsWith(".mov")) {
                Bitmap videoThumbnail = createVideoThumbnail(imageDecodingInfo.getTargetSize().getWidth(), imageDecodingInfo.getTargetSize().getHeight(), source);
                result = videoThumbnail;
            } else
                result = imageDecoder.decode(imageDecodingInfo);
        }
        return result;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

        // The float cast avoids integer division, which would give 0 for any downscale.
        float widthScale = (float) width / bitmap.getWidth();
        float heightScale = (float) height / bitmap.getHeight();

        // The smaller ratio makes the result fit inside width x height with its aspect kept:
        // 512x384 into 200x200 gives scale 0.390625, so 200x150.
        float scale = Math.min(widthScale, heightScale);
        // Sizes are truncated to int; filter false means no bilinear smoothing.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (scale * bitmap.getWidth()), (int) (scale * bitmap.getHeight()), false);

        return scaledBitmap;

    }
}
