package unnamed;

import android.util.Log;

/**
 * Debug log of the drawer.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void log(String message) {
        Log.d("Logger2", message);
    }
}
