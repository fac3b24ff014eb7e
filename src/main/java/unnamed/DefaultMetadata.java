package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Metadata given to a report whose file is empty: it marks the session as invalid.
 */
final class DefaultMetadata {
    static final Map<String, String> ENTRIES = Collections.singletonMap("invalid_session", "1");

    private DefaultMetadata() {
    }
}
