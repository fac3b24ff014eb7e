/*
 * Drives the highlights pager and list, the replay-shows list and three detail screens under
 * Robolectric against the StubServer, checking what each shows and which activity a tap starts.
 * The server is started once for the class, and each test gets its handle from
 * TestSupport.server() after ServiceInfo.flush() has run. Fragments are hosted in a bare Activity
 * through host(), and asynchronous loads are awaited with TestSupport.waitFor. started() then
 * reads the intent a click produced. Tests that override a route put it back in a finally block so
 * later tests get the default answer.
 */
package fr.sysavex.d8d17;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowProgressDialog;

import java.time.Duration;

import fr.sysavex.d8d17.activity.PlayerActivity;
import fr.sysavex.d8d17.activity.ReplayDetailActivity;
import fr.sysavex.d8d17.activity.TVGuideReplayActivity;
import fr.sysavex.d8d17.activity.TopNewsDetailActivity;
import fr.sysavex.d8d17.fragment.ReplayEmissionShowsFragment;
import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.content.Content;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import fr.sysavex.d8d17.view.TopNews2ColsRow;
import fr.sysavex.d8d17.view.TopNewsCell;
import stubs.StubServer;
import unnamed.HighlightsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The highlights, replay-shows and detail screens, fed by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Handle on the shared server, used to override routes; fetched again in setUp before every
     * test.
     */
    private StubServer server;
    /**
     * The activity whose started intents started() inspects; tests reassign it when they move on
     * to a detail screen, so later clicks are read from that screen.
     */
    private Activity host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; setUp only fetches the handle through TestSupport.server().
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Called before each test so no test begins with ServiceInfo as an earlier test left it.
        ServiceInfo.flush();
    }

    private void host(Intent intent, android.app.Fragment fragment) {
        // setup() takes the activity through create, start and resume before the fragment is
        // added, and the given intent becomes the host's intent, carrying any extras a test
        // supplies, as hostReplayShows does with content and universe.
        host = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // commitNow adds the fragment synchronously, so its views exist as soon as host() returns
        // and findViewById on the host can find them.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static String text(View root, int id) {
        // The view with this id must be a TextView, or the cast throws ClassCastException; a
        // missing id gives a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent started(Class<?> screen) throws Exception {
        // A click may start its activity only after asynchronous work, so this waits until the
        // shadow records a started intent; peek leaves that intent queued for the next line.
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so successive calls to started() read the
        // started screens in order.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Compares class names, so the test fails if the click opened any other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void highlightsPagerShowsTheFeedAndATapPlaysTheItem() throws Exception {
        host(new Intent(), new HighlightsFragment());
        ViewPager pager = (ViewPager) host.findViewById(R.id.top_news_header_view);
        // two items of this channel, then the other channel's highlight
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
        // Page 0 can only be read once the pager has created a child view, which the second half
        // of the wait above guarantees.
        View page = pager.getChildAt(0);
        assertEquals("Evening News", text(page, R.id.title));

        // Tapping the first page's picture starts the player with the item passed in the
        // contentMeaExtra extra.
        page.findViewById(R.id.picture).performClick();
        ContentMEA played = (ContentMEA) started(PlayerActivity.class).getSerializableExtra(PlayerActivity.contentMeaExtra);
        assertEquals("1001", played.getId());
    }

    private static boolean loading() {
        // Robolectric keeps the latest progress dialog created; null means none was shown in this
        // test.
        Dialog spinner = ShadowProgressDialog.getLatestDialog();
        return spinner != null && spinner.isShowing();
    }

    @Test
    public void highlightsShareDropsTheSpinnerWithNothingToShareOrWhenTheDetailFails() throws Exception {
        HighlightsFragment highlights = new HighlightsFragment();
        host(new Intent(), highlights);
        highlights.onOptionsItemSelected(new RoboMenuItem(R.id.share)); // before the feed has come
        // With no feed loaded there is nothing to share, so no spinner may appear.
        assertFalse(loading());
        ViewPager pager = (ViewPager) host.findViewById(R.id.top_news_header_view);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 3);
        // A handler returning null makes the detail request for item 1001 fail, so the spinner
        // that sharing raises must be dismissed on failure.
        server.route("/videos/demo/1001", request -> null);
        try {
            highlights.onOptionsItemSelected(new RoboMenuItem(R.id.share));
            // The spinner is showing straight after the menu tap, before the failing answer
            // arrives.
            assertTrue(loading());
            TestSupport.waitFor(() -> !loading());
        } finally {
            // Clears the override so this path gives its default answer again.
            server.route("/videos/demo/1001", null);
        }
    }

    @Test
    @Config(qualifiers = "large-land")
    public void highlightsListLaysOutItsFewRowsBetweenItsSpacers() throws Exception {
        host(new Intent(), new HighlightsFragment());
        ListView list = (ListView) host.findViewById(R.id.top_news_list_view);
        // Four adapter rows in this configuration, counting the spacers the test name refers to.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a layout pass
        // All four rows fit on screen, so the list has a child view for each.
        assertEquals(4, list.getChildCount());
        assertEquals(0, list.getChildAt(0).getTop()); // the top spacer stays on top
    }

    @Test
    @Config(qualifiers = "large")
    public void highlightsListCellsOpenTheDetailWhichPlaysOwnItems() throws Exception {
        host(new Intent(), new HighlightsFragment());
        ListView list = (ListView) host.findViewById(R.id.top_news_list_view);
        // portrait: item 0, item 1, then a row whose left cell is the other channel's highlight
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        // getView without a convertView builds row 3 fresh, independent of what the list has laid
        // out.
        TopNews2ColsRow row = (TopNews2ColsRow) list.getAdapter().getView(3, null, list);
        assertEquals("Music Night", text(row.getLeftCell(), R.id.title));
        // The row holds a single highlight, so its right cell is hidden.
        assertEquals(View.INVISIBLE, row.getRightCell().getVisibility());
        row.getLeftCell().performClick();
        // The default is false, so this passes only if the extra is present and true.
        assertTrue(started(TopNewsDetailActivity.class).getBooleanExtra("isOtherChannel", false));

        ((TopNewsCell) list.getAdapter().getView(1, null, list)).performClick();
        Intent detail = started(TopNewsDetailActivity.class);
        // The default is true, so this fails if the extra is absent; an own-channel cell must set
        // it to false explicitly.
        assertFalse(detail.getBooleanExtra("isOtherChannel", true));
        // Reassigning host makes started() read intents from the detail screen from now on.
        host = Robolectric.buildActivity(TopNewsDetailActivity.class, detail).setup().get();
        assertEquals("Evening News", text(host.getWindow().getDecorView(), R.id.episode_title));
        // The detail image plays the same item 1001 that the first pager page played.
        host.findViewById(R.id.content_details_image).performClick();
        assertEquals("1001", ((ContentMEA) started(PlayerActivity.class).getSerializableExtra(PlayerActivity.contentMeaExtra)).getId());
    }

    /** Hosts the shows of the first programme of the start JSON's first universe. */
    private void hostReplayShows() throws Exception {
        AppCoreTest.Info info = new AppCoreTest.Info();
        // getInfo gets a fresh activity and the Info collector from AppCoreTest, whose info field
        // is filled later, hence the wait.
        ServiceInfo.getInfo(Robolectric.buildActivity(Activity.class).setup().get(), info);
        TestSupport.waitFor(() -> info.info != null);
        // The first universe of the nomenclature; an empty list would throw here.
        Universe universe = info.info.getNomenclature().get(0);
        // The first programme and its universe go in as extras on the host's intent.
        host(new Intent().putExtra("content", universe.getContent().get(0)).putExtra("universe", universe),
                new ReplayEmissionShowsFragment());
    }

    @Test
    public void replayShowsListTheFeedAndOpenTheDetailWhichPlaysTheVideo() throws Exception {
        hostReplayShows();
        ListView list = (ListView) host.findViewById(R.id.list_emission_shows);
        // Two shows in the feed; row 1's subtitle is read from a freshly built view.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Edition of 30 July", text(list.getAdapter().getView(1, null, list), R.id.subtitle));
        // A null view is accepted here; the item click listener runs for position 0.
        list.performItemClick(null, 0, 0);
        Intent detail = started(ReplayDetailActivity.class);

        host = Robolectric.buildActivity(ReplayDetailActivity.class, detail).setup().get();
        View root = host.getWindow().getDecorView();
        assertEquals("Evening News", text(root, R.id.detail_title));
        // The detail names the programme's second screen beside its title.
        assertEquals("News Live Chat", text(root, R.id.second_screen_text));
        host.findViewById(R.id.first_screen_imageview).performClick();
        // This screen passes a Content through contentExtra, while the highlight screens pass a
        // ContentMEA through contentMeaExtra.
        Content played = (Content) started(PlayerActivity.class).getSerializableExtra(PlayerActivity.contentExtra);
        assertEquals("1001", played.getId());
    }

    @Test
    public void replayShowsFailureShowsTheErrorAndDropsTheSpinner() throws Exception {
        // Failing the replay feed of the programme that hostReplayShows picks drives the
        // fragment's error path.
        server.route("/replay/demo/evening-news", request -> null);
        try {
            hostReplayShows();
            View error = host.findViewById(R.id.error_view);
            TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
            // getLatestDialog is used without a null check, so this also requires that the
            // fragment showed a spinner before the failure.
            assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        } finally {
            server.route("/replay/demo/evening-news", null);
        }
    }

    @Test
    public void tvGuideReplayFetchesTheItemByIdAndPlaysIt() throws Exception {
        // The guide screen gets only an item id and fetches the item itself, so the title is
        // awaited below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVGuideReplayActivity.class).putExtra("EXTRA_KEY_CONTENT_ID", "1001");
        host = Robolectric.buildActivity(TVGuideReplayActivity.class, intent).setup().get();
        TextView title = (TextView) host.findViewById(R.id.episode_title);
        TestSupport.waitFor(() -> "Evening News".equals(title.getText().toString()));
        // The subject line shows the item's like count.
        assertEquals("3 likes", text(host.getWindow().getDecorView(), R.id.episode_subject));

        host.findViewById(R.id.content_details_image).performClick();
        ContentMEA played = (ContentMEA) started(PlayerActivity.class).getSerializableExtra(PlayerActivity.contentMeaExtra);
        assertEquals("1001", played.getId());
    }
}
