/*
 * Exercises parts of the app's screens, each hosted by a small test activity: the universe list
 * and calendar fragments, the rating dialog and the share action of SharingActivity. Host records
 * every callback it gets in got, in order, so tests can assert which selections and rating answers
 * came in. Sharing captures the URL that loadVideoUrl resolves. Before each test the stub server
 * is cleared, ServiceInfo is flushed and a new Host is set up. Default preferences hold the rating
 * dialog's counters and flags, and tests preset or reset those values.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.TestSupport;
import fr.sysavex.d8d17.activity.SharingActivity;
import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenPartsTest {

    /** Stands for MainActivity, the real host, until it is in the build. */
    public static class Host extends AppCompatActivity implements UniverseListFragment.OnUniverseSelectedListener,
            CalendarFragment.OnDateSelectedListener, RatingDialog.RatingCallback {
        /**
         * Holds callback results in arrival order: universe titles, dates and the rating answers.
         */
        final List<Object> got = new ArrayList<>();
        public void onUniverseSelected(Universe universe) { got.add(universe.getTitle()); }
        public void onDateSelected(Date date) { got.add(date); }
        public void onRated(int rating) { got.add("rated " + rating); }
        public void onNoThanks() { got.add("no thanks"); }
        public void onRemindLater() { got.add("later"); }
    }

    public static class Sharing extends SharingActivity {
        String url;
        @Override protected void onCreate(Bundle state) { super.onCreate(state); setContentView(new View(this)); }
        /**
         * Resolves the URL of video 1001 and keeps it, so the tests can read what sharing would
         * send.
         */
        @Override protected void shareContent() { loadVideoUrl(url -> this.url = url, "1001"); }
        /**
         * The share provider is set once the menu is built, so this reports whether the share item
         * can be used yet.
         */
        boolean menuReady() { return shareActionProvider != null; }
    }

    private StubServer server;
    private ActivityController<Host> controller;
    private Host host;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Flushing forces each test to fetch the service info from the stub again, which lets
        // routes changed in a test take effect.
        ServiceInfo.flush();
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(host);
    }

    private <T extends android.app.Fragment> T add(T fragment) {
        // commitNow adds the fragment at once, so getView() is ready when this returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void universeListShowsTheStartUniversesAndAClickReachesTheHost() throws Exception {
        ListView list = add(new UniverseListFragment()).getView().findViewById(R.id.list);
        // The stub's start universes are News and Shows, so two rows are expected.
        TestSupport.waitFor(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Shows", ((TextView) row.findViewById(R.id.drawerItemTitle)).getText().toString());
        assertTrue(host.got.isEmpty()); // phones select nothing on their own
        list.performItemClick(row, 1, 1);
        assertEquals("Shows", host.got.get(0));
        // The click must also send an analytics app view for the Replay universes screen; the hit
        // reaches the stub's /collect route.
        TestSupport.waitFor(() -> server.requests("/collect").stream()
                .anyMatch(r -> "Replay universes".equals(r.params().get("cd")) && "appview".equals(r.params().get("t"))));
    }

    @Test
    public void aUniverseRowRecycledBeforeItsThumbnailComesKeepsThePlaceholder() throws Exception {
        ListView list = add(new UniverseListFragment()).getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getCount() == 2);
        // Takes a snapshot of the requests already pending, so the wait below only looks at
        // requests made for this row.
        Set<Object> earlier = new HashSet<>(TestSupport.pending());
        View row = list.getAdapter().getView(0, null, list); // News: its thumbnail is looked up
        list.getAdapter().getView(1, row, list); // the row now shows Shows, which has none
        ImageView thumbnail = row.findViewById(R.id.universeThumbnail);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso's batches
            // Waits until no new request is left pending and the row has a drawable, so a late
            // News thumbnail would have had its chance to land.
            return earlier.containsAll(TestSupport.pending()) && thumbnail.getDrawable() != null;
        });
        assertEquals(24, thumbnail.getDrawable().getIntrinsicWidth()); // the placeholder; News' picture is 160
    }

    @Test
    @Config(qualifiers = "large")
    public void universeListOnTabletsSelectsTheFirstUniverse() throws Exception {
        ListView list = add(new UniverseListFragment()).getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> !host.got.isEmpty());
        assertEquals("News", host.got.get(0));
        // On a large screen the first row is also checked, not just reported to the host.
        assertEquals(0, list.getCheckedItemPosition());
    }

    @Test
    public void calendarReportsTodayThenThePickedDay() {
        ListView list = add(new CalendarFragment()).getView().findViewById(R.id.calendar_list_view);
        // The fragment reports today as soon as it is added, so got already holds that date before
        // any click.
        Date today = (Date) host.got.get(0);
        assertTrue(Math.abs(today.getTime() - System.currentTimeMillis()) < 60000);
        list.performItemClick(null, 5, 5);
        // Position 5 gives a date three days after the first report. The gap is divided by
        // 86400000 ms and rounded, so an hour's daylight-saving shift doesn't change the count.
        assertEquals(3, Math.round((((Date) host.got.get(1)).getTime() - today.getTime()) / 86400000.0));
        assertEquals(5, list.getCheckedItemPosition());
    }

    private RatingDialog launch() {
        // Returns null when this launch doesn't reach the showing threshold, because no fragment
        // with the tag is added then.
        RatingDialog.showRatingDialog(host, host.getSupportFragmentManager(), null, null, null, 5, "", host);
        // Runs the pending fragment transaction, so findFragmentByTag can see the dialog.
        host.getSupportFragmentManager().executePendingTransactions();
        return (RatingDialog) host.getSupportFragmentManager().findFragmentByTag("RatingDialog");
    }

    private void click(RatingDialog dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void ratingDialogShowsOnTheSixthLaunchLaterWaitsAndNoThanksStopsIt() {
        // In each round five launches show nothing and the sixth shows the dialog. Later starts
        // the count over, which is why the second round again needs six launches.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                assertNull(launch());
            }
            click(launch(), round == 0 ? R.id.rating_later : R.id.rating_no_thanks);
        }
        assertEquals(List.of("later", "no thanks"), host.got);
        // After no thanks the dialog never shows again, however many launches follow.
        for (int i = 0; i < 10; i++) {
            assertNull(launch());
        }
    }

    private Intent rate(int stars) {
        // Clearing removes the flag left by an earlier rating. Setting the count to 5 makes the
        // next launch show the dialog.
        prefs.edit().clear().putInt("pref_dialog_launch", 5).commit();
        return rate(launch(), stars);
    }

    private Intent rate(RatingDialog dialog, int stars) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the intro animation
        // The rate button stays disabled until some stars are chosen.
        assertFalse(dialog.getView().findViewById(R.id.rating_rate).isEnabled());
        ((RatingBar) dialog.getView().findViewById(R.id.rating_bar)).setRating(stars);
        assertTrue(dialog.getView().findViewById(R.id.rating_rate).isEnabled());
        click(dialog, R.id.rating_rate);
        // Rating turns the prompt off for good.
        assertFalse(prefs.getBoolean("pref_dialog_can_tell_user", true));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void ratingAboveThreeOpensTheStoreOtherwiseAFeedbackMail() {
        // Four stars opens the store page of the app, and three stars opens a feedback mail
        // instead.
        assertEquals("market://details?id=fr.sysavex.d8d17", rate(4).getDataString());
        Intent mail = rate(3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@demo.example?subject="));
        assertEquals(List.of("rated 4", "rated 3"), host.got);
    }

    @Test
    public void ratingAfterARotationOrWithNoMailAppStillEndsThePrompt() {
        prefs.edit().putInt("pref_dialog_launch", 5).commit();
        launch();
        // Recreating the activity restores the dialog under its tag, so it can still be rated
        // after a rotation.
        host = controller.recreate().get();
        RatingDialog dialog = (RatingDialog) host.getSupportFragmentManager().findFragmentByTag("RatingDialog");
        assertEquals("market://details?id=fr.sysavex.d8d17", rate(dialog, 5).getDataString());
        // With activity checks on, starting an intent that no app resolves records nothing, so
        // rate(2) returns null. The prompt still ends.
        shadowOf(host.getApplication()).checkActivities(true); // no app takes the feedback mail
        assertNull(rate(2));
    }

    @Test
    public void shareItemResolvesTheVideoUrlAndHomeGoesBack() throws Exception {
        Sharing activity = Robolectric.buildActivity(Sharing.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TestSupport.waitFor(() -> activity.menuReady());
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share));
        TestSupport.waitFor(() -> activity.url != null);
        // The URL comes from the stub's video answer for id 1001.
        assertEquals("http://static.config.example/video/1001", activity.url);
        // The home item finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShareWithoutVideoUrlShowsTheErrorAndDropsTheSpinner() throws Exception {
        Sharing activity = Robolectric.buildActivity(Sharing.class).setup().get();
        // Each pair is a route to break and what it answers. The three failures are an empty
        // VIDEOS list, a failed video request and a failed service configuration.
        String[][] failures = {{"/videos/demo/1001", "<VIDEOS></VIDEOS>"}, {"/videos/demo/1001", null},
                {"/config_applications/DEMO/prodv1/demostart_androidphone.json", null}};
        for (String[] failure : failures) {
            server.route(failure[0], request -> failure[1]);
            // Flushing after changing the route makes the next share fetch the configuration
            // again, so the broken route is actually requested.
            ServiceInfo.flush();
            try {
                activity.shareContent();
                // Waits until the share has given up and hidden its spinner.
                TestSupport.waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
            } finally {
                server.route(failure[0], null);
            }
        }
        // Each of the three failures shows one toast, and none of them sets a URL.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("The content could not be shared.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.url);
    }
}
