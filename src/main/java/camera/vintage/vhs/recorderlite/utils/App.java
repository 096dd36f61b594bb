package camera.vintage.vhs.recorderlite.utils;

import android.content.Context;

import com.a.a.b.g_2;
import com.a.a.b.j;

public class App extends BaseApplication {
    /**
     * BaseApplication.onCreate calls this override, so the memory-scaled setup in the base class
     * does not run for this app.
     */
    @Override
    public void initImageLoader(Context context) {

        VideoThumbnailDecoder videoThumbnailDecoder = new VideoThumbnailDecoder(getContentResolver(), new com.a.a.b.b.a(false));

        com.a.a.b.h config = new j(context)
                .a(3)
                .a()
                .a(new com.a.a.a.b.a.c(2 * 1024 * 1024))
                .a(new com.a.a.a.a.b.c())
                .a(com.a.a.b.a.h.LIFO)
                .b()
                .a(videoThumbnailDecoder)
                .c();

        g_2.a().a(config);
    }
}
