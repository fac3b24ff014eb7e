/*
 * Drives PlayerActivity against the stub server. The activity fetches the content's video info and
 * its ad plan, builds a queue of ads and content, plays that queue and then finishes. The stub
 * serves no ad media, so each ad fails and is skipped. The tests use the order of /media/ requests
 * to see what was played and the /track/ pings to see what was reported. A live start reads the
 * live programme first, and if that fails the player closes with a toast. With no player
 * configuration, no ad plan is requested.
 */
package fr.sysavex.d8d17.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

import fr.sysavex.d8d17.TestSupport;
import fr.sysavex.d8d17.model.ConfigurationHelper;
import fr.sysavex.d8d17.model.GetVideos;
import fr.sysavex.d8d17.model.content.Content;
import stubs.StubServer;
import unnamed.Analytics;
import unnamed.TrackerCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(); // before App.onCreate fetches the player configuration
    }

    @AfterClass
    public static void dropVideoLabels() throws Exception {
        // The measurement tracker keeps labels for the whole process: later tests start without them.
        Field labels = TrackerCore.class.getDeclaredField("properties");
        // The field is private, and the map belongs to the tracker that lives for the whole
        // process, so it is cleared in place.
        labels.setAccessible(true);
        ((Map<?, ?>) labels.get(Analytics.getTracker())).clear();
    }

    /** Starts the player as ReplayDetailActivity does, with the first item of the replay list. */
    private static ActivityController<PlayerActivity> play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "demo-device"); // as on a device
        XmlPullParser parser = Xml.newPullParser();
        // The file path is relative to the working directory; nextTag moves the parser onto the
        // root element that contentsFromXml expects.
        parser.setInput(new FileReader("stubs/data/replay/demo/evening-news"));
        parser.nextTag();
        Content content = Content.contentsFromXml(parser).get(0);
        Intent intent = new Intent(app, PlayerActivity.class).putExtra(PlayerActivity.contentExtra, content);
        // setup() takes the activity through create, start and resume, which starts the loading.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /** Lets the player run, moving the clock on (ExoPlayer's load retries wait on it). */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        // The loop is bounded at 1000 steps of 100 ms of looper time, about 100 simulated seconds.
        // The real 20 ms sleep lets network threads answer. The assert after the loop fails the
        // test if the condition never held.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static String media(StubServer server) {
        // A LinkedHashSet keeps each path once, in the order of its first request, so repeated
        // loads of one file don't change the result.
        Set<String> paths = new LinkedHashSet<>();
        for (StubServer.Request request : server.requests("/media/")) {
            paths.add(request.path);
        }
        return String.join(" ", paths);
    }

    @Test
    public void contentPlaysBetweenTheAdsOfItsPlanThenThePlayerCloses() throws Exception {
        StubServer server = TestSupport.server();
        // Waits until App's start-up has fetched the player configuration, which the ad request is
        // built from.
        TestSupport.waitFor(() -> ConfigurationHelper.getInstance().getConfigurationPlayer() != null);
        ActivityController<PlayerActivity> player = play();
        PlayerActivity activity = player.get();
        // Four items are expected: two prerolls, the content and one postroll.
        TestSupport.waitFor(() -> activity.videoQueue.size() == 4);

        assertEquals(1, server.requests("/player/videos/1001.json").size());
        Map<String, String> q = server.requests("/ads/vmap.xml").get(0).params();
        // Shows that the ad URL placeholders are filled from the content: urc, duration, id and
        // device type.
        assertEquals("news/evening-news/daily 1800 1001 Mobile", String.join(" ", q.get("urc"), q.get("dur"), q.get("id"), q.get("dev")));
        StringBuilder queue = new StringBuilder();
        for (GetVideos v : activity.videoQueue) {
            queue.append(v.ad != null ? v.ad.type : v.id).append(' ');
        }
        assertEquals("preroll preroll 1001 postroll", queue.toString().trim());
        assertEquals("http://ads.example/media/pre1_1500.mp4",
                activity.playerFragment.player.getCurrentMediaItem().localConfiguration.uri.toString());

        // The stub serves no ad media: each ad fails, is reported and skipped; the content plays.
        runUntil(activity::isFinishing);
        // Both prerolls are requested before the content and its segment, and the postroll comes
        // last, so each failed ad was skipped in queue order.
        assertEquals("/media/pre1_1500.mp4 /media/pre2.m3u8 /media/news.m3u8 /media/news0.ts /media/post1.mp4", media(server));
        // Each break sends one breakStart and one breakEnd, so two of each are expected. Only one
        // Error ping is expected: in AdsTest only the first preroll lists an Error tracking event.
        TestSupport.waitFor(() -> server.requests("/track/breakEnd").size() == 2);
        assertEquals(2, server.requests("/track/breakStart").size());
        assertEquals(1, server.requests("/track/Error").size());

        // Tearing the activity down has to shut down the scheduler that runs the controls' tick.
        player.pause().stop().destroy(); // the controls' 200 ms tick stops with the player
        assertTrue(((ScheduledExecutorService) ReflectionHelpers.getField(activity, "scheduler")).isShutdown());
    }

    @Test
    public void liveReadsTheLiveProgrammeThenPlaysTheLiveIdOfTheServiceInfo() throws Exception {
        StubServer server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // liveExtra replaces the content extra, so the activity reads the live programme instead
        // of a replay item.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra(PlayerActivity.liveExtra, 1);
        Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // The live id comes from the service info, so the request for LIVE1's video info shows
        // that the player followed that id after reading the programme.
        TestSupport.waitFor(() -> !server.requests("/player/videos/LIVE1.json").isEmpty());

        assertEquals(1, server.requests("/live/live.json").size());
    }

    @Test
    public void aLiveProgrammeThatCannotBeHadClosesThePlayerWithTheError() throws Exception {
        StubServer server = TestSupport.server();
        // A route that answers null makes the live programme request fail.
        server.route("/live/live.json", request -> null);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(PlayerActivity.liveExtra, 1);
            PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            TestSupport.waitFor(activity::isFinishing);
            assertEquals("The content could not be loaded.", ShadowToast.getTextOfLatestToast());
        } finally {
            // The route is reset even if the test fails, so later tests get the default answer
            // again.
            server.route("/live/live.json", null);
        }
    }

    @Test
    @Config(application = Application.class) // no App: the player configuration is not fetched (yet)
    public void withoutPlayerConfigurationTheContentPlaysWithoutAds() throws Exception {
        StubServer server = TestSupport.server();
        // ConfigurationHelper is a singleton and may still hold a configuration from an earlier
        // test, so it is cleared here.
        ConfigurationHelper.getInstance().setConfigurationPlayer(null);
        PlayerActivity activity = play().get();
        runUntil(activity::isFinishing);

        // Only the content and its segment are fetched, and no ad request is made.
        assertEquals("/media/news.m3u8 /media/news0.ts", media(server));
        assertTrue(server.requests("/ads/").isEmpty());
    }
}
