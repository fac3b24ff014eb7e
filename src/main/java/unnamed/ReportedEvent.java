package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named custom event with its attributes, sent through EventReporter.
 */
public final class ReportedEvent {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public ReportedEvent(String name) {
        this.name = name;
    }

    public ReportedEvent putAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
