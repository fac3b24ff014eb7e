package unnamed;

import java.util.HashMap;
import java.util.Map;

final class ParamUtils {

    /**
     * The labels as strings; an entry with a null key or value is dropped.
     */
    static Map<String, String> normalize(Map<?, ?> labels) {
        Map<String, String> normalized = new HashMap<>();
        for (Map.Entry<?, ?> label : labels.entrySet()) {
            if (label.getKey() != null && label.getValue() != null) {
                normalized.put(label.getKey().toString(), label.getValue().toString());
            }
        }
        return normalized;
    }
}
