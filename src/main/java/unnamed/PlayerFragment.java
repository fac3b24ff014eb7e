/*
 * Plays video through ExoPlayer inside a fragment and reports player states to a PlayerListener.
 * onCreate prepares what play() needs: a bandwidth meter, an adaptive track selection factory and
 * a data source factory that sends a custom user agent; it also installs a process-wide cookie
 * manager. onCreateView inflates the layout once, secures the video surface and reads the live
 * flag from the arguments. play() releases any earlier player, builds a new one on the surface
 * view and prepares the best URL in the given data, so it must follow onCreate and onCreateView.
 * onDetach, onDestroyView and onDestroy each call release().
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.activity.PlayerActivity;
import fr.sysavex.d8d17.model.GetVideos;
import fr.sysavex.d8d17.model.content.Content;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class PlayerFragment extends Fragment implements Player.Listener {
    // Shared cookie manager
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * The singleton meter from onCreate. It is the transfer listener of both data source layers
     * and is also given to every player that play() builds.
     */
    private DefaultBandwidthMeter bandwidthMeter;
    private final String userAgent;
    private final Handler handler = new Handler();
    /**
     * Two digits each for hours, minutes and seconds, in UTC once onCreate runs. Example: 14:05:09
     * UTC formats as "140509".
     */
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("HHmmss", Locale.FRANCE);
    /**
     * True until the player reports STATE_READY, and set back to true by release().
     */
    public boolean paused = true;
    /**
     * Null until play() receives non-null data, and null again after release().
     */
    public ExoPlayer player;
    /**
     * title, subtitle and thumbnail are overwritten only by non-null values, so a video that lacks
     * one of them keeps the previous video's value.
     */
    public String title;
    public String subtitle;
    public String thumbnail;
    /**
     * Set from the arguments in onCreateView, then replaced by the isLive argument on every play()
     * call.
     */
    public boolean live;
    /**
     * May be null; every place that calls it checks for that first.
     */
    public PlayerFragment.PlayerListener listener;
    Subscription subscription;
    private ExoTrackSelection.Factory trackSelectionFactory;
    /**
     * Rebuilt with each player in play() and cleared by release().
     */
    private DefaultTrackSelector trackSelector;
    private AudioManager audioManager;
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Built in onCreate and used by createMediaSource for both HLS and progressive sources, so
     * play() must not run before onCreate.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Null when the layout lacks the frame or view setup was skipped; onVideoSizeChanged checks
     * for null.
     */
    private AspectRatioFrameLayout aspectFrame;
    /**
     * Kept across onDestroyView, so a recreated view reuses the first inflation.
     */
    private View rootView;

    static {
        // ACCEPT_ORIGINAL_SERVER accepts a cookie only when its domain matches the host that sent
        // it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public PlayerFragment() {
        StringBuilder builder = new StringBuilder();
        builder.append("Exoplayer Example ");
        builder.append("(Linux;Android ").append(Build.VERSION.RELEASE);
        builder.append(") ").append("ExoPlayerLib").append("/2.4.3/");
        builder.append(Build.DEVICE).append("/").append(Build.MODEL).append("/")
                .append(Build.MANUFACTURER);
        // Built once per instance in the shape "Exoplayer Example (Linux;Android <release>)
        // ExoPlayerLib/2.4.3/<device>/<model>/<manufacturer>". It is passed to the HTTP factory in
        // onCreate.
        userAgent = builder.toString();
    }

    /**
     * Returns null for a null or empty URI. Only HLS and other (progressive) types are built; any
     * other value throws IllegalStateException, and the exception escapes play().
     */
    private MediaSource createMediaSource(final String uri) {
        MediaSource mediaSource = null;
        if (!TextUtils.isEmpty(uri)) {
            Uri contentUri = Uri.parse(uri);
            // Stream type inferred from the URI
            int type = Util.inferContentType(contentUri);
            // Example: a path ending in .m3u8 gives HLS, one ending in .mp4 gives OTHER, and a
            // .mpd path gives DASH, which reaches the default branch and throws.
            switch (type) {
                case C.CONTENT_TYPE_HLS:
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(contentUri));
                    break;
                case C.CONTENT_TYPE_OTHER:
                    // The default extractors choose a container parser from the stream bytes.
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                            new DefaultExtractorsFactory())
                            .createMediaSource(MediaItem.fromUri(contentUri));
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cache needed values
        context = this.getContext();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context);
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // DefaultDataSource reads file, asset and content URIs itself and hands http and https
        // URIs to the wrapped HTTP factory, which sends userAgent. The bandwidth meter listens to
        // both layers.
        dataSourceFactory = new DefaultDataSource.Factory(context,
                new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter))
                .setTransferListener(bandwidthMeter);
        // Cookie management
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view. This is optional, and
     * non-graphical fragments can return null (which is the default implementation). This will be
     * called between onCreate(Bundle) and onActivityCreated(Bundle).
     * <p/>
     * If you return a View from here, you will later be called in onDestroyView() when the view is
     * being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the
     *                           fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be
     *                           attached to. The fragment should not add the view itself, but this
     *                           can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflation, view setup and reading the argument flags happen only the first time. A view
        // recreated after onDestroyView gets the same root, and the flags are not read again.
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.player_fragment, container, false);
            // Setup video view ...
            if (!this.getActivity().isFinishing() && !this.isRemoving()) {
                surfaceView = (SurfaceView) rootView.findViewById(R.id.surface_view);
                // Prevent screen capture of the video
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    surfaceView.setSecure(true);
                } else {
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                }
                aspectFrame = (AspectRatioFrameLayout) rootView.findViewById(R.id.aspect_ratio_frame);
                if (aspectFrame != null) {
                    aspectFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                }
            }
            // Check flags ...
            if (getArguments().get(PlayerActivity.contentExtra) != null) {
                live = false;
            } else if (getArguments().get(PlayerActivity.contentMeaExtra) != null) {
                live = false;
            } else if (getArguments().getString(PlayerActivity.liveExtra) != null) {
                live = true;
            }
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Abandoning with a null listener matches the null-listener request made when playback
        // reaches STATE_READY.
        audioManager.abandonAudioFocus(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // release() only resets paused when no player exists, so these three lifecycle calls can
        // follow one another in any order.
        release();
    }

    /**
     * Nothing is written to outState, so a recreated fragment starts with default fields and needs
     * a new play() call.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // State is not saved
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        // This runs after release(), so callbacks posted to the handler during release are dropped
        // too.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * With null data only release() runs and isLive is stored. isLive is applied before the data
     * is looked at.
     */
    public void play(final GetVideos data, final boolean isLive) {
        release();
        live = isLive;
        Context activityContext = getContext();
        if (data != null) {
            // release() has just cleared the player, so this normally builds a fresh player and
            // track selector on every call.
            if (player == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activityContext);
                trackSelector = new DefaultTrackSelector(activityContext, trackSelectionFactory);
                // Create the player
                player = new ExoPlayer.Builder(activityContext, renderersFactory).setTrackSelector(trackSelector)
                        .setBandwidthMeter(bandwidthMeter).build();
                // Register listeners and the video surface
                player.addListener(this);
                // The player draws on the surface from onCreateView and reports its events to this
                // fragment.
                player.setVideoSurfaceView(surfaceView);
            }
            // Set before prepare, so playback starts once the source is ready, and the READY
            // callback arrives with playWhenReady true and takes audio focus.
            player.setPlayWhenReady(true);
            if (data instanceof GetVideos) {
                GetVideos videos = data;
                // An ad takes precedence: only its media URL is prepared, and title, subtitle and
                // thumbnail are left untouched.
                if (videos.ad != null) {
                    player.prepare(createMediaSource(videos.ad.mediaUrl));
                } else {
                    // Otherwise the first non-empty URL among hls, hd and iphone is used. Example:
                    // an empty hls and a non-empty hd prepare the hd URL.
                    if (!TextUtils.isEmpty(videos.media.videos.hls)) {
                        player.prepare(createMediaSource(videos.media.videos.hls));
                    } else if (!TextUtils.isEmpty(videos.media.videos.hd)) {
                        player.prepare(createMediaSource(videos.media.videos.hd));
                    } else {
                        player.prepare(createMediaSource(videos.media.videos.iphone));
                    }
                    if (videos.infos.titrage.titre != null) {
                        title = videos.infos.titrage.titre;
                    }
                    if (videos.infos.titrage.sousTitre != null) {
                        subtitle = videos.infos.titrage.sousTitre;
                    }
                    if (videos.media.images.petit != null) {
                        thumbnail = videos.media.images.petit;
                    }
                }
                // The started flag is set on the caller's object whichever URL was chosen.
                videos.started = true;
            } else {
                // query api ...
                String videoUrl = "";
                if ((Object) data instanceof String) {
                    videoUrl = activityContext
                            .getString(R.string.get_videos).replace("%1$s", (String) (Object) data);
                    live = true;
                } else if ((Object) data instanceof Content) {
                    videoUrl = activityContext
                            .getString(R.string.get_videos)
                            .replace("%1$s", ((Content) (Object) data).getId());
                    live = false;
                } else if ((Object) data instanceof ContentMEA) {
                    videoUrl = activityContext.getString(R.string.get_videos)
                            .replace("%1$s", ((ContentMEA) (Object) data).getId());
                    live = false;
                }
                if (subscription != null) {
                    SubscriptionUtils.unsubscribe(subscription);
                }
                Observable<GetVideos> observable = ApiClient
                        .getInstance(this.getContext()).getVideos(videoUrl)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
                subscription = observable.subscribe(new Subscriber<GetVideos>() {
                    @Override
                    public void onCompleted() {
                        SubscriptionUtils.unsubscribe(subscription);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        SubscriptionUtils.unsubscribe(subscription);
                        e.getMessage();
                    }

                    @Override
                    public void onNext(final GetVideos videos) {
                        if (!videos.media.videos.hls.isEmpty()) {
                            player.prepare(createMediaSource(videos.media.videos.hls));
                        } else {
                            player.prepare(createMediaSource(videos.media.videos.iphone));
                        }
                        if (videos.infos.titrage.titre != null) {
                            title = videos.infos.titrage.titre;
                        }
                        if (videos.infos.titrage.sousTitre != null) {
                            subtitle = videos.infos.titrage.sousTitre;
                        }
                        if (videos.media.images.petit != null) {
                            thumbnail = videos.media.images.petit;
                        }
                    }
                });
            }
        }
    }

    /**
     * Position in milliseconds, or 0 when no player exists.
     */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Keeps the player so playback can resume. The READY callback that follows, with playWhenReady
     * false, gives up audio focus.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * The listener is removed before stop(), so the state changes that stopping causes do not come
     * back into onPlayerStateChanged. Exceptions are swallowed, and with no player only paused is
     * reset.
     */
    public void release() {
        try {
            if (player != null) {
                player.removeListener(this);
                player.stop();
                player.release();
                player = null;
                trackSelector = null;
            }
            paused = true;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // Ensure activity is not finishing
        try {
            // A finishing activity or a detached fragment releases the player here; the state is
            // still passed to the listener below.
            if (getActivity().isFinishing() || isDetached()) {
                release();
            }
        } catch (Exception ignore) {
        }

        // Only the four states below reach the listener; any other code is ignored.
        switch (playbackState) {
            case Player.STATE_IDLE:
                if (listener != null) {
                    listener.onIdle();
                }
                break;
            case Player.STATE_BUFFERING:
                if (listener != null) {
                    listener.onBuffering();
                }
                break;
            case Player.STATE_READY:
                // STATE_READY is the only state that clears paused and changes audio focus.
                paused = false;
                if (listener != null) {
                    listener.onPlayingChanged(playWhenReady);
                }
                if (playWhenReady) {
                    audioManager.requestAudioFocus(null,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                } else {
                    audioManager.abandonAudioFocus(null);
                }
                break;
            case Player.STATE_ENDED:
                if (listener != null) {
                    listener.onEnded();
                }
                break;
        }
    }

    /**
     * The listener receives no error detail. The player is already released when onError runs, so
     * playing again takes a new play() call.
     */
    @Override
    public void onPlayerError(final PlaybackException e) {
        release();
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onVideoSizeChanged(final VideoSize videoSize) {
        // Example: 1280×720 with a pixel ratio of 1 gives about 1.78. A zero height gives a ratio
        // of 1, which avoids dividing by zero.
        final int width = videoSize.width, height = videoSize.height;
        final float pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio;
        if (aspectFrame != null) {
            aspectFrame.setAspectRatio(height == 0 ? 1 : width * pixelWidthHeightRatio / height);
        }
    }

    /**
     * Called from onPlayerStateChanged and onPlayerError. onPlayingChanged receives playWhenReady
     * each time the player reaches READY.
     */
    public interface PlayerListener {

        void onBuffering();

        void onPlayingChanged(boolean playing);

        void onIdle();

        void onEnded();

        void onError();
    }
}
