package fr.sysavex.d8d17;

import android.os.Looper;

import com.selnozo.library.RestClient;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import stubs.StubServer;

/** Shared test plumbing: the local stub server, and a bounded wait that idles the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer server() throws IOException {
        StubServer server = StubServer.start();
        server.clear();
        return server;
    }

    /** The handlers of the requests RestClient has under way (one a test left unanswered stays). */
    public static Set<?> pending() {
        return ReflectionHelpers.getStaticField(RestClient.class, "pending");
    }

    /** Idles the main looper until the condition holds, failing after twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
