package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Page analytics: keeps the custom variables set for the next hit and sends each hit as an HTTP
 * GET to the server set through getSettings, http://&lt;domain&gt;&lt;prefix&gt;, with the page name
 * and custom variable i as "c" + i in the query. Nothing is sent until domain and prefix are set.
 */
public final class AnalyticsTracker {

    private static Context context;
    private static AnalyticsTracker instance;

    private final TrackerSettings settings = new TrackerSettings();
    private final Map<Integer, String> customVariables = new TreeMap<>();

    public String pageNamePrefix;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public static TrackerSettings getSettings(Context context) {
        AnalyticsTracker.context = context.getApplicationContext();
        return getInstance().settings;
    }

    public synchronized void setCustomVariable(int index, String value) {
        customVariables.put(index, value);
    }

    /** Sends one hit carrying the given custom variable. */
    public void track(int index, String value) {
        setCustomVariable(index, value);
        track(null, new Hashtable<String, Object>());
    }

    /**
     * Sends one hit with the data, the page name when given, and the custom variables set since the
     * last hit.
     */
    public synchronized void track(String pageName, Hashtable<String, Object> data) {
        if (settings.domain == null || settings.prefix == null) {
            customVariables.clear(); // a hit that cannot be sent drops its variables too
            return;
        }
        Uri.Builder url = Uri.parse("http://" + settings.domain + settings.prefix).buildUpon();
        if (pageName != null) {
            url.appendQueryParameter("pageName", pageName);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            url.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<Integer, String> variable : customVariables.entrySet()) {
            url.appendQueryParameter("c" + variable.getKey(), variable.getValue());
        }
        customVariables.clear();
        send(url.build().toString());
    }

    /** GETs the URL in the background; the answer is ignored. */
    private static void send(String url) {
        new NetworkClient().sendAsync(context, false, url, null, null, 1, null);
    }
}
