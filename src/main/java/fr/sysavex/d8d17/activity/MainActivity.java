/*
 * Hosts the app's sections: a navigation drawer fragment, a main fragment container and, on
 * layouts that have one, a detail container. On first creation and on each new intent,
 * handleIntent picks a section from the extras; showSection builds its fragments and showFragments
 * commits them. On phones a selected replay universe opens a separate activity. On tablets,
 * selections made before the detail fragment can be found are parked in pendingUniverse or
 * pendingTvGuideDate, and onReplayReady applies them later. The activity also loads an
 * interstitial ad, runs a Graph request, shows a rating prompt, and does the tracker's stop
 * bookkeeping itself.
 */
package fr.sysavex.d8d17.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selnozo.library.RestClient;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.smartadserver.android.library.SASInterstitialView;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.fragment.ReplayEmissionListFragment;
import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfoSecondScreen;

import java.util.Date;
import java.util.Timer;

import unnamed.LiveProgramFragment;
import unnamed.DrawerFragment;
import unnamed.UniverseListFragment;
import unnamed.TvGuideFragment;
import unnamed.CalendarFragment;
import unnamed.HighlightsFragment;
import unnamed.WebContentFragment;
import unnamed.RatingDialog;
import unnamed.ActivityTracker;
import unnamed.UsageRecorder;
import unnamed.EventReporter;
import unnamed.ReportedEvent;

public class MainActivity extends BaseActivity implements
        UniverseListFragment.OnUniverseSelectedListener,
        CalendarFragment.OnDateSelectedListener, ReplayEmissionListFragment.MainCallbacks {

    /**
     * Extra keys read by handleIntent and showSection; GCMIntentService sets the section index,
     * section value and push flag.
     */
    public final static String EXTRA_KEY_SECTION_INDEX = "EXTRA_KEY_SECTION_INDEX";
    public final static String EXTRA_KEY_SECTION_VALUE = "EXTRA_KEY_SECTION_VALUE";
    public final static String EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO = "EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO";
    public final static String EXTRA_KEY_COMES_FROM_PUSH = "EXTRA_KEY_COMES_FROM_PUSH";

    /**
     * Section indices, also passed to the drawer as its selected index. showSection handles
     * SECTION_GUIDE_TV, but handleIntent has no case for it and falls back to highlights.
     */
    public final static int SECTION_HIGHLIGHTS = 0;
    public final static int SECTION_LIVE = 1;
    public final static int SECTION_REPLAY = 2;
    public final static int SECTION_GUIDE_TV = 3;
    public final static int SECTION_FREE_CALENDAR= 4;

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Selections made while the matching detail fragment cannot be found by tag; onReplayReady
     * applies them and then clears them.
     */
    private Universe pendingUniverse;
    private Date pendingTvGuideDate;

    /**
     * Created only when the ad check returns true and null otherwise, which is why key and destroy
     * forwarding check for null.
     */
    private SASInterstitialView interstitialView;

    private DrawerFragment sectionNavigator;

    /**
     * Last main fragment committed by showSection or restored from saved state; onBackPressed
     * checks it. A second-screen page shown from the network callback does not update it.
     */
    Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whether this layout has a detail pane is judged later by looking up detail_container,
        // not by device type.
        setContentView(R.layout.main_for_tablet_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Applies only when the package name lacks "d8" and the device runs API 21 or later: the
        // window draws a black status bar and the toolbar takes its background from a resource.
        if (!getPackageName().contains("d8") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
            mToolbar.setBackground(getResources().getDrawable(R.drawable.actionbar_background));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The toggle ties the toolbar's home icon to the drawer. onPostCreate syncs its state, and
        // onOptionsItemSelected and onConfigurationChanged forward to it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        // A recreated activity gets its fragments back with the saved state: it keeps them, and
        // its section, instead of adding a second drawer and showing the intent's section again.
        if (savedInstanceState != null) {
            sectionNavigator = (DrawerFragment) getFragmentManager().findFragmentById(R.id.left_drawer);
            currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            // Initializes section navigator fragment
            sectionNavigator = new DrawerFragment();

            // Adds the section navigator fragment to the drawer
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.left_drawer, sectionNavigator);
            transaction.commit();

            handleIntent(getIntent());
        }

        // Asks the server whether to show an interstitial and casts the result to Boolean. On true
        // an ad view is created and loaded with values from App and resources; on failure a
        // no-data toast is shown.
        RestClient.getDisplaySmartAd(this, new RestClient.RestClientUrlHandler() {
            @Override
            public void handle(Object result) {
                Boolean displayAd = (Boolean) result;
                if (displayAd) {
                    interstitialView = new SASInterstitialView(MainActivity.this);
                    interstitialView.setLoaderView(null);
                    interstitialView.loadAd(App.getGridColumns(), App.getDefaultSectionTitle(), MainActivity.this.getResources().getInteger(R.integer.autoclosedelay), true);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                Toast.makeText(MainActivity.this, R.string.PARAM_NODATA_TEXT, Toast.LENGTH_SHORT).show();
            }
        });

        // Turns on the Facebook SDK's request logging before the Graph request below is sent.
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);

        /* make the API call */
        Request.newGraphPathRequest(
                null,
                "/4",
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                    /* handle the result */
                        if (response.getError() != null) {
                            String.format("Error making request: %s", response.getError());
                        } else {
                            // The response is read as a GraphUser only when it carries no error.
                            GraphUser user = response.getGraphObjectAs(GraphUser.class);
                            String.format("Name: %s", user.getName());
                        }
                    }
                }
        ).executeAsync();

        // Shows the rating prompt with empty text arguments. Every outcome sends a "Rating Action"
        // event with its action name, and a rating also sends its value as a string in a separate
        // "Rating" event first.
        RatingDialog.showRatingDialog(this, getSupportFragmentManager(), "", "",
                "", 5, "", new RatingDialog.RatingCallback() {

            @Override
            public void onRated(int rating) {
                EventReporter.getInstance().report(new ReportedEvent("Rating").putAttribute("Note", String.valueOf(rating)));
                EventReporter.getInstance().report(new ReportedEvent("Rating Action").putAttribute("Action", "Rating"));
            }

            @Override
            public void onNoThanks() {
                EventReporter.getInstance().report(new ReportedEvent("Rating Action").putAttribute("Action", "No Thanks"));
            }

            @Override
            public void onRemindLater() {
                EventReporter.getInstance().report(new ReportedEvent("Rating Action").putAttribute("Action", "Later"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to whichever fragment sits in the main container before the default
        // handling; the fragment in the detail pane is not given it here.
        Fragment actualFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (actualFragment != null) {
            actualFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent delivered to the running activity selects its section again, replacing the
        // current main fragment.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.getTracker().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceInfo.flush();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (interstitialView != null) {
            // Key-up events reach the ad view only once it exists, and they still go on to the
            // default handling afterwards.
            interstitialView.handleKeyUpEvent(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker tracker = App.getTracker();
        UsageRecorder.getInstance().record(UsageRecorder.Usage.EASY_TRACKER_ACTIVITY_STOP);
        // Decrements the tracker's active count, floors it at zero so that an unmatched stop
        // cannot make it negative, and stamps the stop time from the tracker's own clock.
        tracker.activeActivityCount--;
        tracker.activeActivityCount = Math.max(0, tracker.activeActivityCount);
        tracker.lastStopTime = tracker.clock.currentTimeMillis();
        // No activity left in the foreground: wait a second before reporting it
        if (tracker.activeActivityCount == 0) {
            // The previous timer is cancelled before a new Timer replaces it; the task is an
            // inner-class instance bound to this tracker.
            tracker.cancelTimer();
            tracker.timerTask = tracker.new InactivityTimerTask();
            tracker.timer = new Timer("waitForActivityStart");
            tracker.timer.schedule(tracker.timerTask, 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialView != null) {
            interstitialView.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The drawer toggle takes the home-icon click to open or close the drawer. Only other
        // items reach BaseActivity, whose home handling would otherwise call onBackPressed.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs after onCreate and state restore so that the toggle's indicator matches the
        // drawer's actual state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        final Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Only the live fragment is detached and reattached, which rebuilds its view under the new
        // configuration; other fragments keep their views.
        if (fragment instanceof LiveProgramFragment) {
            getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Handles the section accessible through the intent
     *
     * @param intent The intent
     */
    private void handleIntent(Intent intent) {
        int index;

        if (intent.hasExtra(EXTRA_KEY_SECTION_INDEX)) { // The intent has information about the section to be displayed
            index = intent.getIntExtra(EXTRA_KEY_SECTION_INDEX, SECTION_HIGHLIGHTS);

            // A missing extra or an unknown index shows highlights with the home title. Only the
            // free calendar case takes a title from the intent: the second-screen info's title
            // when that extra is present, otherwise null, which leaves the current title.
            switch (index) {
                case SECTION_HIGHLIGHTS: // Displays the main section
                    showSection(SECTION_HIGHLIGHTS, getString(R.string.PARAM_HOME_TEXT), null);
                    break;

                case SECTION_LIVE: // Displays the live program view
                    showSection(SECTION_LIVE, null, null);
                    break;

                case SECTION_REPLAY: // Displays the replay view
                    showSection(SECTION_REPLAY, null, intent.getExtras());
                    break;

                case SECTION_FREE_CALENDAR: // Displays the "Free" section
                    // Passes all extras along, because showSection's default branch needs them to
                    // find the second-screen info or the section value.
                    showSection(SECTION_FREE_CALENDAR, intent.hasExtra(EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO) ? ((ServiceInfoSecondScreen) intent.getSerializableExtra(EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO)).getTitle() : null, intent.getExtras());
                    break;

                default: // Displays the main section
                    showSection(SECTION_HIGHLIGHTS, getString(R.string.PARAM_HOME_TEXT), null);
                    break;
            }
        } else { // The intent has no information about the section to be displayed
            showSection(SECTION_HIGHLIGHTS, getString(R.string.PARAM_HOME_TEXT), null); // Displays the main section
        }
    }

    /**
     * Builds the fragments for a section index and commits them through showFragments. Known
     * sections set the drawer selection and create the main fragment, plus a detail fragment and
     * tag when the layout has a detail container. Any other index is a second-screen web page
     * built from the extras, either at once from a ServiceInfoSecondScreen or later from an id
     * looked up over the network.
     */
    public final void showSection(final int index, final String title, final Bundle extras) {

        final Fragment mainFragment;
        Fragment detailFragment = null;

        String detailTag = null;

        // A null result marks a single-pane layout; it decides whether detail fragments are made
        // and is passed on to showFragments.
        final View detailContainer = this.findViewById(R.id.detail_container);

        // Configure the main fragment
        switch (index) {
            case SECTION_HIGHLIGHTS: // Main section

                sectionNavigator.setSelectedIndex(index);
                mainFragment = new HighlightsFragment();
                break;
            case SECTION_LIVE: // Live section

                sectionNavigator.setSelectedIndex(index);
                mainFragment = new LiveProgramFragment();
                break;
            case SECTION_REPLAY: // Replay section

                sectionNavigator.setSelectedIndex(index);
                mainFragment = new UniverseListFragment();
                if (detailContainer != null) {
                    detailFragment = new ReplayEmissionListFragment();
                    detailTag = "REPLAY_EMISSION_LIST_FRAGMENT_DETAIL_TAG";
                }
                break;

            // With a detail pane, the calendar picks dates and the guide shows them side by side;
            // without one, the guide alone is the main fragment.
            case SECTION_GUIDE_TV: // Calendar section
                sectionNavigator.setSelectedIndex(index);
                if (detailContainer != null) {
                    mainFragment = new CalendarFragment();
                    detailFragment = new TvGuideFragment();
                    detailTag = "TV_GUIDE_FRAGMENT_DETAIL_TAG";
                } else {
                    mainFragment = new TvGuideFragment();
                }
                break;
            default:
                // Requires non-null extras. A ServiceInfoSecondScreen in the extras is shown at
                // once, and the break skips the null assignment below.
                if (extras.containsKey(EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO)) {
                    ServiceInfoSecondScreen serviceInfoSecondScreen = (ServiceInfoSecondScreen) extras.get(EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO);
                    mainFragment = createWebFragment(serviceInfoSecondScreen.getUrl(), extras);
                    break;
                } else if (extras.containsKey(EXTRA_KEY_SECTION_VALUE)) {
                    // The section value is the second-screen id as a decimal string, for example
                    // "12"; a non-numeric value throws NumberFormatException. The id is matched
                    // against the fetched list, and the first match is shown from the callback.
                    final int sectionValue = Integer.parseInt(extras.getString(EXTRA_KEY_SECTION_VALUE));
                    ServiceInfo.getInfo(this, new ServiceInfo.ServiceInfoHandler() {
                        @Override
                        public void handle(ServiceInfo result) {
                            for (ServiceInfoSecondScreen serviceInfoSecondScreen : result.getSecondScreens()) {
                                if (serviceInfoSecondScreen.getId() == sectionValue) {
                                    Fragment fragment = createWebFragment(serviceInfoSecondScreen.getUrl(), extras);
                                    // No detail fragment is used here, and an id with no match
                                    // shows nothing.
                                    showFragments(fragment, null, serviceInfoSecondScreen.getTitle(), detailContainer, null);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String errorResponse) {
                            Toast.makeText(MainActivity.this, R.string.PARAM_NODATA_TEXT, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Nothing is committed on this path right away; with neither extra present,
                // nothing is shown at all.
                mainFragment = null;
                break;
        }

        if (mainFragment != null) {
            currentFragment = mainFragment;
            showFragments(mainFragment, detailFragment, title, detailContainer, detailTag);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, leaving from the highlights section also finishes every
        // activity below this one in the task that shares its affinity.
        if (currentFragment != null && currentFragment instanceof HighlightsFragment) finishAffinity();
    }

    private static Fragment createWebFragment(String url, Bundle extras) {
        Fragment webfragment = new WebContentFragment();

        // Writes the URL into the bundle it was given, not into a copy, and uses that bundle as
        // the fragment's arguments; the fragment therefore also sees every other extra of the
        // intent.
        extras.putString("EXTRAS_URL", url);

        webfragment.setArguments(extras);
        return webfragment;
    }

    /**
     * Displays the main fragment and the detail fragment
     * @param mainFragment The main fragment
     * @param detailFragment The detail fragment
     * @param title Activity title
     * @param detailContainer Container of the detail fragment
     * @param detailTag Detail fragment tag
     */
    private void showFragments(Fragment mainFragment, Fragment detailFragment, String title, View detailContainer, String detailTag) {
        // getIntent() is the latest intent: onNewIntent sets it.
        if (getIntent().getBooleanExtra(EXTRA_KEY_COMES_FROM_PUSH, false)) { // The intent is related to a push
            // Creates arguments when the fragment has none, so the push flag has somewhere to go.
            if (mainFragment.getArguments() == null) {
                mainFragment.setArguments(new Bundle());
            }

            mainFragment.getArguments().putBoolean(EXTRA_KEY_COMES_FROM_PUSH, true); // Notifies the fragment about the push source of the intent
            // Only the section the push opens is marked, not those the user picks afterwards.
            getIntent().removeExtra(EXTRA_KEY_COMES_FROM_PUSH);
        }

        // A null title leaves the current title as it is.
        if (title != null ) {
            setTitle(title);
        }

        // Sets the main fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, mainFragment);

        if (detailContainer != null) {

            // On a two-pane layout, the detail pane is hidden for sections without a detail
            // fragment, such as highlights or live. It is shown for replay or guide, and their
            // fragment is added with its tag so that the selection callbacks can find it.
            detailContainer.setVisibility(detailFragment == null ? View.GONE : View.VISIBLE);

            if (detailFragment != null) {
                transaction.replace(R.id.detail_container, detailFragment, detailTag);
            }
        }

        // Loss of state is allowed because a second screen found by its id is shown from a network
        // callback, which may arrive after the state was saved.
        transaction.commitAllowingStateLoss();
        drawerLayout.closeDrawer(this.findViewById(R.id.left_drawer)); // Closes the section drawer
    }

    @Override
    public final void onUniverseSelected(Universe universe) {
        // On phones a universe opens ReplayEmissionListActivity, with -1 as its numeric argument.
        // On tablets it goes to the detail fragment found by tag, or waits in pendingUniverse
        // until onReplayReady.
        if (App.isPhone()) {
            startActivity(ReplayEmissionListActivity.newIntent(MainActivity.this, -1, universe));

        } else {
            ReplayEmissionListFragment fragment = (ReplayEmissionListFragment) getFragmentManager().findFragmentByTag("REPLAY_EMISSION_LIST_FRAGMENT_DETAIL_TAG");
            if (fragment != null) {
                fragment.onUniverseSelected(universe);
            } else {
                pendingUniverse = universe;
            }
        }
    }

    @Override
    public final void onReplayReady() {
        // Each pending value is applied once and then cleared; the parked TV guide date is also
        // applied from this replay callback.
        if (pendingUniverse != null) {
            onUniverseSelected(pendingUniverse);
            pendingUniverse = null;
        }

        if (pendingTvGuideDate != null) {
            onDateSelected(pendingTvGuideDate);
            pendingTvGuideDate = null;
        }
    }

    @Override
    public final void onDateSelected(Date date) {
        // If the guide fragment is found by tag, the date is set on its field and the guide
        // reloads; otherwise the date waits in pendingTvGuideDate for onReplayReady.
        TvGuideFragment fragment = (TvGuideFragment) getFragmentManager()
                .findFragmentByTag("TV_GUIDE_FRAGMENT_DETAIL_TAG");
        if (fragment != null) {
            fragment.selectedDate = date;
            fragment.loadGuide();
        } else {
            pendingTvGuideDate = date;
        }
    }
}
