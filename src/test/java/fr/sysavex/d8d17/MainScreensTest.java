/*
 * Runs the splash screen, the main activity's drawer and sections, push notifications and the
 * live, TV guide and replay screens against the StubServer, including timing cases where the start
 * JSON comes late or after a screen is left. setUp fetches the server handle, resets ServiceInfo,
 * installs GcmService into the app and grants the GCM send permission; tearDown clears the two
 * routes tests override. serveLate delays a served file with text replaced, shown returns the
 * fragment in the main container after running the main looper, and page reads the URL its WebView
 * last loaded. pushed sends a push through GcmService and returns the intent its notification
 * would open.
 */
package fr.sysavex.d8d17;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.activity.MainActivity;
import fr.sysavex.d8d17.activity.SplashActivity;
import fr.sysavex.d8d17.model.Diffusion;
import fr.sysavex.d8d17.model.UniverseContent;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import stubs.GcmService;
import stubs.StubServer;
import unnamed.DrawerFragment;
import unnamed.HighlightsFragment;
import unnamed.LiveProgramFragment;
import unnamed.PushRegistrar;
import unnamed.TvGuideFragment;
import unnamed.UniverseListFragment;
import unnamed.WebContentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Base of the second-screen pages; tests expect live.html and news.html under it.
     */
    private static final String PAGES = "http://static.config.example/second/";
    /**
     * Path of the start JSON that the splash and main screens load; several tests serve it late or
     * altered.
     */
    private static final String START = "/config_applications/DEMO/prodv1/demostart_androidphone.json";

    private StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        ServiceInfo.flush();
        app = RuntimeEnvironment.getApplication();
        // Installed before any screen starts, so both the push registration and the push tests go
        // through it.
        GcmService.install(app);
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND"); // GCM's, for the app's receiver
    }

    @After
    public void tearDown() {
        // Clears the routes a test may leave behind if it fails before its own finally block,
        // since serveLate has no cleanup of its own.
        server.route(START, null);
        server.route("/replay/demo/evening-news", null);
    }

    /** Answers the feed at path half a second late, each pair of texts replaced in it; only the first time if once. */
    private void serveLate(String path, boolean once, String... replaced) throws Exception {
        // Applies each (old, new) pair in turn; an odd number of texts would throw on replaced[i +
        // 1].
        String feed = feed(path);
        for (int i = 0; i < replaced.length; i += 2) {
            feed = feed.replace(replaced[i], replaced[i + 1]);
        }
        String answer = feed;
        // Marks the first request, so that with once set the later requests get null and fail.
        AtomicBoolean first = new AtomicBoolean(true);
        server.route(path, request -> {
            // getAndSet runs on every request, so first becomes false on the first one either way;
            // with once false every request is answered.
            if (!first.getAndSet(false) && once) {
                return null;
            }
            try {
                // Half a second of delay on the server thread gives the test time to act before
                // the answer arrives.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return answer;
        });
    }

    private static Fragment shown(MainActivity main) {
        // Runs pending main-looper work, such as fragment transactions, before looking in the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String page(MainActivity main) {
        // Valid only when the shown fragment is a WebContentFragment whose root view is the
        // WebView; otherwise a cast throws.
        return shadowOf((WebView) ((WebContentFragment) shown(main)).getView()).getLastLoadedUrl();
    }

    @Test
    public void splashPassesTheChecksSetsUpPushWithTheServerKeyAndOpensMain() throws Exception {
        // Clears PushRegistrar's static instance so registration starts afresh instead of reusing
        // one left by an earlier test.
        ReflectionHelpers.setStaticField(PushRegistrar.class, "instance", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> {
            // Each pass delivers pending GCM messages again, until the registration POST to
            // /subscribers shows up.
            GcmService.deliver(app);
            return !server.requests("/subscribers").isEmpty();
        });
        // Only the start of the body is compared: the app id and the gcm protocol; the fields
        // after them are not checked.
        assertTrue(server.requests("/subscribers").get(0).body.startsWith("{\"appid\":\"DEMOAPP\",\"proto\":\"gcm\""));
        // A second of main-looper time lets delayed posts run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedOnceTheDismissedOneIsInstalledAndDownloadWithoutUrlCloses() throws Exception {
        // Records 1.0 as the last dismissed update.
        app.getSharedPreferences("D8D17PrefsFile", 0).edit().putString("lastUpdateDismissed", "1.0").commit();
        // Serves version 1.1 and removes the update URL entry, so the offer is for a version newer
        // than the dismissed one and download has no URL to open.
        serveLate(START, false, "\"currentAppVersion\": \"1.0\"", "\"currentAppVersion\": \"1.1\"",
                "\"urlUpdate\": \"http://static.config.example/update.html\", ", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available.", shadowOf(offer).getMessage().toString());

        // With no update URL, tapping download only finishes the splash.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeTheStartJsonComesOpensNothing() throws Exception {
        // The start JSON comes half a second late, after the splash has been left.
        serveLate(START, false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back and a full teardown both happen before the answer arrives.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Waits until the late answer has been stored in ServiceInfo's static field, proving it
        // came.
        TestSupport.waitFor(() -> ReflectionHelpers.getStaticField(ServiceInfo.class, "sharedServiceInfo") != null);
        // Two seconds of looper time let any follow-up work run; none may start main or show a
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerRowsOpenTheirSectionsAndSecondScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main opens on highlights before its drawer has loaded.
        assertTrue(shown(main) instanceof HighlightsFragment);
        ListView drawer = main.findViewById(R.id.list);
        // Six drawer rows once the start JSON is loaded.
        TestSupport.waitFor(() -> drawer.getCount() == 6);
        Class<?>[] sections = {LiveProgramFragment.class, UniverseListFragment.class, TvGuideFragment.class,
                WebContentFragment.class, WebContentFragment.class, HighlightsFragment.class};
        for (int i = 0; i < 6; i++) {
            // Rows are clicked 1 to 5 and then 0: at i = 5, (5 + 1) % 6 = 0 returns to highlights,
            // so sections[i] is the section of row i + 1.
            int row = (i + 1) % 6;
            drawer.performItemClick(null, row, row);
            assertEquals(sections[i], shown(main).getClass());
            // Rows 4 and 5 are both web sections; their URLs and row 5's title tell them apart.
            if (row == 4) {
                assertEquals(PAGES + "live.html", page(main));
            } else if (row == 5) {
                assertEquals("News Live Chat", main.getTitle());
                assertEquals(PAGES + "news.html", page(main));
            }
        }
    }

    /** The stub server's file at path. */
    private static String feed(String path) throws Exception {
        // Resolved against the working directory, so the tests must run where stubs/data is found.
        return new String(Files.readAllBytes(Paths.get("stubs/data" + path)), StandardCharsets.UTF_8);
    }

    @Test
    public void drawerRowsAfterADroppedFeedbackRowOpenTheirOwnSecondScreens() throws Exception {
        // Renaming the Live Quiz entry to end in Feedback makes the drawer drop that row, leaving
        // five.
        String config = feed(START).replace("\"Live Quiz\"", "\"Live Quiz Feedback\"");
        server.route(START, request -> config);
        try {
            AppCoreTest.Info info = new AppCoreTest.Info();
            ServiceInfo.getInfo(Robolectric.buildActivity(Activity.class).setup().get(), info);
            TestSupport.waitFor(() -> info.info != null); // so the drawer has the second screens at once
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView drawer = main.findViewById(R.id.list);
            // One row fewer than the six of the unchanged feed.
            assertEquals(5, drawer.getCount());
            // Row 4 is now the News second screen, row 5 before, and must open news.html rather
            // than the dropped row's page.
            drawer.performItemClick(null, 4, 4);
            assertEquals(PAGES + "news.html", page(main));
        } finally {
            server.route(START, null);
        }
    }

    /** The intent the notification of a push with these data opens. */
    private Intent pushed(String key, String value) throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Demo TV");
        data.putString(key, value);
        // Notifications are cleared first so the wait below sees only the notification with id 1
        // this push raises.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        // send queues the push data and deliver hands it to the app's receiver.
        GcmService.send(app, data);
        GcmService.deliver(app);
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        // The intent saved in the notification's PendingIntent is what tapping it would start.
        return shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
    }

    @Test
    public void aPushOpensItsSectionWhetherMainRunsOrNot() throws Exception {
        // Cold start: main is built with the push intent for second screen 12, which opens
        // news.html.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, pushed("secondScreen_id", "12")).setup().get();
        TestSupport.waitFor(() -> shown(main) instanceof WebContentFragment);
        assertEquals(PAGES + "news.html", page(main));

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // Warm start: the live push reaches a running main through newIntent.
        running.newIntent(pushed("live", "1"));
        Fragment live = shown(running.get());
        assertTrue(live instanceof LiveProgramFragment);
        // The live fragment is told through its arguments that it was opened from a push.
        assertTrue(live.getArguments().getBoolean(MainActivity.EXTRA_KEY_COMES_FROM_PUSH));
    }

    @Test
    public void aSecondScreenFoundWhileMainIsStoppedShowsAndARecreatedMainKeepsItsDrawerAndSection() throws Exception {
        // The late start JSON lets the test stop main before the second screen is known.
        serveLate(START, false);
        // Asks for the free calendar section with value 12, which the start JSON resolves to the
        // news second screen.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_KEY_SECTION_INDEX, MainActivity.SECTION_FREE_CALENDAR)
                .putExtra(MainActivity.EXTRA_KEY_SECTION_VALUE, "12");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // State is saved and main stopped before the answer comes, so the section change happens
        // while main is stopped.
        main.pause().saveInstanceState(new Bundle()).stop();
        TestSupport.waitFor(() -> shown(main.get()) instanceof WebContentFragment);
        main.start().resume();
        assertEquals(PAGES + "news.html", page(main.get()));

        // From here the start JSON is answered at once.
        server.route(START, null);
        main.get().showSection(MainActivity.SECTION_LIVE, null, null);
        shown(main.get());
        TestSupport.waitFor(() -> "Evening News".contentEquals(((TextView) main.get().findViewById(R.id.program_name)).getText()));
        // recreate destroys main and builds it again from saved state; the live section must come
        // back and load its programme again.
        main.recreate();
        assertTrue(shown(main.get()) instanceof LiveProgramFragment);
        TestSupport.waitFor(() -> "Evening News".contentEquals(((TextView) main.get().findViewById(R.id.program_name)).getText()));
        // Exactly one DrawerFragment: recreating must not add a second beside the restored one.
        assertEquals(1, main.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof DrawerFragment).count());
    }

    @Test
    public void liveShowsTheProgrammeOnAirAndOpensItsSecondScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSection(MainActivity.SECTION_LIVE, null, null);
        shown(main);
        TextView title = main.findViewById(R.id.program_name);
        // The programme text comes from the loaded feed, so it is awaited.
        TestSupport.waitFor(() -> "Evening News".contentEquals(title.getText()));
        assertEquals("News", ((TextView) main.findViewById(R.id.section_name)).getText().toString());
        assertEquals("The day's news, weather and sport.", ((TextView) main.findViewById(R.id.program_synopsis)).getText().toString());

        TextView link = main.findViewById(R.id.second_screen_live);
        // The link names the programme's second screen; clicking it opens live.html in main's
        // container.
        assertEquals("Live Quiz", link.getText().toString());
        link.performClick();
        assertEquals(PAGES + "live.html", page(main));
    }

    @Test
    public void liveLeftBeforeItsAnswersComeDropsThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.showSection(MainActivity.SECTION_LIVE, null, null);
        LiveProgramFragment live = (LiveProgramFragment) shown(main);
        TextView title = main.findViewById(R.id.program_name);
        TestSupport.waitFor(() -> "Evening News".contentEquals(title.getText()));
        CompletableFuture<String> answer = new CompletableFuture<>();
        // Each start JSON request now blocks on the future, holding the next service-info answer
        // back.
        server.route(START, request -> answer.join());
        // Snapshot of TestSupport's pending work before this test's own requests, used below to
        // tell when those have all finished.
        Set<Object> earlier = new HashSet<>(TestSupport.pending());
        try {
            controller.pause().resume(); // the service info is asked again on resume
            // Share is asked while the answer is held, then the live section is left.
            live.onOptionsItemSelected(new RoboMenuItem(R.id.share));
            main.showSection(MainActivity.SECTION_REPLAY, null, null);
            shown(main);
            // The answer is released only after live was left; nothing may be started from that
            // share.
            answer.complete(feed(START));
            TestSupport.waitFor(() -> earlier.containsAll(TestSupport.pending()));
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Completing again does nothing if already done, and frees the blocked server thread
            // if the test failed earlier.
            answer.complete(null);
            server.route(START, null);
        }
    }

    @Test
    public void tvGuideShowsTheDayAndItsAiringProgrammeOpensLive() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSection(MainActivity.SECTION_GUIDE_TV, "TV guide", null);
        shown(main);
        ListView list = main.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getCount() == 6);
        // The guide request path ends with today's date in yyyyMMdd form.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals("/epg/guide_" + today, server.requests("/epg/").get(0).path);

        Date now = new Date();
        int airing = 0;
        // Finds the first programme whose end lies after now, the one airing; this assumes one of
        // the six is still airing.
        while (!((Diffusion) list.getItemAtPosition(airing)).getEndDate().after(now)) {
            airing++;
        }
        View row = list.getAdapter().getView(airing, null, list);
        // The airing row shows the live icon, and clicking it switches to the live section.
        assertEquals(View.VISIBLE, row.findViewById(R.id.liveIcon).getVisibility());
        list.performItemClick(row, airing, airing);
        assertTrue(shown(main) instanceof LiveProgramFragment);
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletTheFirstUniverseProgrammesShowBesideTheUniverses() throws Exception {
        // Work already pending before this test, so the waits below only track new requests.
        Set<Object> stale = new HashSet<>(TestSupport.pending());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSection(MainActivity.SECTION_REPLAY, null, null);
        TestSupport.waitFor(() -> {
            ListView programmes = main.findViewById(R.id.replay_emission_list);
            return programmes != null && programmes.getCount() == 2;
        });
        ListView programmes = main.findViewById(R.id.replay_emission_list);
        assertEquals("Evening News", ((UniverseContent) programmes.getItemAtPosition(0)).getTitle());

        // A row rebound to the next programme (which has no feed) before its thumbnail feed comes keeps the mask
        TestSupport.waitFor(() -> stale.containsAll(TestSupport.pending()));
        // Only the next request for this feed is answered, half a second late, with its thumbnail
        // URL ending in ?late; later requests fail.
        serveLate("/replay/demo/evening-news", true, "news.png", "news.png?late");
        List<String> loads = new CopyOnWriteArrayList<>();
        // Replaces Picasso's singleton with one that records every requested URI.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", new Picasso.Builder(app).requestTransformer(request -> {
            loads.add(String.valueOf(request.uri));
            return request;
        }).build());
        Set<Object> before = new HashSet<>(TestSupport.pending());
        // A row built for programme 0 starts its feed request and is rebound at once to programme
        // 1, whose feed has no answer.
        View row = programmes.getAdapter().getView(0, null, programmes);
        programmes.getAdapter().getView(1, row, programmes);
        TestSupport.waitFor(() -> before.containsAll(TestSupport.pending()));
        // No ?late thumbnail may be loaded after the row moved on to the next programme.
        assertTrue(loads.stream().noneMatch(uri -> uri.endsWith("?late")));
    }
}
