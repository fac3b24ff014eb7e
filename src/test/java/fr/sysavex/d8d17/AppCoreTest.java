/*
 * Robolectric tests for the app's start and live configuration, content feeds, loading dialog and
 * tracker, run against the stub HTTP server started once for the class. setUp calls
 * ServiceInfo.flush and builds a fresh Activity for each test. Requests complete off the test
 * thread, so each test waits with TestSupport.waitFor on a field or reference that the handlers
 * set. Only then does it assert on the parsed models or on the requests the stub recorded.
 */
package fr.sysavex.d8d17;

import android.app.Activity;

import com.selnozo.library.RestClient;
import com.selnozo.library.XMLHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import fr.sysavex.d8d17.model.ConfigurationHelper;
import fr.sysavex.d8d17.model.ConfigurationPlayer;
import fr.sysavex.d8d17.model.PlayerConfig;
import fr.sysavex.d8d17.model.content.Content;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfoLive;
import stubs.StubServer;
import unnamed.TrackingHitBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    /**
     * Path of the start configuration on the stub; tests count the requests made to it and
     * temporarily reroute it.
     */
    private static final String START = "/config_applications/DEMO/prodv1/demostart_androidphone.json";

    private StubServer server;
    private Activity activity;

    /** Handler that keeps what getInfo ends in. */
    static class Info extends ServiceInfo.ServiceInfoHandler {
        /**
         * getInfo waits until either field is set, so a success and a failure both end the wait.
         */
        ServiceInfo info;
        Throwable error;

        @Override
        public void handle(ServiceInfo info) {
            this.info = info;
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            error = throwable;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(); // before App.onCreate fetches the player configuration
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears the start configuration ServiceInfo keeps, so the request count checked below
        // begins from a fresh fetch.
        ServiceInfo.flush();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Info getInfo() throws Exception {
        Info handler = new Info();
        ServiceInfo.getInfo(activity, handler);
        // Waiting on either field lets a failure end the wait too, so the test sees the error
        // instead of waiting on a result that never comes.
        TestSupport.waitFor(() -> handler.info != null || handler.error != null);
        return handler;
    }

    @Test
    public void startJsonIsFetchedParsedAndCached() throws Exception {
        ServiceInfo info = getInfo().info;

        // The stub's start JSON has two nomenclature entries and two second screens; the expected
        // values below come from it.
        assertEquals(2, info.getNomenclature().size());
        assertEquals("Evening News", info.getNomenclature().get(0).getContent().get(0).getTitle());
        assertEquals("http://static.config.example/epg/guide_", info.getAndroidPhone().getWsTVGuide());
        assertEquals("DEMOAPP", info.getPush().getPushKey());
        // the live second screen first, then the universe's, bound through setters and "icon"
        assertEquals(2, info.getSecondScreens().size());
        assertEquals("arrows", info.getLiveSecondScreen().getIconName());
        assertEquals(12, info.getSecondScreens().get(1).getId());
        assertEquals(1, server.requests(START).size());

        // A second getInfo is answered from the cache: the same object comes back at once, with no
        // wait, and the start path is still requested only once.
        Info cached = new Info();
        ServiceInfo.getInfo(activity, cached);
        assertSame(info, cached.info);
        assertEquals(1, server.requests(START).size());
    }

    @Test
    public void emptyStartJsonEndsInFailure() throws Exception {
        // Rerouting the start path to an empty array makes getInfo fail with the message below;
        // the finally block removes the route so later tests get the normal stub answer.
        server.route(START, request -> "[]");
        try {
            Info handler = getInfo();
            assertNull(handler.info);
            assertEquals("Empty start json", handler.error.getMessage());
        } finally {
            server.route(START, null);
        }
    }

    @Test
    public void appStartFetchesThePlayerConfiguration() throws Exception {
        // Nothing here triggers the fetch; the test only waits for the one made at app start.
        TestSupport.waitFor(() -> ConfigurationHelper.getInstance().getConfigurationPlayer() != null);
        ConfigurationPlayer config = ConfigurationHelper.getInstance().getConfigurationPlayer();

        assertEquals("http://stats.broadcaster.example/pixel", config.comscorePixelURL);
        assertTrue(config.freewheelActivation);
        assertEquals(3, config.freewheelErrorMax);
    }

    @Test
    public void liveConfigurationKeepsEverySettingAndTellsThatAdsShow() throws Exception {
        // Drops the live configuration kept from an earlier test, so this one is read from the
        // server.
        ServiceInfoLive.flush();
        AtomicReference<ServiceInfoLive> live = new AtomicReference<>();
        // The live configuration is reached through the start configuration's live entry; the
        // method reference stores whatever the handler receives.
        getInfo().info.getLive().getInfo(activity, live::set);
        TestSupport.waitFor(() -> live.get() != null);
        PlayerConfig config = live.get().getPlayerConfig();

        org.json.JSONObject json = config.toJSONObject();
        // Joining four fields into one string checks them in a single assertion: 0, dd/MM/yyyy,
        // false and vmap must survive the conversion to JSON.
        assertEquals("0 dd/MM/yyyy false vmap", json.getInt("karbonMinimumLength") + " " + json.getString("formatDate")
                + " " + json.getBoolean("no_pub") + " " + json.getString("adServer"));
        assertTrue(config.hasPub()); // no_pub is false
    }

    @Test
    public void replayListAndVideoDetailFeedsParse() throws Exception {
        final AtomicReference<List<Content>> replay = new AtomicReference<>();
        final AtomicReference<List<ContentMEA>> detail = new AtomicReference<>();
        // Each feed takes two steps: RestClient first resolves the URL, then the inner handler
        // fetches and parses the XML there. Both chains run at once, and the wait below needs both
        // references set.
        RestClient.getUrlForReplayVideos(activity, new RestClient.RestClientUrlHandler<String>() {
            @Override
            public void handle(String url) {
                RestClient.get(activity, url, new XMLHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, XmlPullParser parser) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
                        replay.set(Content.contentsFromXml(parser));
                    }
                });
            }

            // Failures are ignored, so a failed URL lookup leaves its reference null and the
            // wait's condition is never met.
            @Override
            public void onFailure(Throwable error, String content) {
            }
        }, "evening-news");
        RestClient.getUrlForVideoDetail(activity, "1001", new RestClient.RestClientUrlHandler<String>() {
            @Override
            public void handle(String url) {
                RestClient.get(activity, url, new XMLHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, XmlPullParser parser) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
                        // VIDEOS and VIDEO are the element names handed to the parser for this
                        // feed.
                        detail.set(ContentMEA.contentsFromXml(parser, "VIDEOS", "VIDEO"));
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
        TestSupport.waitFor(() -> replay.get() != null && detail.get() != null);

        assertEquals(2, replay.get().size());
        Content first = replay.get().get(0);
        assertEquals("1001", first.getId());
        assertEquals("http://static.config.example/media/news.m3u8", first.getVideo().getHls());
        assertTrue(first.isExclu());
        assertEquals(0, replay.get().get(1).getNbVues()); // empty count reads as 0

        ContentMEA video = detail.get().get(0);
        assertEquals("Evening News", video.getInfos().getTitrage().getTitre());
        assertEquals("http://static.config.example/media/news.mp4", video.getMedia().getVideos().getHd());
        // The expected category joins the video's levels with slashes.
        assertEquals("News/Evening News/Daily", video.getCategory(activity));
    }

    @Test
    public void aContentWithABadDateIsLeftOutAndTheNextOneRead() throws Exception {
        XmlPullParser parser = android.util.Xml.newPullParser();
        // The first CONTENU has an unreadable creation date; parsing must skip just that element
        // and still read the second one.
        parser.setInput(new java.io.StringReader("<XML><CONTENU ID=\"1\"><DATE_CREATION>soon</DATE_CREATION>"
                + "<TITRE>a</TITRE></CONTENU><CONTENU ID=\"2\"><TITRE>b</TITRE></CONTENU></XML>"));
        // nextTag moves the parser onto the XML root before contentsFromXml reads its children.
        parser.nextTag();
        List<Content> contents = Content.contentsFromXml(parser);

        assertEquals(1, contents.size());
        assertEquals("2", contents.get(0).getId());
    }

    @Test
    public void loadingDialogStaysUntilEveryShowIsHidden() {
        // Two shows need two hides: the first hideLoading leaves the dialog up, and only the
        // second dismisses it.
        App.showLoading(activity);
        App.showLoading(activity);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        App.hideLoading();
        assertTrue(dialog.isShowing());
        App.hideLoading();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void trackerSendsTheFieldsSetWithTheHit() throws Exception {
        // A field set on the tracker goes out with later hits; the leading & is dropped in the
        // query, so &cd arrives as cd.
        App.getTracker().set("&cd", "Home");
        // createEvent with a null value leaves &ev out of the map, which the last assertion
        // checks.
        App.getTracker().send(TrackingHitBuilder.createEvent("replay", "open", "news", null).build());
        TestSupport.waitFor(() -> !server.requests("/collect").isEmpty());

        Map<String, String> hit = server.requests("/collect").get(0).params();
        // tid comes from the tracker's own configuration, not from anything this test sets.
        assertEquals("UA-00000000-1", hit.get("tid"));
        assertEquals("Home", hit.get("cd"));
        assertEquals("event", hit.get("t"));
        assertEquals("open", hit.get("ea"));
        assertTrue(!hit.containsKey("ev"));
    }
}
