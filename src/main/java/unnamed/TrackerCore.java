package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The measurement tracker behind Analytics; its tasks run one at a time on the worker thread.
 * A hit is an HTTP GET of the pixel URL given to setPixelUrl, with the labels added through
 * Analytics.addProperties, the hit's own, and its type as "ns_ap_ev" in the query. A hit that
 * cannot be sent is kept until the next flush.
 * The activity counter (Analytics.beginSession/endSession) sets the app and user states; the
 * milliseconds spent in each are published as "app_&lt;state&gt;" and "user_&lt;state&gt;" labels.
 */
public final class TrackerCore {

    private static final String TAG = "TrackerCore";
    private static final int KEEPALIVE_PERIOD = 20 * 60 * 1000;
    private static final int APP_STATES = ForegroundState.values().length;

    /** One thread that runs the tracker's tasks in order. */
    public static final class Worker {
        private final ThreadPoolExecutor executor =
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        /** Queues the task; with async false, waits until it has run (never from the worker). */
        public void post(Runnable task, boolean async) {
            if (async) {
                executor.execute(task);
                return;
            }
            try {
                executor.submit(task).get();
            } catch (InterruptedException | ExecutionException e) {
                Log.w(TAG, "task failed", e);
            }
        }

        /** Drops the task if it has not run yet. */
        public void remove(Runnable task) {
            executor.remove(task);
        }

        /** Runs what is queued, then ends the thread. */
        public void quit() {
            executor.shutdown();
        }
    }

    /** Posts its task to the worker at a fixed period while the tracker runs. */
    final class Repeater {
        private final Runnable task;
        private Timer timer;

        Repeater(Runnable task) {
            this.task = task;
        }

        void start() {
            start(KEEPALIVE_PERIOD);
        }

        synchronized void start(int period) {
            stop();
            timer = new Timer(TAG, true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (running) {
                        worker.post(task, true);
                    }
                }
            }, period, period);
        }

        synchronized void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /** Sends hits from the worker, keeping those that fail until the next flush. */
    final class Dispatcher {
        private final List<String> kept = new ArrayList<>();

        void send(String url) {
            if (new NetworkClient().sendSync(context, false, url, null, null, 1) == null) {
                Log.w(TAG, "hit kept: " + url);
                kept.add(url);
            }
        }

        void flush() {
            List<String> urls = new ArrayList<>(kept);
            kept.clear();
            for (String url : urls) {
                send(url);
            }
        }

        /** A last try for the kept hits before the worker ends. */
        void stop() {
            flush();
        }
    }

    volatile boolean running;
    Worker worker;
    final AtomicInteger activityCounter = new AtomicInteger();
    Runnable pendingTask;
    final Map<String, String> properties = new HashMap<>();
    volatile SessionInfo session;
    ForegroundState appState = ForegroundState.INACTIVE;
    UserState userState = UserState.INACTIVE;
    /** Milliseconds spent in each app state, then in each user state; kept across a stop. */
    long[] currentState;
    long[] savedState;
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    final Repeater sessionMonitor = new Repeater(new TrackEventTask(this, HitType.KEEPALIVE, new HashMap<String, String>()));
    final Repeater heartbeat = new Repeater(new RefreshTask(this));
    final Dispatcher dispatcher = new Dispatcher();
    private String pixelUrl;
    private Context context;
    private long appStateSince;
    private long userStateSince;

    /** Starts the tracker on a new worker unless it runs: it is running when this returns. */
    public synchronized void init(Context context) {
        if (running) {
            return;
        }
        this.context = context.getApplicationContext();
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        worker = new Worker();
        worker.post(new ForegroundTransitionTask(this, true), false);
    }

    public void track(HitType type, HashMap<String, String> data, boolean async) {
        if (running && worker != null) {
            worker.post(new TrackEventTask(this, type, data), async);
        }
    }

    public String getSessionId() {
        SessionInfo session = this.session;
        return session != null ? session.id : null;
    }

    boolean isSuspended() {
        return !running;
    }

    /** Recomputes the states from the activity counter, and applies a change at once. */
    void updateActivityState() {
        ForegroundState app = activityCounter.get() > 0 ? ForegroundState.FOREGROUND
                : pendingTask != null ? ForegroundState.BACKGROUND_UX_ACTIVE : ForegroundState.INACTIVE;
        UserState user = app == ForegroundState.FOREGROUND ? UserState.USER : UserState.APPLICATION;
        new StateChangeTask(this, appState, app, userState, user).run();
    }

    /** Takes the pixel URL hits go to; labels in its query are kept for every hit. */
    void setPixelUrl(String url) {
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            properties.put(name, uri.getQueryParameter(name));
        }
        pixelUrl = uri.buildUpon().clearQuery().build().toString();
    }

    void sendHit(HitType type, HashMap<String, String> data) {
        if (pixelUrl == null) {
            return;
        }
        Map<String, String> labels = new TreeMap<>(properties);
        labels.putAll(ParamUtils.normalize(data));
        labels.put("ns_ap_ev", type.name().toLowerCase(Locale.ROOT));
        Uri.Builder url = Uri.parse(pixelUrl).buildUpon();
        for (Map.Entry<String, String> label : labels.entrySet()) {
            url.appendQueryParameter(label.getKey(), label.getValue());
        }
        dispatcher.send(url.build().toString());
    }

    void restoreState(long[] state) {
        currentState = state != null ? state : new long[APP_STATES + UserState.values().length];
        appStateSince = userStateSince = System.currentTimeMillis();
    }

    /** Runs on the worker as the tracker starts; the rest of the start-up is queued behind. */
    void onStarted() {
        worker.post(new StartTask(this), true);
    }

    /** Opens a session and sends the hits kept from before. */
    void start() {
        session = new SessionInfo();
        dispatcher.flush();
    }

    /** Brings the time spent in the current states up to now. */
    void refreshStates() {
        exitAppState(appState);
        enterAppState(appState);
        exitUserState(userState);
        enterUserState(userState);
    }

    void publishStates() {
        for (ForegroundState state : ForegroundState.values()) {
            properties.put("app_" + state.name().toLowerCase(Locale.ROOT), String.valueOf(currentState[state.ordinal()]));
        }
        for (UserState state : UserState.values()) {
            properties.put("user_" + state.name().toLowerCase(Locale.ROOT), String.valueOf(currentState[APP_STATES + state.ordinal()]));
        }
    }

    void exitAppState(ForegroundState state) {
        currentState[state.ordinal()] += System.currentTimeMillis() - appStateSince;
    }

    void enterAppState(ForegroundState state) {
        appStateSince = System.currentTimeMillis();
    }

    /** Runs before appState takes the new state: leaving the foreground sends the kept hits. */
    void onAppStateChanged() {
        if (appState == ForegroundState.FOREGROUND) {
            dispatcher.flush();
        }
    }

    void exitUserState(UserState state) {
        currentState[APP_STATES + state.ordinal()] += System.currentTimeMillis() - userStateSince;
    }

    void enterUserState(UserState state) {
        userStateSince = System.currentTimeMillis();
    }

    void onUserStateChanged() {
        publishStates();
    }

    /** Sends a start hit on coming to the foreground, a hidden one on leaving it. */
    void reportAppState(ForegroundState state) {
        sendHit(state == ForegroundState.FOREGROUND ? HitType.START : HitType.HIDDEN, new HashMap<String, String>());
    }
}
