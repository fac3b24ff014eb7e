package unnamed;

/**
 * Both methods do nothing unless debugEnabled is set.
 */
public final class Logger {
    private static boolean debugEnabled;
    private static final Logger LOGGER = new Logger();

    // The crash kit's logger.
    public static Logger getLogger() {
        return LOGGER;
    }

    // Splits the message into lines and chunks of at most 2000 characters.
    public static void logChunkedDebug(String str, String str2) {
        if (debugEnabled) {
            int cnt = 0;
            int len = str2.length();
            while (cnt < len) {
                // 10 is the newline character, so each line is split on its own.
                int x = str2.indexOf(10, cnt);
                if (x == -1) {
                    x = len;
                }
                while (true) {
                    // Long lines are cut into pieces of at most 2000 characters. A 4500-character
                    // line gives 0-2000, 2000-4000 and 4000-4500.
                    int newCnt = Math.min(x, cnt + 2000);
                    str2.substring(cnt, newCnt);
                    if (newCnt >= x) {
                        // The +1 steps past the newline that ended the line.
                        cnt = newCnt + 1;
                        break;
                    }
                    cnt = newCnt;
                }
            }
        }
    }

    // Splits the message into lines and chunks of at most 2000 characters.
    public static void logChunkedInfo(String str, String str2) {
        if (debugEnabled) {
            int cnt = 0;
            int len = str2.length();
            while (cnt < len) {
                int x = str2.indexOf(10, cnt);
                if (x == -1) {
                    x = len;
                }
                while (true) {
                    int newCnt = Math.min(x, cnt + 2000);
                    str2.substring(cnt, newCnt);
                    if (newCnt >= x) {
                        cnt = newCnt + 1;
                        break;
                    }
                    cnt = newCnt;
                }
            }
        }
    }

    public static void logException(String tag, Throwable e) {
        android.util.Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void log(String message) {
        android.util.Log.d("Logger", message);
    }
}
