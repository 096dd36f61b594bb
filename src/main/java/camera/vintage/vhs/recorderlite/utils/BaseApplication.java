/*
 * Configures the Universal Image Loader singleton once at startup: onCreate calls initImageLoader,
 * which sizes an LRU-limited memory cache to a quarter of the memory ActivityManager reports as
 * currently available. Subclasses replace the whole configuration by overriding initImageLoader,
 * as App does.
 */
package camera.vintage.vhs.recorderlite.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseApplication extends Application {

    /**
     * Converts availMem from bytes to whole megabytes by integer division and logs the result, so
     * 1,610,612,736 bytes gives 1536.
     */
    private int availableMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        int freeMemory = (int) (memoryInfo.availMem / 1048576L);
        Log.i("MYSMS", String.valueOf(freeMemory));
        return freeMemory;
    }

    public void initImageLoader(Context context) {

        // The cache limit is megabytes times 1048576 divided by 4 in int arithmetic, so 1536 MB
        // available gives a 402,653,184-byte cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LRULimitedMemoryCache(1048576 * availableMemoryMb() / 4))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        // super.onCreate runs first, and the loader is initialised here so it is ready before any
        // activity starts requesting images.
        super.onCreate();
        initImageLoader(getApplicationContext());
    }
}
