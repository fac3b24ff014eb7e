/*
 * Tests, under Robolectric, that a kit started through SdkInitializer records a crash from an
 * uncaught thread exception as a session report file, and still passes the exception on to the
 * default handler in place before it. Before each test a capturing default handler is set and only
 * then is the kit initialized, so exceptions handed on land in handedOn; after each test the
 * earlier handler is restored. The field helper walks protobuf wire data so tests can check nested
 * report fields.
 */
package unnamed;

import android.app.Application;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App comes into the build with the app core
public class SdkKitTest {

    private final List<Throwable> handedOn = new ArrayList<>();
    private final SdkKit kit = new SdkKit();
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void startKitAsAppDoes() {
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Records each exception instead of letting the default handling run, so tests can assert
        // what the kit handed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        SdkInitializer.initialize(RuntimeEnvironment.getApplication(), kit);
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message, new RuntimeException("cause"));
        });
        thread.start();
        // Joining makes sure the uncaught handlers have finished before any assertion reads the
        // report or handedOn.
        thread.join();
    }

    /** The first length-delimited field with this number, reading every field before it. */
    private static ByteString field(ByteString message, int number) throws Exception {
        CodedInputStream in = message.newCodedInput();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            // The tag packs the field number with wire type 2 (length-delimited); for field 10
            // that is 10 << 3 | 2 = 82.
            if (tag == (number << 3 | 2)) {
                return in.readBytes();
            }
            // Fields of any other number or wire type are skipped, so only earlier fields are
            // read.
            in.skipField(tag);
        }
        throw new AssertionError("no field " + number);
    }

    @Test
    public void crashIsRecordedAsSessionAndHandedOn() throws Exception {
        crash("boom");

        assertEquals("boom", handedOn.get(0).getMessage());
        List<ReportFile> reports = kit.getReports();
        assertEquals(1, reports.size());
        ByteString session = ByteString.copyFrom(Files.readAllBytes(reports.get(0).getFile().toPath()));
        // event 10 > header 3 > execution 1 > exception 2: class 1, message 3, cause 6
        ByteString exception = field(field(field(field(session, 10), 3), 1), 2);
        assertEquals("java.lang.IllegalStateException", field(exception, 1).toStringUtf8());
        assertEquals("boom", field(exception, 3).toStringUtf8());
        assertEquals("cause", field(field(exception, 6), 3).toStringUtf8());
        // Fails with AssertionError unless a length-delimited field 9 is present.
        field(session, 9); // the device message is read through
    }

    @Test
    public void keptSessionsStayCappedOldestGoingFirst() throws Exception {
        crash("first");
        String first = kit.getReports().get(0).getIdentifier();
        // One crash plus MAX_SESSIONS more records MAX_SESSIONS + 1, one over the cap.
        for (int i = 0; i < SdkKit.MAX_SESSIONS; i++) {
            crash("crash " + i);
        }

        List<ReportFile> reports = kit.getReports();
        assertEquals(SdkKit.MAX_SESSIONS, reports.size());
        assertNotEquals(first, reports.get(0).getIdentifier());
    }

    @Test
    public void failedRecordStillHandsOn() throws Exception {
        // a file where the sessions directory goes
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sessions").createNewFile());

        crash("unrecorded");

        // Even when no report can be written, the exception must still reach the earlier handler.
        assertEquals("unrecorded", handedOn.get(0).getMessage());
    }
}
