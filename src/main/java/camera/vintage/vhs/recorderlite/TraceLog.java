package camera.vintage.vhs.recorderlite;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs a named point of the draw loop ("draw_S" at its start, "draw_E" at its end) with the
 * uptime in milliseconds, so the time of each frame can be read from the log.
 */
public final class TraceLog {
    private TraceLog() {}

    public static void log(String point) {
        Log.v("TraceLog", point + " " + SystemClock.uptimeMillis());
    }
}
