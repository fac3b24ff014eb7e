/*
 * Tests ad loading and reporting against the stub server. AdLoadTask fills the placeholders of a
 * VMAP URL, fetches the plan, follows VAST wrappers and hands a list of AdGroup breaks, or null on
 * error, to its callback. AdTracker sends the tracking pings of breaks and creatives, with
 * progress pings gated by flags kept on each creative. NetworkClient's sync and async sends are
 * checked for payload, HTTP method and gzip handling. VastParser.parseVmap is also checked
 * directly on an inline plan.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import fr.sysavex.d8d17.TestSupport;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App comes into the build with the app core
public class AdsTest {

    /** ConfigurationPlayer.freewheelServerURL as the player configuration names it. */
    static final String VMAP = "http://ads.example/ads/vmap.xml?urc={URC}&dur={vdur}&id={contentID}"
            + "&dev={deviceType}&st={userStatus}&r={pvrn}&r2={vprn}&gaid={gaid}&udid={udid}";

    /**
     * The Robolectric application serves as the context for settings, network calls and parsing.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Loads an ad plan as PlayerActivity does and returns what the callback got. */
    private ArrayList<AdGroup> load(String serverURL) throws Exception {
        // The device id is set before loading because the udid placeholder is filled at request
        // time.
        Settings.Secure.putString(context.getContentResolver(), "android_id", "demo-device");
        List<ArrayList<AdGroup>> result = new ArrayList<>();
        // The task is stored in AdTracker.loadTask and runs on the serial executor. Its callback
        // adds the result to the list, so an error result arrives as a null element.
        AdTracker.loadTask = new AdLoadTask(serverURL, "news/politics", 400, false, false, "v42", "Mobile", context, 5000, result::add).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // The wait is on the list not being empty rather than on a non-null value, so a null
        // callback result still ends the wait.
        TestSupport.waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    private static String events(AdCreative creative) {
        // Joins the event names in list order, which lets the tests check both which events there
        // are and their order.
        StringBuilder names = new StringBuilder();
        for (TrackingEvent event : creative.events) {
            names.append(event.event).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void adPlanHasBothBreaksWithTheirCreativesAndTheWrapperFollowed() throws Exception {
        StubServer server = TestSupport.server();
        ArrayList<AdGroup> groups = load(VMAP);

        Map<String, String> q = server.requests("/ads/vmap.xml").get(0).params();
        // The userStatus placeholder becomes non_logged, and each other checked placeholder
        // carries the argument given to AdLoadTask.
        assertEquals("news/politics 400 v42 Mobile non_logged",
                String.join(" ", q.get("urc"), q.get("dur"), q.get("id"), q.get("dev"), q.get("st")));
        assertEquals(2, groups.size());
        AdGroup pre = groups.get(0);
        AdGroup post = groups.get(1);
        assertEquals("preroll", pre.label);
        assertEquals("postroll", post.label);
        assertEquals("breakStart", pre.events.get(0).event);
        // events.get(1) is the postroll's breakEnd, and its URL carries the break name.
        assertEquals("http://ads.example/track/breakEnd?break=post", post.events.get(1).url);

        assertEquals(2, pre.creatives.size());
        AdCreative first = pre.creatives.get(0);
        assertEquals("preroll", first.type);
        assertEquals(20, first.duration);
        assertEquals("http://ads.example/media/pre1_1500.mp4", first.mediaUrl); // bitrate nearest 1200
        assertEquals("http://advertiser.example/pre1", first.clickUrl);
        // The first preroll is an inline ad, and its events come in the order its XML lists them,
        // with Impression and Error included.
        assertEquals("start firstQuartile midpoint thirdQuartile complete pause resume close Impression Error", events(first));

        AdCreative wrapped = pre.creatives.get(1);
        assertEquals(15, wrapped.duration);
        assertEquals("http://ads.example/media/pre2.m3u8", wrapped.mediaUrl);
        assertEquals("http://advertiser.example/pre2", wrapped.clickUrl);
        // The wrapped creative keeps its own events, and the wrapper's Impression, firstQuartile
        // and complete are added to them, so each of these pings is sent twice.
        assertEquals("Impression start firstQuartile midpoint thirdQuartile complete Impression firstQuartile complete", events(wrapped));
        // The first event's URL carries via=wrapper, which shows that the wrapper's pings are
        // really in the list.
        assertEquals("http://ads.example/track/Impression?ad=pre2&via=wrapper", wrapped.events.get(0).url);

        assertEquals(1, post.creatives.size());
        assertEquals("postroll", post.creatives.get(0).type);
        assertEquals("http://ads.example/media/post1.mp4", post.creatives.get(0).mediaUrl);
    }

    @Test
    public void pingsReachTheStubTheImpressionOnceThenEachQuartile() throws Exception {
        StubServer server = TestSupport.server();
        AdGroup pre = load(VMAP).get(0);
        AdCreative ad = pre.creatives.get(1); // 15 s, with the wrapper's pings
        // Clears the requests made while loading, so only the pings below are counted.
        server.clear();

        AdTracker.dispatchEvent(context, pre.events.get(0));
        // PlayerActivity passes -1 on every tick; the creative's flags keep each ping to one.
        for (long ms : new long[] {0, 1000, 4000, 4500, 7500, 11300, 14000}) {
            // For a 15 s creative the quartiles fall at 3750, 7500 and 11250 ms. So 4000 ms passes
            // the first, 7500 reaches the midpoint and 11300 passes the third. The repeated ticks
            // at 4500 and 14000 send nothing new.
            AdTracker.trackProgress(context, ad, ms, -1);
        }
        AdTracker.dispatchEvents(context, ad, "complete");
        // Nine pings are expected: breakStart, two Impression, two firstQuartile, one midpoint,
        // one thirdQuartile and two complete.
        TestSupport.waitFor(() -> server.requests("/track/").size() >= 9);
        // The extra pause lets any pings beyond the nine arrive, so a duplicate would show in the
        // list.
        Thread.sleep(300);

        List<String> sent = new ArrayList<>();
        for (StubServer.Request request : server.requests("/track/")) {
            sent.add(request.path + "?" + request.query);
        }
        // The pings are sent asynchronously and their arrival order varies, so they are sorted
        // before comparing.
        sent.sort(null);
        assertEquals(Arrays.asList("/track/Impression?ad=pre2", "/track/Impression?ad=pre2&via=wrapper",
                "/track/breakStart?break=pre", "/track/complete?ad=pre2", "/track/complete?ad=pre2&via=wrapper",
                "/track/firstQuartile?ad=pre2", "/track/firstQuartile?ad=pre2&via=wrapper",
                "/track/midpoint?ad=pre2", "/track/thirdQuartile?ad=pre2"), sent);
    }

    @Test
    public void anAdServerErrorGivesTheCallbackNullAndIsCounted() throws Exception {
        TestSupport.server();
        // errorCount is static and shared with other tests, so the check is on the change rather
        // than on a fixed value.
        int errors = AdTracker.errorCount;
        assertNull(load("http://ads.example/ads/none.xml?urc={URC}"));
        assertEquals(errors + 1, AdTracker.errorCount);
    }

    @Test
    public void aRequestHandsItsBodyToTheListenerWhenItCompletes() throws Exception {
        TestSupport.server();
        AtomicReference<String> body = new AtomicReference<>();
        // Reaches the listener with the response body once the request completes, here the wrapped
        // creative's VAST file.
        new NetworkClient().sendAsync(context, false, "http://ads.example/ads/vast/pre2.xml", null, null, 1, body::set);
        TestSupport.waitFor(() -> body.get() != null);
        assertTrue(body.get().contains("<VAST version=\"3.0\">"));
    }

    @Test
    public void anInLineWithOneTrackingAndADurationInMillisecondsIsKept() throws Exception {
        // The duration has milliseconds: 00:00:15.500 is expected to give 15 whole seconds. There
        // is a single tracking event and a single media file.
        String xml = "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\"><vmap:AdBreak timeOffset=\"start\">"
                + "<vmap:AdSource><vmap:VASTAdData><VAST><Ad><InLine><Creatives><Creative><Linear>"
                + "<Duration>00:00:15.500</Duration>"
                + "<TrackingEvents><Tracking event=\"start\">http://ads.example/track/start</Tracking></TrackingEvents>"
                + "<MediaFiles><MediaFile bitrate=\"800\">http://ads.example/media/one.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource>"
                + "</vmap:AdBreak></vmap:VMAP>";
        VastParser parser = new VastParser();
        // Parses the plan directly, without a network fetch for the VMAP itself, and fills
        // parser.adBreaks.
        VastParser.parseVmap(context, 5000, parser, new AdParser.AdParserBuilder(xml).build().ads);
        AdCreative creative = parser.adBreaks.get(0).creatives.get(0);
        assertEquals(15, creative.duration);
        assertEquals("start", events(creative));
    }

    @Test
    public void requestsCarryTheirPayloadAndMethod() throws Exception {
        StubServer server = TestSupport.server();
        new NetworkClient().sendAsync(context, false, "http://ads.example/track/async", "a=1".getBytes(), null, 3, null);
        new NetworkClient().sendSync(context, false, "http://ads.example/track/sync", "b=2".getBytes(), null, 2);
        TestSupport.waitFor(() -> server.requests("/track/").size() >= 2);
        StubServer.Request async = server.requests("/track/async").get(0);
        StubServer.Request sync = server.requests("/track/sync").get(0);
        // The async send with payload a=1 is expected to arrive as a POST and the sync send with
        // b=2 as a PUT, each with its body unchanged.
        assertEquals("POST a=1 PUT b=2", String.join(" ", async.method, async.body, sync.method, sync.body));
    }

    @Test
    public void aGzippedErrorBodyReachesTheCallerUnzipped() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer gzipServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gzipServer.createContext("/", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write("no ad here".getBytes());
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // Sends the gzipped body with a 404 status, so the unzipping has to happen on the
            // error path.
            exchange.sendResponseHeaders(404, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        gzipServer.start();
        try {
            AtomicReference<String> body = new AtomicReference<>();
            String url = "http://ads.example:" + gzipServer.getAddress().getPort() + "/ads/none.xml";
            new NetworkClient().sendAsync(context, false, url, null, null, 1, body::set);
            TestSupport.waitFor(() -> body.get() != null);
            assertEquals("no ad here", body.get());
            // The sync send must also return the unzipped text, not the compressed bytes.
            assertEquals("no ad here", new String(new NetworkClient().sendSync(context, false, url, null, null, 1)));
        } finally {
            // The server is stopped even when an assertion fails, which frees its port.
            gzipServer.stop(0);
        }
    }
}
