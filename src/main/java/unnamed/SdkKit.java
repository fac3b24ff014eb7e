/*
 * Records uncaught exceptions as crash session files. start saves the current default handler and
 * installs this object in its place. On a crash, uncaughtException writes a .cls file under
 * files/sessions through CrashEventEncoder, trims that directory, and always passes the exception
 * on to the saved handler. getReports and the trimming both rely on names sorting by age.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Crash-reporting kit. Once started it records every uncaught exception as a protobuf session
 * file in the app's files, keeps at most MAX_SESSIONS of them, and then hands the exception on
 * to the handler that was installed before it.
 */
public class SdkKit implements Thread.UncaughtExceptionHandler {
    /**
     * Passed to FileCleaner.trimFiles with the oldest-first order after each session is written.
     */
    static final int MAX_SESSIONS = 4;

    private static final String TAG = "SdkKit";

    // Session ids begin with the time, so ordering by name puts the oldest first.
    private static final Comparator<File> OLDEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // Plain string order works because ids are fixed-width upper-case hex. For example,
            // 255 ms gives "00000000000000FF" and 4096 ms gives "0000000000001000", so 255 sorts
            // first. Unpadded, "FF" would sort after "1000".
            return a.getName().compareTo(b.getName());
        }
    };

    private static final StackTraceFilter ALL_FRAMES = new StackTraceFilter() {
        @Override
        public StackTraceElement[] filterFrames(StackTraceElement[] input) {
            // Keeps every frame, so the recorded trace is the full one.
            return input;
        }
    };

    // The app keeps no custom log, so sessions carry no log payload.
    private static final CrashDataSource NO_LOG = new CrashDataSource() {
        @Override
        public ByteString getPayload() {
            return null;
        }

        @Override
        public void clear() {
        }
    };

    /**
     * Appended to the time in each id, so two crashes in the same millisecond still get distinct
     * file names.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    void start(Context context) {
        this.context = context;
        // Read before replacing, since reading it afterwards would return this object.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while recording is logged and swallowed, so it never replaces the crash being
        // reported.
        try {
            writeSession(thread, ex);
            FileCleaner.trimFiles(getSessionDir(), MAX_SESSIONS, OLDEST_FIRST);
        } catch (Exception e) {
            Log.e(TAG, "Could not record the crash", e);
        } finally {
            // Because this runs in finally, the previous handler runs even when recording fails.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }

    /** The recorded sessions, oldest first. */
    List<ReportFile> getReports() {
        List<ReportFile> reports = new ArrayList<>();
        // listFiles gives null when the directory cannot be listed, and the result is then an
        // empty list.
        File[] files = getSessionDir().listFiles();
        if (files != null) {
            Arrays.sort(files, OLDEST_FIRST);
            for (File file : files) {
                reports.add(new ReportFile(file));
            }
        }
        return reports;
    }

    private File getSessionDir() {
        File dir = new File(context.getFilesDir(), "sessions");
        // Called on every access so the directory exists before writing or listing. mkdirs returns
        // false when it already exists, which is fine here.
        dir.mkdirs();
        return dir;
    }

    private void writeSession(Thread thread, Throwable ex) throws Exception {
        long now = System.currentTimeMillis();
        // For example, now = 0x18B (395 ms) with sequence 1 gives "000000000000018B00000001".
        String sessionId = String.format(Locale.US, "%016X%08X", now, sequence.incrementAndGet());
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an Android id, null is passed instead of a map.
        Map<Attributes.AttributeKey, String> ids = androidId == null ? null
                : Collections.singletonMap(Attributes.AttributeKey.ANDROID_ID, androidId);
        Runtime runtime = Runtime.getRuntime();
        File files = context.getFilesDir();

        // The file is created before encoding. If encoding throws, the partial file remains and
        // the stream is still closed.
        OutputStream out = new FileOutputStream(new File(getSessionDir(), sessionId + ".cls"));
        try {
            CodedOutputStream writer = CodedOutputStream.newInstance(out);
            // Times are in whole seconds: 1999 ms becomes 1.
            CrashEventEncoder.writeTimestampedId(writer, sessionId, TAG, now / 1000);
            // App: package, api key, version code and name, install id, delivery mechanism.
            CrashEventEncoder.writeAppInfo(writer, packageName, "", String.valueOf(info.versionCode),
                    String.valueOf(info.versionName), "", 0, null);
            CrashEventEncoder.writeOsInfo(writer, false);
            // Device: architecture, model, processors, memory, disk size, emulator, ids, state,
            // manufacturer, product.
            CrashEventEncoder.writeDeviceInfo(writer, packageName, 0, Build.MODEL,
                    runtime.availableProcessors(), runtime.maxMemory(), files.getTotalSpace(), false,
                    ids, 0, Build.MANUFACTURER, Build.PRODUCT);
            // Used memory is total heap minus free heap. Used disk is total minus usable space of
            // the files directory.
            CrashEventEncoder.writeSessionEvent(writer, now / 1000, "crash",
                    new ThrowableInfo(ex, ALL_FRAMES), thread, ex.getStackTrace(), new Thread[0],
                    Collections.<StackTraceElement[]>emptyList(), null, NO_LOG, null,
                    context.getResources().getConfiguration().orientation, packageName, null, null, 0,
                    false, runtime.totalMemory() - runtime.freeMemory(),
                    files.getTotalSpace() - files.getUsableSpace());
            // Pushes bytes buffered in CodedOutputStream into the file. Closing out alone would
            // lose them.
            writer.flush();
        } finally {
            out.close();
        }
    }
}
