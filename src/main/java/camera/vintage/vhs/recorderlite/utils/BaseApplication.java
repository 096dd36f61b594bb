package camera.vintage.vhs.recorderlite.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.a.a.b.g_2;
import com.a.a.b.j;

public class BaseApplication extends Application {

    private int availableMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; integer division by 1048576 gives whole megabytes, e.g. 805306368
        // bytes gives 768.
        int freeMemory = (int) (memoryInfo.availMem / 1048576L);
        Log.i("MYSMS", String.valueOf(freeMemory));
        return freeMemory;
    }

    /**
     * Subclasses may override this; onCreate calls whichever version the runtime class provides.
     */
    public void initImageLoader(Context context) {

        com.a.a.b.h config = new j(context)
                .a(3)
                .a()
                .a(new com.a.a.a.b.a.b(1048576 * availableMemoryMb() / 4))
                .a(new com.a.a.a.a.b.c())
                .a(com.a.a.b.a.h.LIFO)
                .b()
                .c();

        g_2.a().a(config);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so no Activity is held by the
        // loader.
        initImageLoader(getApplicationContext());
    }
}
