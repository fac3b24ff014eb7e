/*
 * Logging helpers. Two chunking routines do nothing unless a static debug flag is set, and walk a
 * message line by line in pieces of at most 2000 characters. Two other methods write straight to
 * Log.e and Log.d.
 */
package unnamed;

public final class Logger {
    private static boolean debugEnabled;
    private static final Logger LOGGER = new Logger();

    // The crash kit's logger.
    public static Logger getLogger() {
        // Returns the single shared instance created when the class loads.
        return LOGGER;
    }

    // Splits the message into lines and chunks of at most 2000 characters.
    public static void logChunkedDebug(String tag, String message) {
        // Nothing happens unless the static debugEnabled flag is true.
        if (debugEnabled) {
            int cnt = 0;
            int len = message.length();
            while (cnt < len) {
                // Each line is split on its own.
                int lineEnd = message.indexOf('\n', cnt);
                if (lineEnd == -1) {
                    lineEnd = len;
                }
                while (true) {
                    // A piece ends at the line end or 2000 characters on, whichever comes first: a
                    // 4500-character line gives the ranges 0–2000, 2000–4000 and 4000–4500.
                    int newCnt = Math.min(lineEnd, cnt + 2000);
                    message.substring(cnt, newCnt);
                    if (newCnt >= lineEnd) {
                        // Adding one skips the newline. On the last line this moves cnt past len,
                        // which ends the outer loop. An empty line between two newlines yields one
                        // empty piece.
                        cnt = newCnt + 1;
                        break;
                    }
                    cnt = newCnt;
                }
            }
        }
    }

    // Splits the message into lines and chunks of at most 2000 characters.
    public static void logChunkedInfo(String tag, String message) {
        // Same walk as logChunkedDebug, behind the same debugEnabled flag.
        if (debugEnabled) {
            int cnt = 0;
            int len = message.length();
            while (cnt < len) {
                int lineEnd = message.indexOf('\n', cnt);
                if (lineEnd == -1) {
                    lineEnd = len;
                }
                while (true) {
                    int newCnt = Math.min(lineEnd, cnt + 2000);
                    message.substring(cnt, newCnt);
                    if (newCnt >= lineEnd) {
                        cnt = newCnt + 1;
                        break;
                    }
                    cnt = newCnt;
                }
            }
        }
    }

    public static void logException(String tag, Throwable e) {
        // String.valueOf turns a null exception message into the text "null", so the log line
        // always has a message.
        android.util.Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void log(String message) {
        // Every message goes out at debug level under the fixed tag "Logger".
        android.util.Log.d("Logger", message);
    }
}
