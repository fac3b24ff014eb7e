package unnamed;

import android.net.Uri;

import fr.sysavex.d8d17.R;

import java.util.Map;

/**
 * Sends custom events as an HTTP GET to the collection URL R.string.event_collect_url, with the
 * event's name as "event" and its attributes in the query.
 */
public final class EventReporter {

    private static EventReporter instance;

    private final String collectUrl;

    private EventReporter(String collectUrl) {
        this.collectUrl = collectUrl;
    }

    public static synchronized EventReporter getInstance() {
        if (instance == null) {
            // getInstance takes no Context: the URL is read through the context the kits started with.
            instance = new EventReporter(SdkInitializer.context.getString(R.string.event_collect_url));
        }
        return instance;
    }

    public void report(ReportedEvent event) {
        Uri.Builder url = Uri.parse(collectUrl).buildUpon().appendQueryParameter("event", event.name);
        for (Map.Entry<String, String> attribute : event.attributes.entrySet()) {
            url.appendQueryParameter(attribute.getKey(), attribute.getValue());
        }
        new NetworkClient().sendAsync(SdkInitializer.context, false, url.build().toString(), null, null, 1, null);
    }
}
