/*
 * Robolectric tests that drive the app's analytics paths against the stub HTTP server and check
 * the query parameters each hit carries. The server is started once for the class. Hits are sent
 * asynchronously, so every test waits until the stub has recorded the expected requests before
 * reading their parameters.
 */
package fr.sysavex.d8d17;

import android.app.Application;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import fr.sysavex.d8d17.model.ConfigurationHelper;
import fr.sysavex.d8d17.model.ConfigurationPlayer;
import stubs.StubServer;
import unnamed.AnalyticsTracker;
import unnamed.EventReporter;
import unnamed.PageTracking;
import unnamed.ReportedEvent;
import unnamed.TrackerSettings;
import unnamed.TrackingUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void videoViewIsAPixelHitWithTheLabels() throws Exception {
        // The player configuration loads in the background at app start; its pixel URL and cp_
        // labels feed the video hit.
        TestSupport.waitFor(() -> ConfigurationHelper.getInstance().getConfigurationPlayer() != null);
        ConfigurationPlayer config = ConfigurationHelper.getInstance().getConfigurationPlayer();
        // The pixel URL is reported first because, per TrackingConfig, video hits are sent only
        // once it has been reported.
        TrackingUtils.trackScreen(app, config.comscorePixelURL);
        TrackingUtils.trackVideo(false, "Été midi", "visualisation", config.cp_player, config.cp_site, null,
                "news", "magazine", "daily", "1001");
        TestSupport.waitFor(() -> !server.requests("/pixel").isEmpty());

        Map<String, String> hit = server.requests("/pixel").get(0).params();
        // The title's accent and space come back as a plain letter and an underscore, both in the
        // page name and in cp_nomvideo.
        assertEquals("demo-android.vod.visualisation.news.magazine.daily.Ete_midi", hit.get("pageName"));
        assertEquals("vod", hit.get("cp_type"));
        assertEquals("demotv", hit.get("cp_site"));
        assertEquals("Ete_midi", hit.get("cp_nomvideo"));
        assertEquals("1001", hit.get("cp_idvideo"));
        // ns_ap_ev is the hit type in lower case, added as TrackerCore.sendHit does.
        assertEquals("view", hit.get("ns_ap_ev"));
        assertFalse(hit.containsKey("cp_entite")); // a null label is left out
    }

    @Test
    public void pageHitCarriesTheCumulativeNamesAndANullNameSendsNothing() throws Exception {
        // The settings give the host and prefix that page hits are sent to; the stub answers them
        // under the path below.
        TrackerSettings settings = AnalyticsTracker.getSettings(app); // as SplashActivity does
        settings.setPrefix(App.getAnalyticsPrefix(app));
        settings.domain = "stats.broadcaster.example/";
        String path = "/cplusdemomobileprod";

        // The second call has a null first level, and the test waits for exactly two requests, so
        // that call is the one expected to send nothing.
        PageTracking.trackPage(app, "Replay", "News", "Daily", null);
        PageTracking.trackPage(app, null, "News", null, null);
        PageTracking.trackPage(app, "Home", null, null, null);
        TestSupport.waitFor(() -> server.requests(path).size() == 2);

        List<StubServer.Request> hits = server.requests(path); // sent in parallel: either order
        // Telling the two hits apart by how their page names end keeps the assertions independent
        // of arrival order.
        boolean homeFirst = hits.get(0).params().get("pageName").endsWith("Home");
        Map<String, String> hit = hits.get(homeFirst ? 1 : 0).params();
        // c4 holds the site name, and c5 to c7 build the path one level at a time, each adding " -
        // " and the next name; pageName repeats the deepest level.
        assertEquals("Demo TV", hit.get("c4"));
        assertEquals("Demo TV AndroidPhone - Replay", hit.get("c5"));
        assertEquals("Demo TV AndroidPhone - Replay - News", hit.get("c6"));
        assertEquals("Demo TV AndroidPhone - Replay - News - Daily", hit.get("c7"));
        assertEquals(hit.get("c7"), hit.get("pageName"));
        assertFalse(hit.containsKey("c8"));
        Map<String, String> next = hits.get(homeFirst ? 0 : 1).params();
        assertEquals("Demo TV AndroidPhone - Home", next.get("pageName"));
        assertFalse(next.containsKey("c6")); // deeper levels of the previous page are not sent again
    }

    @Test
    public void customEventIsSentWithItsAttribute() throws Exception {
        // The custom event goes to the stub's /events path, with its name as the event parameter
        // and each attribute as a parameter of its own.
        EventReporter.getInstance().report(new ReportedEvent("Rating").putAttribute("Note", "4"));
        TestSupport.waitFor(() -> !server.requests("/events").isEmpty());

        Map<String, String> hit = server.requests("/events").get(0).params();
        assertEquals("Rating", hit.get("event"));
        assertEquals("4", hit.get("Note"));
    }
}
