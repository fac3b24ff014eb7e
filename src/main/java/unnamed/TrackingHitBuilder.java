package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter map of one tracker hit (keys as ActivityTracker.set takes them).
 */
public class TrackingHitBuilder {

    private final Map<String, String> map = new HashMap<>();

    public static TrackingHitBuilder createAppView() {
        return new TrackingHitBuilder().set("&t", "appview");
    }

    /** A null label or value is left out of the hit. */
    public static TrackingHitBuilder createEvent(String category, String action, String label, Long value) {
        return new TrackingHitBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    public TrackingHitBuilder set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
