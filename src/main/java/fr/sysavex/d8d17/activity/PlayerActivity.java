/*
 * Plays a content item or the live stream in a full-screen player and wraps it with preroll and
 * postroll ads. For live, onCreate first fetches a programme feed through RestClient and the live
 * id from ServiceInfo, then calls initPlayer; otherwise initPlayer runs at once with the content
 * extra. initPlayer builds the views and the PlayerFragment, fetches the video description, asks
 * AdTracker for ad groups and fills videoQueue with prerolls, then the video, then postrolls.
 * playNext plays the head of videoQueue, and the fragment's onEnded drops started entries and
 * calls playNext again until the queue is empty and the activity finishes. A 200 ms scheduled tick
 * refreshes the remaining time, seek bar and ad countdown, while a shared Handler hides the
 * controls four seconds after they are shown.
 */
package fr.sysavex.d8d17.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnozo.library.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.model.ConfigurationHelper;
import fr.sysavex.d8d17.model.ConfigurationPlayer;
import fr.sysavex.d8d17.model.GetVideos;
import fr.sysavex.d8d17.model.LiveProgram;
import fr.sysavex.d8d17.model.content.Content;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import fr.sysavex.d8d17.retrofit.services.CanalService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.AdCreative;
import unnamed.AdGroup;
import unnamed.AdLoadTask;
import unnamed.AdTracker;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.PlayerFragment;
import unnamed.SubscriptionUtils;
import unnamed.TrackingConfig;
import unnamed.TrackingEvent;
import unnamed.TrackingUtils;
import unnamed.ViewFader;

/**
 * Full-screen video player for a content or the live stream,
 * playing preroll and postroll ads around the video.
 */
public class PlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    Subscription subscription;
    /**
     * Intent and argument keys: contentExtra carries a Content, contentMeaExtra a ContentMEA, and
     * liveExtra marks the live path in the intent and carries the live id string in the fragment
     * arguments.
     */
    public static String contentExtra = "CONTENT";
    public static String contentMeaExtra = "CONTENT_MEA";
    public static String liveExtra = "LIVE";
    final static String TAG = PlayerActivity.class.getSimpleName();
    PlayerFragment playerFragment;
    FrameLayout topBar;
    RelativeLayout bottomBar;
    FrameLayout progressContainer;
    TextView remainingTimeText;
    TextView titleText;
    TextView subtitleText;
    SeekBar seekBar;
    ImageView fullscreenButton;
    /**
     * Set in onCreate from the intent and set again in initPlayer from the bundle; it is passed to
     * PlayerFragment.play and decides whether the progress views or the play/pause button are
     * hidden.
     */
    boolean isLive;
    ConfigurationPlayer configurationPlayer;
    private ProgressBar loadingBar;
    private ImageButton playPauseButton;
    private FrameLayout adContainer;
    private ImageView posterImage;
    private TextView adCountdownText;
    private RelativeLayout adInfoLayout;
    private GetVideos currentVideos;
    private ImageView closeButton;
    private ImageView backButton;
    /**
     * Creative of the last ad handed to playNext; it is not cleared when the ad ends, and every
     * read of it in this class is guarded by adPlaying.
     */
    private AdCreative currentAd;
    /**
     * True while the queue head being played is an ad; each playNext call resets it before looking
     * at the head.
     */
    private boolean adPlaying;
    /**
     * While true, an empty queue in onEnded does not finish the activity; onEnded clears it once
     * playNext leaves a single entry.
     */
    private boolean waitingForAd;
    /**
     * Main-thread handler that posts hideControlsRunnable; onPause and onDestroy remove all of its
     * callbacks.
     */
    private final Handler handler = new Handler();
    private View overlay;
    private RelativeLayout controlsLayout;
    /**
     * Whether the overlay controls are shown; the tap listener and hideControlsRunnable read it to
     * choose between hiding and showing.
     */
    public boolean controlsVisible = true;
    /**
     * Play order of the session: entries whose ad field is set are ads, the entry without one is
     * the content. The head is what plays, and entries leave only when onEnded finds them started.
     */
    final ArrayList<GetVideos> videoQueue = new ArrayList<>();
    /**
     * Passed to AdTracker.trackProgress; playNext resets it to -1 on each call.
     */
    private int adIndex = -1;
    /**
     * Break start and end tracking events for the preroll and postroll groups; each is dispatched
     * at most once and set to null right after.
     */
    TrackingEvent prerollStart;
    TrackingEvent prerollEnd;
    TrackingEvent postrollStart;
    TrackingEvent postrollEnd;
    /**
     * When true, onEnded stops after hiding the loading bar and does not advance the queue; a new
     * ad result resets it to false.
     */
    boolean adsCancelled;
    String liveId = "";
    /**
     * Single-thread scheduler running the UI tick; shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Chooses the live or on-demand path, then sets up tracking. On the live path the player is
     * built inside nested asynchronous callbacks, so initPlayer may run after onCreate returns; on
     * the other path it runs at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments for the on-demand player; the live path builds its own bundle once the id is
        // known.
        Bundle bundle = new Bundle();

        // Only the presence of the live extra matters here; its value is not read.
        if (getIntent().getSerializableExtra(liveExtra) != null) {
            // If this is a live video, first we have to query for the PFV's program information,
            // at the live URL of the service info
            RestClient.getUrlForLiveContent(this, new RestClient.RestClientUrlHandler<String>() {
            @Override
            public void handle(String channelId) {
            // channelId is the URL RestClient handed back and is fetched as is.
            RestClient.get(PlayerActivity.this, channelId, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    super.onSuccess(statusCode, headers, responseString);

                    try {
                        JSONObject result = new JSONObject(responseString);
                        // The programmes sit at INFOPROGS.CHANNELS.CHANNEL.PROGRAMS.PROG; a
                        // missing level throws JSONException, which the outer catch turns into
                        // closeWithError.
                        JSONArray progArray = result.getJSONObject("INFOPROGS")
                                .getJSONObject("CHANNELS")
                                .getJSONObject("CHANNEL")
                                .getJSONObject("PROGRAMS")
                                .getJSONArray("PROG");
                        List<LiveProgram> broadcasts = new ArrayList<>();
                        // Start times are day/month/year with hours, minutes, seconds and a
                        // fraction field parsed as milliseconds, all read as UTC.
                        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SS", Locale.getDefault());
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // A programme whose JSON or start time fails to parse is logged and
                        // skipped; the loop goes on with the next one.
                        for (int j = 0; j < progArray.length(); j++) {
                            try {
                                JSONObject program = progArray.getJSONObject(j);

                                LiveProgram broadcast = new LiveProgram();

                                JSONObject tc = program.getJSONObject("TC").getJSONObject("TC");

                                Date date = format.parse(tc.getString("@STRT"));

                                Calendar startDate = Calendar.getInstance();
                                startDate.setTime(date);
                                broadcast.setStartDate(startDate);

                                Calendar endDate = Calendar.getInstance();
                                endDate.setTime(date);

                                // The duration is split on colons and added as hours, minutes and
                                // seconds; a fraction on the seconds is dropped by the int cast,
                                // so "01:30:15.5" ends 1 h 30 min 15 s after the start.
                                String[] times = tc.getString("@DRTN").split(":");

                                endDate.add(Calendar.HOUR, Integer.parseInt(times[0]));
                                endDate.add(Calendar.MINUTE, Integer.parseInt(times[1]));
                                endDate.add(Calendar.SECOND, (int) Float.parseFloat(times[2]));
                                broadcast.setEndDate(endDate);

                                broadcast.broadcastId = Long.parseLong(program.getString("@DIFID"));
                                broadcast.numAffaire = program.getString("@AFFPNUM");
                                // The CSA5 flag is set only when the rating string is exactly
                                // "18".
                                broadcast.setCSA5(program.getJSONObject("ATTRIBUTES").getString("RATING").equals("18"));
                                // RIGHTS is parsed as a base-2 string, so "101" gives 5.
                                broadcast.setRights(Long.parseLong(program.getJSONObject("ATTRIBUTES").getString("RIGHTS"), 2));

                                // The regex matches a literal backslash followed by n, not a
                                // newline character; text before it becomes the title and the part
                                // after the first such marker the subtitle.
                                String[] titleAndSubtitle = program.getString("@TITLE").split("\\\\n");
                                broadcast.title = titleAndSubtitle[0];
                                if (titleAndSubtitle.length > 1) {
                                    broadcast.subtitle = titleAndSubtitle[1];
                                }

                                broadcasts.add(broadcast);
                            } catch (JSONException | ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // The id the live player uses comes from ServiceInfo, not from the
                        // programme feed.
                        ServiceInfo.getInfo(PlayerActivity.this, new ServiceInfo.ServiceInfoHandler() {
                            @Override
                            public void handle(ServiceInfo serviceInfo) {
                                liveId = serviceInfo.getLive().getLiveIdPfv();

                                // With an empty id initPlayer is not called, so no layout or
                                // player is set up.
                                if (!liveId.equals("")) {

                                    Bundle bundle = new Bundle();
                                    bundle.putString(liveExtra, liveId);

                                    initPlayer(bundle);

                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String responseString) {
                                closeWithError();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        closeWithError();
                    }
                }

                @Override
                public void onFailure(Throwable error, String responseString) {
                    closeWithError();
                }

                // Runs after success or failure and hands this response handler back to
                // RestClient.
                @Override
                public void onFinish() {
                    RestClient.release(this);
                }
            });
            }

            @Override
            public void onFailure(Throwable error, String content) {
                closeWithError();
            }
            });

            // Set at once, before the asynchronous calls return; initPlayer sets it again from its
            // bundle.
            isLive = true;
        } else {
            isLive = false;

            if (getIntent().getSerializableExtra(contentExtra) != null) {
                bundle.putSerializable(contentExtra, getIntent().getSerializableExtra(contentExtra));
            } else if (getIntent().getSerializableExtra(contentMeaExtra) != null) {
                bundle.putSerializable(contentMeaExtra, getIntent().getSerializableExtra(contentMeaExtra));
            }

            initPlayer(bundle);
        }

        // Taken from the shared ConfigurationHelper when not yet set; it can still be null, which
        // skips screen tracking here and ads in initPlayer.
        if (configurationPlayer == null) {
            configurationPlayer = ConfigurationHelper.getInstance().getConfigurationPlayer();
        }

        ConfigurationPlayer config = configurationPlayer;

        // Publishing the configuration into TrackingConfig lets playNext send a video tracking
        // event for each content item.
        if (config != null) {
            TrackingUtils.trackScreen(this, config.comscorePixelURL);
            TrackingConfig.configuration = config;
            TrackingConfig.enabled = true;
        }

    }

    /**
     * Sets the layout, adds the PlayerFragment, wires the controls, requests the video description
     * and starts the UI tick. The fragment listener set near the end drives the queue, since each
     * ended item leads to playNext. On the live path this runs from a network callback.
     */
    private void initPlayer(Bundle bundle) {

        setContentView(R.layout.activity_player);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        playerFragment = new PlayerFragment();
        playerFragment.setArguments(bundle);
        ft.add(R.id.player_container, playerFragment, null);
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved, as can happen when initPlayer runs from a callback.
        ft.commitAllowingStateLoss();

        // These two views are looked up only when null, so the play/pause listener is attached
        // once per activity instance.
        if (loadingBar == null) {
            loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        }

        if (playPauseButton == null) {
            playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles playWhenReady; taps before the fragment has a player do nothing.
                    if (playerFragment.player != null) {
                        if (playerFragment.player.getPlayWhenReady()) {
                            playerFragment.player.setPlayWhenReady(false);
                        } else {
                            playerFragment.player.setPlayWhenReady(true);
                        }
                    }
                }
            });
        }

        topBar = (FrameLayout) findViewById(R.id.top_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        remainingTimeText = (TextView) findViewById(R.id.remaining_time_text);
        titleText = (TextView) findViewById(R.id.title_text);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);
        adCountdownText = (TextView) findViewById(R.id.ad_countdown_text);
        adInfoLayout = (RelativeLayout) findViewById(R.id.ad_info_layout);
        progressContainer = (FrameLayout) findViewById(R.id.progress_container);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        posterImage = (ImageView) findViewById(R.id.poster_image);
        backButton = (ImageView) findViewById(R.id.back_button);
        closeButton = (ImageView) findViewById(R.id.close_button);
        fullscreenButton = (ImageView) findViewById(R.id.toggle_fullscreen);

        // On-demand shows the seek bar, progress and remaining time; live hides the play/pause
        // button instead.
        if (!isLive) {
            seekBar.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            remainingTimeText.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
        }

        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                PlayerActivity.this.finish();
            }
        };
        backButton.setOnClickListener(dismissClickListener);
        closeButton.setOnClickListener(dismissClickListener);

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between landscape and portrait, then after 3 s hands orientation back to
                // the sensor so the device can rotate freely again.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                // A fresh Handler rather than the activity's handler, so the clears in onPause and
                // onDestroy do not cancel this reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                }, 3000);
            }
        });

        overlay = findViewById(R.id.overlay);

        LinearLayout animationContainer = (LinearLayout) findViewById(R.id.animation_container);

        controlsLayout = (RelativeLayout) findViewById(R.id.controls_layout);

        // When shown, a tap hides the controls over 250 ms and cancels the pending auto-hide; when
        // hidden, they come back only while no ad is playing, with a new auto-hide 4 s later.
        View.OnClickListener toggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    hideControls(250);
                    handler.removeCallbacks(hideControlsRunnable);
                } else if (!adPlaying) {
                    controlsVisible = true;

                    if (!isLive) {
                        ViewFader.fadeIn(seekBar, 150, 0);
                        ViewFader.fadeIn(progressContainer, 150, 0);
                        ViewFader.fadeIn(remainingTimeText, 150, 0);
                    }

                    if (playerFragment != null) {
                        // The loading bar follows the player's loading state, and stays hidden
                        // when there is no player yet.
                        setLoadingVisible(playerFragment.player != null ? playerFragment.player.isLoading() : false);
                    }

                    ViewFader.fadeIn(titleText, 150, 0);
                    ViewFader.fadeIn(subtitleText, 150, 0);
                    ViewFader.fadeIn(bottomBar, 150, 0);
                    ViewFader.fadeIn(topBar, 150, 0);
                    ViewFader.fadeIn(fullscreenButton, 150, 0);
                    handler.postDelayed(hideControlsRunnable, 4000);
                }
            }
        };

        animationContainer.setOnClickListener(toggleClickListener);
        controlsLayout.setOnClickListener(toggleClickListener);

        String videosUrl = "";

        // Get content URL
        if (bundle.get(contentExtra) != null) {
            // Each branch also fixes isLive from the bundle, overriding the value set in onCreate.
            Content content = (Content) bundle.get(contentExtra);

            videosUrl = getString(R.string.get_videos);
            // The id is put in with a literal replace of "%1$s", not String.format. If none of the
            // three extras is present, videosUrl stays empty.
            videosUrl = videosUrl.replace("%1$s", content.getId());

            isLive = false;
        } else if (bundle.get(contentMeaExtra) != null) {
            ContentMEA content = (ContentMEA) bundle.get(contentMeaExtra);

            videosUrl = getString(R.string.get_videos);
            videosUrl = videosUrl.replace("%1$s", content.getId());

            isLive = false;
        } else if (bundle.get(liveExtra) != null) {
            String content = bundle.getString(liveExtra);

            videosUrl = getString(R.string.get_videos);
            videosUrl = videosUrl.replace("%1$s", content);

            isLive = true;
        }

        Context context = getApplicationContext();

        // The Retrofit service is created once and kept in a static field shared by all player
        // instances.
        if (ApiClient.canalService == null) {
            //create endpoint
            ApiClient.canalService = ApiClient.createRetrofit(ApiClient.createHttpClient(false),
                    context.getString(R.string.BASE_URL) + "/").create(CanalService.class);
        }
        CanalService service = ApiClient.canalService;
        // The request runs on a new thread and results arrive on the main thread, so onNext can
        // touch views and videoQueue.
        Observable<GetVideos> observable = service.getVideos(videosUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        // Each player keeps its own subscription. It is released on completion, on error and when
        // the player is destroyed.
        subscription = observable.subscribe(new Subscriber<GetVideos>() {
            @Override
            public void onCompleted() {
                SubscriptionUtils.unsubscribe(subscription);
            }

            @Override
            public void onError(Throwable e) {
                SubscriptionUtils.unsubscribe(subscription);
                Logger.logException(TAG, e);
            }

            @Override
            public void onNext(GetVideos getVideos) {

                currentVideos = getVideos;

                // A null result starts nothing: no ad request and no playback.
                if (currentVideos != null) {

                    // Queued at once, but the ad callback clears the queue and rebuilds it, so the
                    // final order comes from there.
                    videoQueue.add(currentVideos);

                    if (configurationPlayer == null) {
                        configurationPlayer = ConfigurationHelper.getInstance().getConfigurationPlayer();
                    }

                    final Context context = PlayerActivity.this;
                    final ConfigurationPlayer config = configurationPlayer;
                    // Called with the ad groups or with null; in each case it rebuilds videoQueue
                    // and starts playback.
                    final AdTracker.AdResultCallback callback = new AdTracker.AdResultCallback() {

                        @Override
                        public void onResult(ArrayList<AdGroup> result) {

                            // This reads currentVideos when the ad result arrives, so it picks up
                            // the latest onNext value, not always getVideos.
                            GetVideos video = currentVideos;

                            // Clearing first drops the entry added in onNext, so the video ends up
                            // queued once.
                            videoQueue.clear();

                            // Break events and the cancel flag are reset so nothing from an
                            // earlier result carries over.
                            prerollStart = null;
                            prerollEnd = null;
                            postrollStart = null;
                            postrollEnd = null;
                            adsCancelled = false;

                            int count = result != null ? result.size() : 0;

                            if (count > 0) {

                                int adCount = 0;
                                // Only the last breakStart and breakEnd seen for each label are
                                // kept, and labels other than preroll and postroll are ignored.
                                // The creative count gathered here decides whether any ad is
                                // queued.
                                for (int i = 0; i < count; i++) {
                                    AdGroup group = result.get(i);

                                    int eventCount = group.events.size();
                                    for (int j = 0; j < eventCount; j++) {
                                        TrackingEvent event = group.events.get(j);

                                        if (group.label.equals("preroll")) {
                                            switch (event.event) {
                                                case "breakStart":
                                                    prerollStart = event;
                                                    break;
                                                case "breakEnd":
                                                    prerollEnd = event;
                                            }
                                        } else if (group.label.equals("postroll")) {
                                            switch (event.event) {
                                                case "breakStart":
                                                    postrollStart = event;
                                                    break;
                                                case "breakEnd":
                                                    postrollEnd = event;
                                            }
                                        }
                                    }

                                    adCount += group.creatives.size();
                                }

                                if (adCount > 0) {
                                    // Loop through the ads and add to queue
                                    ArrayList<GetVideos> videos = new ArrayList<>();
                                    // Each creative becomes its own queue entry, marked as an ad
                                    // through its ad field.
                                    for (int i = 0; i < count; i++) {
                                        AdGroup group = result.get(i);

                                        int creativeCount = group.creatives.size();
                                        for (int k = 0; k < creativeCount; k++) {
                                            AdCreative creative = group.creatives.get(k);
                                            GetVideos v = new GetVideos();
                                            v.ad = creative;

                                            videos.add(v);
                                        }
                                    }

                                    ArrayList<GetVideos> preRolls = new ArrayList<>();
                                    ArrayList<GetVideos> postRolls = new ArrayList<>();
                                    int size = videos.size();
                                    for (int i = 0; i < size; i++) {
                                        GetVideos v = videos.get(i);

                                        // Any type other than "postroll" counts as a preroll:
                                        // creatives A (preroll), B (postroll) and C (midroll) give
                                        // the queue A, C, video, B.
                                        switch (v.ad.type) {
                                            case "preroll":
                                            default:
                                                preRolls.add(v);
                                                break;
                                            case "postroll":
                                                postRolls.add(v);
                                                break;
                                        }

                                    }

                                    // First add all preroll ads in the listed order
                                    for (int i = 0; i < preRolls.size(); i++) {
                                        videoQueue.add(preRolls.get(i));
                                    }

                                    // Then the actual video
                                    videoQueue.add(video);

                                    // Then the postroll ads in the listed order
                                    for (int i = 0; i < postRolls.size(); i++) {
                                        videoQueue.add(postRolls.get(i));
                                    }

                                    // Starts the head, which is the first preroll when there is
                                    // one, otherwise the video.
                                    playNext();
                                } else {
                                    // Ad groups without creatives: the video plays alone, and
                                    // queueAndPlay sends any preroll break events straight away.
                                    queueAndPlay(video);
                                }

                            } else {
                                queueAndPlay(video);
                            }

                        }
                    };
                    // Duration sent with the ad request; an empty value falls back to 400,
                    // otherwise the string is parsed as an int.
                    int duration;
                    if (TextUtils.isEmpty(getVideos.duration)) {
                        duration = 400;
                    } else {
                        duration = Integer.parseInt(getVideos.duration);
                    }

                    String device;
                    // The device label comes from the isTablet resource and is one of two
                    // non-empty strings, so it never fails the hasType check below.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        device = "Tablette";
                    } else {
                        device = "Mobile";
                    }

                    // The rubric path joins univers, rubrique and categorie with slashes, skipping
                    // empty parts: "a", "b", "" gives "a/b", and an empty univers with "b" gives
                    // "/b".
                    String rubrics = "";
                    if (!TextUtils.isEmpty(getVideos.rubriquage.univers))
                        rubrics += getVideos.rubriquage.univers;

                    if (!TextUtils.isEmpty(getVideos.rubriquage.rubrique))
                        rubrics += "/" + getVideos.rubriquage.rubrique;

                    if (!TextUtils.isEmpty(getVideos.rubriquage.categorie))
                        rubrics += "/" + getVideos.rubriquage.categorie;

                    // Until App has fetched the player configuration there is none: no ads then.
                    if (config == null) {
                        callback.onResult(null);
                        return;
                    }
                    boolean isEnabled = config.freewheelActivation;
                    int errorMax = config.freewheelErrorMax;
                    int waitingDelay = config.freewheelAdWaitingDelay;
                    String serverURL = config.freewheelServerURL;
                    boolean noPUB = getVideos.pub.noPUB;
                    String id = getVideos.id;

                    // Ads are requested only when activation is on, a server URL is set, the
                    // rubric path is non-empty, noPUB is false and the error count has not passed
                    // the maximum; a count equal to the maximum still allows them. Otherwise the
                    // video plays without ads.
                    boolean hasType = isEnabled && !TextUtils.isEmpty(serverURL) && !TextUtils.isEmpty(device);
                    boolean hasRubrics = !TextUtils.isEmpty(rubrics) && !noPUB;
                    boolean errorLimit = AdTracker.errorCount > errorMax;

                    if (!hasType || !hasRubrics || errorLimit) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    // A load task left from an earlier request is cancelled and replaced by the
                    // new one.
                    if (AdTracker.loadTask != null) {
                        AdTracker.loadTask.cancel(true);
                        AdTracker.loadTask = null;
                    }
                    // Runs on AsyncTask's serial executor and reports through the callback above.
                    AdTracker.loadTask = new AdLoadTask(serverURL, rubrics, duration, false, false, id, device, context, waitingDelay, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });

        // The tick below repeats this check during playback, so a live stream also loses these
        // views once playback starts.
        if (playerFragment != null && playerFragment.live) {
            remainingTimeText.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }

        // Runs off the UI thread and posts its work to it; it does nothing until the player
        // position is past zero.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (playerFragment != null && playerFragment.player != null && playerFragment.player.getCurrentPosition() > 0) {
                            if (playerFragment.player != null && playerFragment.live) {
                                remainingTimeText.setVisibility(View.GONE);
                                seekBar.setVisibility(View.GONE);
                                progressContainer.setVisibility(View.GONE);
                            } else {
                                // Remaining time as [hh:]mm:ss, with hours only when non-zero:
                                // 3,725,000 ms gives "01:02:05", 65,000 ms gives "01:05", and zero
                                // or less gives an empty string.
                                long milliseconds = playerFragment.player.getDuration() - playerFragment.player.getCurrentPosition();

                                final StringBuilder time = new StringBuilder("");

                                if (milliseconds > 0) {
                                    // Whole days are subtracted and not shown, so the hours field
                                    // stays under 24.
                                    long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
                                    milliseconds -= TimeUnit.DAYS.toMillis(days);
                                    long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
                                    milliseconds -= TimeUnit.HOURS.toMillis(hours);
                                    long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
                                    milliseconds -= TimeUnit.MINUTES.toMillis(minutes);
                                    long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);

                                    if (hours > 0) {
                                        if (hours < 10) {
                                            time.append("0");
                                        }
                                        time.append(hours);
                                        time.append(":");
                                    }

                                    if (minutes < 10) {
                                        time.append("0");
                                    }
                                    time.append(minutes);
                                    time.append(":");

                                    if (seconds < 10) {
                                        time.append("0");
                                    }
                                    time.append(seconds);
                                }

                                remainingTimeText.setText(time.toString());
                                // Progress is a percentage of the duration: 30,000 ms of 120,000
                                // gives 25. Secondary progress shows the buffered percentage.
                                seekBar.setProgress(playerFragment.player.getCurrentPosition() > 0 && playerFragment.player.getDuration() > 0 ? Math.round(playerFragment.player.getCurrentPosition() * 100 / playerFragment.player.getDuration()) : 0);
                                seekBar.setSecondaryProgress(playerFragment.player.getBufferedPercentage());
                            }

                            if (adPlaying) {
                                if (adCountdownText != null) {
                                    // The countdown sums the durations (seconds times 1000) of
                                    // queued ads with the current ad's type, the current one
                                    // included while still queued, minus the fragment position:
                                    // prerolls of 15 and 20 s at 5,000 ms give 30.
                                    long time = 0;
                                    for (int i = 0; i < videoQueue.size(); i++) {
                                        if (videoQueue.get(i).ad != null && currentAd != null && videoQueue.get(i).ad.type.equals(currentAd.type)) {
                                            time += videoQueue.get(i).ad.duration * 1000;
                                        }
                                    }

                                    long dt = (time - playerFragment.getCurrentPosition()) / 1000;

                                    if (currentAd == null) {
                                        adCountdownText.setText(null);
                                    } else {
                                        switch (currentAd.type) {
                                            case "preroll":
                                            default:
                                                // More than 1 takes the plural "secondes", 1 or less
                                                // the singular.
                                                if (dt > 1)
                                                    adCountdownText.setText(getString(R.string.advertisement) + " " + dt + " secondes");
                                                else
                                                    adCountdownText.setText(getString(R.string.advertisement) + " " + dt + " seconde");
                                                break;
                                            case "postroll":
                                                if (dt > 1)
                                                    adCountdownText.setText(getString(R.string.end_advertisement) + " " + dt + " secondes");
                                                else
                                                    adCountdownText.setText(getString(R.string.end_advertisement) + " " + dt + " seconde");
                                                break;
                                        }
                                    }
                                }

                                // Progress tracking errors are swallowed so the tick keeps
                                // running.
                                try {
                                    if (videoQueue.size() > 0) {
                                        AdTracker.trackProgress(PlayerActivity.this, currentAd, playerFragment.getCurrentPosition(), adIndex);
                                    }
                                } catch (Exception ignored) {
                                }

                                // The click-through area shows only for ads with a click URL; the
                                // countdown shows for every ad.
                                if (adCountdownText != null && adInfoLayout != null) {
                                    if (currentAd != null && !TextUtils.isEmpty(currentAd.clickUrl)) {
                                        ViewFader.fadeIn(adInfoLayout, 250, 0);
                                    } else {
                                        adInfoLayout.setVisibility(View.GONE);
                                    }

                                    ViewFader.fadeIn(adCountdownText, 250, 0);
                                }
                            }
                        }

                    }
                });
            }
        };

        // The tick runs every 200 ms on a background thread, and each run hops to the UI thread
        // before touching any view. It is shut down when the player is destroyed.
        scheduler = Executors.newScheduledThreadPool(1);

        scheduler.scheduleAtFixedRate(runnable, 0, 200, TimeUnit.MILLISECONDS);

        // Setup listener in PlayerFragment
        playerFragment.listener = new PlayerFragment.PlayerListener() {
            // Called by the fragment when its play state changes; refreshes titles and poster from
            // the fragment, schedules auto-hide and brings playback in line with the new state.
            @Override
            public void onPlayingChanged(boolean isPlaying) {

                // When the player is doing something, show controls and hide overlay
                if (controlsLayout != null && overlay != null) {
                    overlay.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.VISIBLE);
                }

                setLoadingVisible(false);

                titleText.setText(playerFragment.title);
                subtitleText.setText(playerFragment.subtitle);

                if (!TextUtils.isEmpty(playerFragment.thumbnail)) {
                    // Picasso loads the thumbnail into the poster, scaled to fill it and cropped
                    // at the centre.
                    Picasso.with(getApplicationContext()).load(playerFragment.thumbnail).fit().centerCrop().into(posterImage, null);

                    posterImage.setVisibility(View.VISIBLE);
                } else {
                    posterImage.setVisibility(View.GONE);
                }

                // Set controls to disappear after a certain number of seconds
                handler.postDelayed(hideControlsRunnable, 4000);

                // Play or pause based on state
                if (isPlaying) {
                    resumePlayback();
                } else {
                    pausePlayback();
                }
            }

            @Override
            public void onEnded() {
                setLoadingVisible(false);

                if (adsCancelled)
                    return;

                if (playerFragment != null) {
                    playerFragment.release();
                }

                // After an ad its completion is reported; after the content, a pending postroll
                // break start is sent before the first postroll plays.
                if (adPlaying) {
                    try {
                        AdTracker.dispatchEvents(PlayerActivity.this, currentAd, "complete");
                    } catch (Exception e) {
                    }
                } else {
                    if (postrollStart != null) {
                        AdTracker.dispatchEvent(PlayerActivity.this, postrollStart);
                        postrollStart = null;
                    }
                }

                // Entries whose started flag is set are removed here; playNext itself never
                // removes anything from the queue.
                if (videoQueue.size() > 0) {
                    for (int i = 0; i < videoQueue.size(); i++) {
                        if (videoQueue.get(i).started) {
                            videoQueue.remove(i);
                        }
                    }
                }

                if (videoQueue.size() > 0) {
                    playNext();

                    // With one entry left, waitingForAd is cleared so the next empty queue
                    // finishes the activity.
                    if (videoQueue.size() == 1) {
                        waitingForAd = false;
                    }
                } else {
                    // Queue empty: the postroll break end is sent if pending, then the activity
                    // finishes unless waitingForAd is set.
                    if (postrollEnd != null) {
                        AdTracker.dispatchEvent(PlayerActivity.this, postrollEnd);
                        postrollEnd = null;
                    }

                    if (!waitingForAd) {
                        PlayerActivity.this.finish();
                    }
                }
            }

            @Override
            public void onIdle() {
                setLoadingVisible(false);
            }

            @Override
            public void onBuffering() {
                setLoadingVisible(true);
            }

            @Override
            public void onError() {
                setLoadingVisible(false);
                if (adPlaying) {
                    try {
                        AdTracker.dispatchEvents(PlayerActivity.this, currentAd, "Error");
                    } catch (Exception e) {
                    }
                    onEnded();
                }
            }
        };

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-hide is held off while the user drags the seek bar.
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Set controls to disappear after a certain number of seconds
                handler.postDelayed(hideControlsRunnable, 4000);

                if (playerFragment != null && playerFragment.player != null) {
                    // Seeks to the chosen percentage: a duration of 120,000 ms and progress 25
                    // give 120,000 / 100 × 25 = 30,000 ms.
                    playerFragment.player.seekTo(Math.round(playerFragment.player.getDuration()) / 100 * seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Plays the video with no ad before it: pending preroll break start and end are sent together
     * first, then the video is queued and started.
     */
    private void queueAndPlay(GetVideos video) {
        if (prerollStart != null) {
            AdTracker.dispatchEvent(this, prerollStart);
            prerollStart = null;
        }

        if (prerollEnd != null) {
            AdTracker.dispatchEvent(this, prerollEnd);
            prerollEnd = null;
        }

        videoQueue.add(video);
        playNext();
    }

    /**
     * Plays the head of videoQueue without removing it, and does nothing when the activity is
     * finishing or the queue is empty. An ad gets the ad controls and its break start sent once;
     * the content gets the normal controls, the pending preroll break end and, when tracking is
     * enabled, a video view event.
     */
    final void playNext() {

        if (isFinishing())
            return;

        int size = videoQueue.size();

        // Reset before the head is checked, so an empty queue leaves adPlaying false.
        adIndex = -1;
        adPlaying = false;
        if (size > 0) {
            GetVideos currentVideo = videoQueue.get(0);

            if (currentVideo.ad != null) {
                AdCreative creative = currentVideo.ad;
                adPlaying = true;
                currentAd = creative;
                if (prerollStart != null && currentAd.type.equals("preroll")) {
                    AdTracker.dispatchEvent(this, prerollStart);
                    prerollStart = null;
                }

                if (postrollStart != null && currentAd.type.equals("postroll")) {
                    AdTracker.dispatchEvent(this, postrollStart);
                    postrollStart = null;
                }
                updateAdControls(false, currentAd);
                playerFragment.play(currentVideo, isLive);
            } else {
                updateAdControls(true, null);

                if (prerollEnd != null) {
                    AdTracker.dispatchEvent(this, prerollEnd);
                    prerollEnd = null;
                }

                adPlaying = false;

                playerFragment.play(currentVideo, isLive);

                if (TrackingConfig.configuration != null && TrackingConfig.enabled) {
                    TrackingUtils.trackVideo(isLive, currentVideo.infos.titrage.titre, "visualisation", TrackingConfig.configuration.cp_player, TrackingConfig.configuration.cp_site, TrackingConfig.configuration.cp_entite, currentVideo.rubriquage.univers, currentVideo.rubriquage.rubrique, currentVideo.rubriquage.categorie, currentVideo.id);
                }
            }
        }
    }

    /**
     * isVideo true shows the player controls and hides the ad overlay; false does the reverse and,
     * for a creative with a click URL, makes the ad info area open that URL in a Custom Tab and
     * pause the player. Nothing changes when the ad views are missing.
     */
    private void updateAdControls(boolean isVideo, final AdCreative creative) {
        if (adCountdownText != null && adInfoLayout != null) {
            if (isVideo) {
                ViewFader.fadeOut(adInfoLayout, 0, 0);
                ViewFader.fadeOut(adCountdownText, 0, 0);
                ViewFader.fadeOut(closeButton, 0, 0);
                ViewFader.fadeIn(bottomBar, 0, 0);
                ViewFader.fadeIn(topBar, 0, 0);
                ViewFader.fadeIn(seekBar, 0, 0);
                ViewFader.fadeIn(progressContainer, 0, 0);
                ViewFader.fadeIn(remainingTimeText, 0, 0);
                ViewFader.fadeIn(titleText, 0, 0);
                ViewFader.fadeIn(subtitleText, 0, 0);
                ViewFader.fadeIn(bottomBar, 0, 0);
                ViewFader.fadeIn(backButton, 0, 0);
                ViewFader.fadeIn(playPauseButton, 0, 0);
                ViewFader.fadeIn(fullscreenButton, 0, 0);
            } else {
                ViewFader.fadeIn(adInfoLayout, 0, 0);
                ViewFader.fadeIn(adCountdownText, 0, 0);
                ViewFader.fadeIn(closeButton, 0, 0);
                ViewFader.fadeOut(bottomBar, 0, 0);
                ViewFader.fadeOut(topBar, 0, 0);
                ViewFader.fadeOut(backButton, 0, 0);
                ViewFader.fadeOut(playPauseButton, 0, 0);
                ViewFader.fadeOut(fullscreenButton, 0, 0);

                if (creative != null && !TextUtils.isEmpty(creative.clickUrl)) {
                    adInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any failure while building or launching the tab is swallowed, and
                            // the player is then not paused.
                            try {

                                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                intentBuilder.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme()));
                                intentBuilder.setSecondaryToolbarColor(ResourcesCompat.getColor(getResources(), R.color.black, getTheme()));
                                intentBuilder.setStartAnimations(PlayerActivity.this, R.anim.slide_in_right, 0);
                                intentBuilder.setExitAnimations(PlayerActivity.this, 0, R.anim.slide_out_right);

                                CustomTabsIntent customTabsIntent = intentBuilder.build();

                                // Launch Custom Tabs
                                customTabsIntent.launchUrl(PlayerActivity.this, Uri.parse(creative.clickUrl));

                                if (playerFragment != null) {
                                    playerFragment.pause();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the pause icon, schedules auto-hide and turns playWhenReady on if it is off; used by
     * onResume and on play state changes.
     */
    private void resumePlayback() {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
        }

        handler.postDelayed(hideControlsRunnable, 4000);

        if (playerFragment != null) {
            if (playerFragment.player != null && !playerFragment.player.getPlayWhenReady()) {
                playerFragment.player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Shows the play icon, pauses through the fragment and cancels auto-hide so the controls stay
     * visible while paused.
     */
    private void pausePlayback() {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }

        if (playerFragment != null) {
            playerFragment.pause();
        }

        handler.removeCallbacks(hideControlsRunnable);
    }

    void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the controls hidden and fades out the bars, texts, progress views, ad container,
     * loading bar and fullscreen button over the given milliseconds.
     */
    public final void hideControls(int duration) {
        controlsVisible = false;
        ViewFader.fadeOut(titleText, duration, 0);
        ViewFader.fadeOut(subtitleText, duration, 0);
        ViewFader.fadeOut(bottomBar, duration, 0);
        ViewFader.fadeOut(topBar, duration, 0);
        ViewFader.fadeOut(topBar, duration, 0);
        ViewFader.fadeOut(adContainer, duration, 0);
        ViewFader.fadeOut(progressContainer, duration, 0);
        ViewFader.fadeOut(remainingTimeText, duration, 0);
        ViewFader.fadeOut(seekBar, duration, 0);
        ViewFader.fadeOut(adContainer, duration, 0);
        ViewFader.fadeOut(loadingBar, duration, 0);
        ViewFader.fadeOut(fullscreenButton, duration, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The "close" ad event is sent after the normal back handling, and only while an ad is on
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (adPlaying) {
            AdTracker.dispatchEvents(this, currentAd, "close");
        }
    }

    /** Without the live programme or its id no player can be built: the error shows and the player closes. */
    private void closeWithError() {
        Toast.makeText(this, R.string.error_http, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Stops what would otherwise keep running after the views: handler callbacks, the tick thread
     * and the video request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        SubscriptionUtils.unsubscribe(subscription);
    }

    /**
     * Clears every callback on the activity handler, auto-hide included, then pauses playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        pausePlayback();
    }

    /**
     * Pauses the fragment, then reports an ad pause only when the fragment's paused flag is still
     * false after that call.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playerFragment != null) {
            playerFragment.pause();

            if (adPlaying && !playerFragment.paused) {
                AdTracker.dispatchEvents(this, currentAd, "pause");
            }
        }
    }

    /**
     * Each return to the foreground during an ad reports a resume.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (adPlaying) {
            AdTracker.dispatchEvents(this, currentAd, "resume");
        }
    }

    /**
     * Restarts playback and hides the system bars; sticky immersive mode is added only above API
     * 18, since that flag exists from API 19.
     */
    @Override
    protected void onResume() {
        super.onResume();

        resumePlayback();

        View decorView = getWindow().getDecorView();
        int uiOptions;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Hides the controls if shown and removes any other pending copies of itself, so the several
     * postDelayed calls in this class lead to a single hide.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (controlsVisible) {
                hideControls(200);
                handler.removeCallbacks(hideControlsRunnable);
            }
        }
    };
}
