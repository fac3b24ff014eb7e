package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import fr.sysavex.d8d17.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The app's measurement tracker: keeps the fields set on it, and sends each hit (those fields
 * plus the hit's own) over HTTP to the collection URL R.string.tracker_collect_url. It also
 * follows the activities in the foreground: a new session starts when an activity starts after
 * the app has been in the background for longer than a second.
 */
public class ActivityTracker {

    public interface Clock {
        long currentTimeMillis();
    }

    private static final String TAG = "ActivityTracker";
    private static ActivityTracker instance;

    private final Context context;
    private final Map<String, String> fields = new HashMap<>();

    public int activeActivityCount;
    public long lastStopTime;
    public Clock clock = new Clock() {
        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    };
    public Timer timer;
    public TimerTask timerTask;
    private boolean inForeground;

    /** Runs when no activity has started again a second after the last one stopped. */
    public class InactivityTimerTask extends TimerTask {

        @Override
        public void run() {
            inForeground = false;
        }
    }

    private ActivityTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker(context);
        }
        return instance;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void activityStart(Activity activity) {
        cancelTimer();
        if (!inForeground) {
            set("&sc", "start");
        }
        inForeground = true;
        activeActivityCount++;
        set("&cd", activity.getClass().getCanonicalName());
        send(TrackingHitBuilder.createAppView().build());
    }

    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Sends the fields set, overridden by the hit's; "&sc" applies to this hit only. */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(fields);
        params.putAll(hit);
        fields.remove("&sc");
        String usage = UsageRecorder.getInstance().drain();
        if (usage != null) {
            params.put("&_u", usage);
        }
        Uri.Builder url = Uri.parse(context.getString(R.string.tracker_collect_url)).buildUpon()
                .appendQueryParameter("v", "1")
                .appendQueryParameter("cid", clientId());
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.appendQueryParameter(param.getKey().replace("&", ""), param.getValue());
        }
        new NetworkClient().sendAsync(context, false, url.build().toString(), null, null, 1, null);
    }

    /** One random id per installation, kept in the app's preferences. */
    private String clientId() {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String id = prefs.getString("cid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("cid", id).apply();
        }
        return id;
    }
}
