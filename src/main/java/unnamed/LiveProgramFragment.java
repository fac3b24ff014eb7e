/*
 * Shows the live programme screen by firing independent asynchronous requests on each resume,
 * whose callbacks fill or hide parts of the already inflated layout. A service-info request may
 * reveal a second-screen link. A programme-list request finds the channel whose first diffusion's
 * EPG id equals the channel_name string, then chains a live-detail request that stores the
 * Programme in the shared programme field and fills title, genre and synopsis. A TV-guide request
 * for today loads the image of the diffusion airing now. Every failure callback makes the same
 * guarded switch to the error container, and it relies on the connectivity manager that onCreate
 * fetches.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.library.RestClient;
import com.selnozo.library.XMLHttpResponseHandler;
import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.activity.MainActivity;
import fr.sysavex.d8d17.activity.PlayerActivity;
import fr.sysavex.d8d17.model.Channel;
import fr.sysavex.d8d17.model.Diffusion;
import fr.sysavex.d8d17.model.DrawerItem;
import fr.sysavex.d8d17.model.Programme;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LiveProgramFragment extends FacebookFragment {

    /**
     * Null until a live-detail response is parsed. While it is null, every failure callback
     * switches to the error view. Once it is set, a failure changes the screen only when no
     * network is active. onShareSelected does nothing while it is null.
     */
    Programme programme;

    /**
     * The scroll_programme_direct view, kept from onCreateView so the failure callbacks can hide
     * it without a lookup. The live-detail success shows the same view again by finding its id.
     */
    View placeholderView;

    /**
     * Set in onCreate and read only by isNetworkAvailable, so that method needs onCreate to have
     * run first.
     */
    private ConnectivityManager connectivityManager;

    /**
     * The system recreates fragments through this public no-argument constructor, so any input has
     * to come through the arguments bundle.
     */
    public LiveProgramFragment() {
        super();
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.programme_direct_fragment, container, false);
        View sectionView = rootView.findViewById(R.id.section_name);
        // section_name is made visible here with empty or layout text; the live-detail success
        // later puts the programme genre into it.
        sectionView.setVisibility(View.VISIBLE);

        // The header starts with the regular Auxilia face. The live-detail success later replaces
        // it, and which face it gets depends on the package name.
        Typeface tfAux = Typeface
                .createFromAsset(getActivity().getAssets(), "fonts/Auxilia.otf");
        TextView tv = rootView.findViewById(R.id.text_view_section_name);
        tv.setTypeface(tfAux);
        placeholderView = rootView.findViewById(R.id.scroll_programme_direct);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the tracker's "&cd" field to the programme-direct page string before the push event
        // below and the app-view hit in onStart are sent.
        App.getTracker().set("&cd", getString(R.string.stats_page_programme_direct));

        // The push event is sent only when arguments exist and carry the push flag set to true; a
        // missing flag reads as false.
        if (getArguments() != null
                && getArguments().getBoolean(MainActivity.EXTRA_KEY_COMES_FROM_PUSH, false)) {
            App.getTracker()
                    .send(TrackingHitBuilder.createEvent(getString(R.string.stats_page_programme_direct),
                            getString(R.string.stats_push_first_screen),
                            getString(R.string.stats_type_direct), null).build()
                    );
        }

        // onCreate runs before onResume, so this manager is in place before any request or failure
        // callback can call isNetworkAvailable.
        connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both hits are sent on every start, so coming back to this screen from another activity
        // is counted again.
        App.getTracker().send(TrackingHitBuilder.createAppView().build());
        PageTracking.trackPage(getActivity(), "Direct", null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reissues the service-info, programme-list and TV-guide requests, and their
        // callbacks write the views again when they answer.
        ServiceInfo.getInfo(this.getActivity(), new ServiceInfo.ServiceInfoHandler() {

            @Override
            public void handle(final ServiceInfo info) {
                // The second-screen link is shown only when the service info offers one; otherwise
                // the view keeps the visibility set in the layout. An answer that comes after the
                // view is destroyed has no link to show.
                if (info.hasSecondScreenLive() && LiveProgramFragment.this.getView() != null) {
                    TextView tv = getView().findViewById(R.id.second_screen_live);
                    tv.setVisibility(View.VISIBLE);
                    // The link text is the title of the live second-screen entry carried by the
                    // service info.
                    tv.setText(info.getLiveSecondScreen().getTitle());
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            Bundle arguments = new Bundle();
                            // The same section index goes in the bundle and to showSection, so
                            // keep the two equal. The host must be a MainActivity, or the cast
                            // below throws.
                            arguments.putInt(MainActivity.EXTRA_KEY_SECTION_INDEX, DrawerItem.SECTION_SECOND_SCREEN);
                            // The second-screen entry travels as a Serializable extra next to the
                            // section index.
                            arguments.putSerializable(
                                    MainActivity.EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO,
                                    info.getLiveSecondScreen()
                            );
                            ((MainActivity) LiveProgramFragment.this.getActivity())
                                    .showSection(DrawerItem.SECTION_SECOND_SCREEN, info.getLiveSecondScreen().getTitle(),
                                            arguments);
                        }
                    });
                }
            }

            // Service-info failure. When no programme is loaded yet or no network is active, the
            // placeholder image, player container and programme scroll view are hidden and the
            // error container is shown. Example: a first load with the network down leaves
            // programme null, so the error view appears. A failure after a successful load with
            // the network up leaves the screen as it was.
            @Override
            public void onFailure(final Throwable error, final String content) {
                if (programme == null || !isNetworkAvailable()) {
                    if (LiveProgramFragment.this.getView() != null) {
                        View view = LiveProgramFragment.this.getView()
                                .findViewById(R.id.player_placeholder_live_image_view);
                        view.setVisibility(View.GONE);
                        view = LiveProgramFragment.this.getView()
                                .findViewById(R.id.live_player_container);
                        view.setVisibility(View.GONE);
                        // placeholderView is the scroll view kept from onCreateView. The four
                        // visibility changes together replace the player and programme area with
                        // the error container.
                        view = placeholderView;
                        view.setVisibility(View.GONE);
                        view = LiveProgramFragment.this.getView()
                                .findViewById(R.id.live_player_error_container);
                        view.setVisibility(View.VISIBLE);
                    }


                }
            }
        });

        // getView() is non-null here because onResume follows onCreateView, which always returns
        // the inflated layout. Tapping the placeholder image is what starts live playback.
        getView().findViewById(R.id.player_placeholder_live_image_view)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {

                                // Connectivity is checked at tap time, so a network that came back
                                // since the page loaded lets playback start.
                                if (isNetworkAvailable()) {
                                    // The launch-video event and the "Lecture Direct" page hit are
                                    // both sent before the player activity starts.
                                    ActivityTracker.getInstance(getActivity()).send(
                                            TrackingHitBuilder.createEvent(getString(R.string.stats_page_programme_direct),
                                                    getString(R.string.stats_launch_video_label),
                                                    getString(R.string.stats_type_direct), null).build());

                                    PageTracking.trackPage(getActivity(), "Direct",
                                            "Lecture Direct", null, null);
                                    Intent brightcovePlayerIntent = new Intent(
                                            LiveProgramFragment.this.getActivity(), PlayerActivity.class
                                    );
                                    // The live extra carries the int from Fragment.getId() for
                                    // this fragment.
                                    brightcovePlayerIntent.putExtra(PlayerActivity.liveExtra, getId());
                                    startActivity(brightcovePlayerIntent);
                                } else {
                                    // Without a network the inner test is always true, so the tap
                                    // switches to the error view even when a programme is already
                                    // shown.
                                    if (programme == null || !isNetworkAvailable()) {
                                        if (LiveProgramFragment.this.getView() != null) {
                                            View view = LiveProgramFragment.this.getView()
                                                    .findViewById(R.id.player_placeholder_live_image_view);
                                            view.setVisibility(View.GONE);
                                            view = LiveProgramFragment.this.getView()
                                                    .findViewById(R.id.live_player_container);
                                            view.setVisibility(View.GONE);
                                            view = placeholderView;
                                            view.setVisibility(View.GONE);
                                            view = LiveProgramFragment.this.getView()
                                                    .findViewById(R.id.live_player_error_container);
                                            view.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                );

        // Feed epg program list
        RestClient.getUrlForProgramList(this.getActivity(), new RestClient.RestClientUrlHandler() {
            // The programme-list URL arrives as an Object and is cast to String for the XML GET.
            // The parsed channels decide which live detail is requested.
            @Override
            public void handle(final Object url) {
                RestClient.get(LiveProgramFragment.this.getActivity(), (String) url, new XMLHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers,
                                          final XmlPullParser responsePullParser)
                            throws XmlPullParserException, IOException {
                        // The loop picks the first channel in the returned list whose first
                        // diffusion's EPG id equals the channel_name string.
                        List<Channel> channels = Channel.channelsFromXml(responsePullParser);
                        for (Channel channel : channels) {
                            // Channels with an empty diffusion list are skipped, which keeps
                            // get(0) from throwing.
                            if (channel.getDiffusions().size() != 0) {
                                Diffusion firstDiffusion = channel.getDiffusions().get(0);
                                // The activity is checked first because getString needs an
                                // attached fragment, so a response that arrives after detach is
                                // dropped. The first diffusion's diff id is passed as the last
                                // argument of getUrlForLiveDetail.
                                if (LiveProgramFragment.this.getActivity() != null
                                        && firstDiffusion.getEpgId().equals(getString(R.string.channel_name))) {
                                    // Feed epg real time in channel
                                    RestClient.getUrlForLiveDetail(
                                            getActivity(),
                                            new RestClient.RestClientUrlHandler() {
                                                // Live-detail URL resolved. The XML it returns
                                                // becomes the programme and fills the programme
                                                // views.
                                                @Override
                                                public void handle(final Object url) {
                                                    RestClient.get(LiveProgramFragment.this.getActivity(), (String) url,
                                                            new XMLHttpResponseHandler() {

                                                                @Override
                                                                public void onSuccess(
                                                                        final int statusCode,
                                                                        final Header[] headers,
                                                                        final XmlPullParser responsePullParser)
                                                                        throws XmlPullParserException,
                                                                        IOException {
                                                                    // Stored before any view is touched. From here on
                                                                    // the failure callbacks see a non-null programme,
                                                                    // unless the parser returned null, and they stop
                                                                    // replacing the screen while a network is active.
                                                                    programme = Programme
                                                                            .programmeFromXml(
                                                                                    responsePullParser
                                                                            );
                                                                    // All three faces are loaded on every success. The
                                                                    // "d8" branch below uses only Trade_Gothic, and the
                                                                    // other branch uses the two Auxilia faces.
                                                                    Typeface tfAuxBold = Typeface
                                                                            .createFromAsset(
                                                                                    LiveProgramFragment.this.getActivity().getAssets(),
                                                                                    "fonts/Auxilia-Bold.otf"
                                                                            );
                                                                    Typeface tfAux = Typeface
                                                                            .createFromAsset(
                                                                                    LiveProgramFragment.this.getActivity()
                                                                                            .getAssets(),
                                                                                    "fonts/Auxilia.otf");

                                                                    Typeface tfTradeGothic = Typeface
                                                                            .createFromAsset(
                                                                                    LiveProgramFragment.this.getActivity()
                                                                                            .getAssets(),
                                                                                    "fonts/Trade_Gothic.otf"
                                                                            );

                                                                    // Title, genre and synopsis go into program_name,
                                                                    // section_name and program_synopsis, replacing any
                                                                    // text an earlier resume wrote.
                                                                    TextView tv = LiveProgramFragment.this
                                                                            .getView()
                                                                            .findViewById(R.id.program_name);
                                                                    tv.setText(
                                                                            programme.getTitre());

                                                                    tv = LiveProgramFragment.this
                                                                            .getView()
                                                                            .findViewById(R.id.section_name);
                                                                    tv.setText(programme.getGenre());

                                                                    tv = LiveProgramFragment.this
                                                                            .getView()
                                                                            .findViewById(R.id.program_synopsis);
                                                                    tv.setText(
                                                                            programme.getSynopsis());

                                                                    // program_name is looked up again only to turn on
                                                                    // all caps, so the title is displayed upper-cased
                                                                    // whatever case the XML used.
                                                                    tv = LiveProgramFragment.this
                                                                            .getView()
                                                                            .findViewById(R.id.program_name);
                                                                    tv.setAllCaps(true);

                                                                    // Shows scroll_programme_direct, the same view held
                                                                    // in placeholderView that the failure callbacks
                                                                    // hide.
                                                                    LiveProgramFragment.this
                                                                            .getView()
                                                                            .findViewById(R.id.scroll_programme_direct)
                                                                            .setVisibility(View.VISIBLE);

                                                                    // For package names containing "d8", Trade_Gothic
                                                                    // goes on the section header, title, genre and
                                                                    // synopsis. For any other package, title and genre
                                                                    // get bold Auxilia and the header and synopsis get
                                                                    // regular Auxilia.
                                                                    if (getActivity().getPackageName()
                                                                            .contains("d8")) {
                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.text_view_section_name);
                                                                        tv.setTypeface(tfTradeGothic);

                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.program_name);
                                                                        tv.setTypeface(tfTradeGothic);

                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.section_name);
                                                                        tv.setTypeface(tfTradeGothic);

                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.program_synopsis);
                                                                        tv.setTypeface(tfTradeGothic);
                                                                    } else {
                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.text_view_section_name);
                                                                        tv.setTypeface(tfAux);

                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.program_name);
                                                                        tv.setTypeface(tfAuxBold);

                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.section_name);
                                                                        tv.setTypeface(tfAuxBold);

                                                                        tv = LiveProgramFragment.this
                                                                                .getView()
                                                                                .findViewById(R.id.program_synopsis);
                                                                        tv.setTypeface(tfAux);
                                                                    }
                                                                }

                                                                // Live-detail GET failed. The same guarded switch to
                                                                // the error container applies, so a programme from
                                                                // an earlier load keeps the screen unless the
                                                                // network is gone.
                                                                @Override
                                                                public void onFailure(
                                                                        final Throwable error,
                                                                        final String content) {
                                                                    if (programme == null
                                                                            || !isNetworkAvailable()) {
                                                                        if (LiveProgramFragment.this
                                                                                .getView() != null) {
                                                                            View view = LiveProgramFragment.this
                                                                                    .getView()
                                                                                    .findViewById(R.id.player_placeholder_live_image_view);
                                                                            view.setVisibility(
                                                                                    View.GONE);
                                                                            view = LiveProgramFragment.this
                                                                                    .getView()
                                                                                    .findViewById(R.id.live_player_container);
                                                                            view.setVisibility(
                                                                                    View.GONE);
                                                                            view = placeholderView;
                                                                            view.setVisibility(
                                                                                    View.GONE);
                                                                            view = LiveProgramFragment.this
                                                                                    .getView()
                                                                                    .findViewById(R.id.live_player_error_container);
                                                                            view.setVisibility(
                                                                                    View.VISIBLE);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                    );
                                                }

                                                // The live-detail URL could not be resolved. The
                                                // same guarded error switch applies.
                                                @Override
                                                public void onFailure(final Throwable error,
                                                                      final String content) {
                                                    if (programme == null
                                                            || !isNetworkAvailable()) {
                                                        if (LiveProgramFragment.this.getView() != null) {
                                                            View view = LiveProgramFragment.this
                                                                    .getView()
                                                                    .findViewById(R.id.player_placeholder_live_image_view);
                                                            view.setVisibility(View.GONE);
                                                            view = LiveProgramFragment.this
                                                                    .getView()
                                                                    .findViewById(R.id.live_player_container);
                                                            view.setVisibility(View.GONE);
                                                            view = placeholderView;
                                                            view.setVisibility(View.GONE);
                                                            view = LiveProgramFragment.this
                                                                    .getView()
                                                                    .findViewById(R.id.live_player_error_container);
                                                            view.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }, firstDiffusion.getDiffId()
                                    );
                                    // Returns after the first matching channel, so each response
                                    // starts at most one live-detail request. With no matching
                                    // channel, no request is made and the programme views keep
                                    // their current state.
                                    return;
                                }
                            }
                        }
                    }

                    // The programme-list GET failed. The same guarded switch to the error
                    // container applies.
                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        if (programme == null || !isNetworkAvailable()) {
                            if (LiveProgramFragment.this.getView() != null) {
                                View view = LiveProgramFragment.this.getView()
                                        .findViewById(R.id.player_placeholder_live_image_view);
                                view.setVisibility(View.GONE);
                                view = LiveProgramFragment.this.getView()
                                        .findViewById(R.id.live_player_container);
                                view.setVisibility(View.GONE);
                                view = placeholderView;
                                view.setVisibility(View.GONE);
                                view = LiveProgramFragment.this.getView()
                                        .findViewById(R.id.live_player_error_container);
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            // The programme-list URL could not be resolved. The same guarded error switch applies.
            @Override
            public void onFailure(final Throwable error, final String content) {
                if (programme == null || !isNetworkAvailable()) {
                    if (LiveProgramFragment.this.getView() != null) {
                        View view = LiveProgramFragment.this.getView()
                                .findViewById(R.id.player_placeholder_live_image_view);
                        view.setVisibility(View.GONE);
                        view = LiveProgramFragment.this.getView()
                                .findViewById(R.id.live_player_container);
                        view.setVisibility(View.GONE);
                        view = placeholderView;
                        view.setVisibility(View.GONE);
                        view = LiveProgramFragment.this.getView()
                                .findViewById(R.id.live_player_error_container);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Feed live image
        RestClient.getUrlForTVGuide(
                this.getActivity(), new RestClient.RestClientUrlHandler() {
                    // TV-guide URL resolved for the date passed below. The guide is fetched, and
                    // the diffusion airing now supplies the placeholder image.
                    @Override
                    public void handle(final Object url) {
                        RestClient.get(LiveProgramFragment.this.getActivity(), (String) url, new XMLHttpResponseHandler() {

                            @Override
                            public void onSuccess(final int statusCode, final Header[] headers,
                                                  final XmlPullParser responsePullParser)
                                    throws XmlPullParserException, IOException {
                                List<Diffusion> diffusions = Diffusion
                                        .diffusionsFromChannel(responsePullParser);
                                Diffusion mainDiffusion = null;
                                // Both comparisons are strict, so a diffusion that starts or ends
                                // at exactly this millisecond is not taken. The first match in
                                // list order wins. With no match, the placeholder keeps whatever
                                // it showed.
                                Date now = new Date();
                                for (Diffusion diffusion : diffusions) {
                                    if (diffusion.getStartDate().before(now)
                                            && diffusion.getEndDate().after(now)) {
                                        mainDiffusion = diffusion;
                                        break;
                                    }
                                }
                                if (mainDiffusion != null) {
                                    ImageView imageView = (ImageView) LiveProgramFragment.this
                                            .getView()
                                            .findViewById(R.id.player_placeholder_live_image_view);
                                    // A diffusion with an empty image keeps the current
                                    // placeholder. Every "147X83" in the URL is replaced by
                                    // "640X360", and a URL without that text loads unchanged.
                                    if (!TextUtils.isEmpty(mainDiffusion.getImage())) {
                                        Picasso.with(LiveProgramFragment.this.getActivity())
                                                .load(mainDiffusion.getImage().replace(
                                                        "147X83", "640X360")
                                                )
                                                .into(imageView, null);
                                    }
                                }
                            }

                            // TV-guide GET failed. The same guarded switch to the error container
                            // applies.
                            @Override
                            public void onFailure(final Throwable error, final String content) {
                                if (programme == null || !isNetworkAvailable()) {
                                    if (LiveProgramFragment.this.getView() != null) {
                                        View view = LiveProgramFragment.this.getView()
                                                .findViewById(R.id.player_placeholder_live_image_view);
                                        view.setVisibility(View.GONE);
                                        view = LiveProgramFragment.this.getView()
                                                .findViewById(R.id.live_player_container);
                                        view.setVisibility(View.GONE);
                                        view = placeholderView;
                                        view.setVisibility(View.GONE);
                                        view = LiveProgramFragment.this.getView()
                                                .findViewById(R.id.live_player_error_container);
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }

                    // TV-guide URL could not be resolved. The date argument below is today on the
                    // device clock in the default time zone, as eight digits: four for the year,
                    // then two for the month and two for the day.
                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        if (programme == null || !isNetworkAvailable()) {
                            if (LiveProgramFragment.this.getView() != null) {
                                View view = LiveProgramFragment.this.getView()
                                        .findViewById(R.id.player_placeholder_live_image_view);
                                view.setVisibility(View.GONE);
                                view = LiveProgramFragment.this.getView()
                                        .findViewById(R.id.live_player_container);
                                view.setVisibility(View.GONE);
                                view = placeholderView;
                                view.setVisibility(View.GONE);
                                view = LiveProgramFragment.this.getView()
                                        .findViewById(R.id.live_player_error_container);
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(new Date())
        );
    }

    /**
     * Sharing works only once a programme has loaded. The service info is fetched again to get the
     * phone live link that goes into the text.
     */
    @Override
    protected void onShareSelected() {
        if (programme != null) {
            ServiceInfo.getInfo(getActivity(), new ServiceInfo.ServiceInfoHandler() {

                @Override
                public void handle(final ServiceInfo info) {
                    // An answer that comes after the fragment is detached has nowhere to share from.
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    String tweet = "";
                    // The shared text is the title, " - ", the phone live link, then one of two
                    // fixed sign-offs, chosen by whether the package name contains "d8".
                    if (getActivity().getPackageName().contains("d8")) {
                        tweet = programme.getTitre() + " - " + info.getAndroidPhone()
                                .getLinkLive() + " via @SampleChannel app";
                    } else {
                        tweet = programme.getTitre() + " - " + info.getAndroidPhone()
                                .getLinkLive() + " via @OtherChannel app";
                    }
                    // A plain-text ACTION_SEND intent is started directly, and the system resolves
                    // which app receives it.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, tweet);
                    intent.setType("text/plain");
                    startActivity(intent);
                }

                // Service-info failure while sharing. Nothing is shared, and the same guarded
                // error switch applies.
                @Override
                public void onFailure(final Throwable error, final String content) {
                    if (programme == null || !isNetworkAvailable()) {
                        if (LiveProgramFragment.this.getView() != null) {
                            View view = LiveProgramFragment.this.getView()
                                    .findViewById(R.id.player_placeholder_live_image_view);
                            view.setVisibility(View.GONE);
                            view = LiveProgramFragment.this.getView()
                                    .findViewById(R.id.live_player_container);
                            view.setVisibility(View.GONE);
                            view = placeholderView;
                            view.setVisibility(View.GONE);
                            view = LiveProgramFragment.this.getView()
                                    .findViewById(R.id.live_player_error_container);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true whenever the system reports an active default network, whether or not it is
     * connected yet. The servers used above are never contacted to test reachability.
     */
    final boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

}
