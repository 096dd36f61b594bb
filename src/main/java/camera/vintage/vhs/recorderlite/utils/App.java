/*
 * Replaces the base application's image loader setup with one whose decoder turns video file keys
 * into scaled thumbnails and hands every other key to the stock decoder. Because
 * BaseApplication.onCreate calls initImageLoader, this override is what runs at startup for an App
 * instance. It also swaps the memory-sized cache for a fixed 2 MB LRU cache.
 */
package camera.vintage.vhs.recorderlite.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class App extends BaseApplication {
    @Override
    public void initImageLoader(Context context) {

        // The false argument turns off the stock decoder's own logging; the wrapper only needs it
        // for keys that are not video files.
        VideoThumbnailDecoder videoThumbnailDecoder = new VideoThumbnailDecoder(getContentResolver(), new BaseImageDecoder(false));

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDecoder(videoThumbnailDecoder)
                .build();

        ImageLoader.getInstance().init(config);
    }
}
