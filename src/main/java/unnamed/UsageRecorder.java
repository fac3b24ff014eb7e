package unnamed;

import java.util.EnumSet;

/**
 * Records which tracker features the app used; ActivityTracker sends them with the next hit.
 */
public class UsageRecorder {

    public enum Usage {
        EASY_TRACKER_ACTIVITY_STOP
    }

    private static final UsageRecorder INSTANCE = new UsageRecorder();

    private final EnumSet<Usage> used = EnumSet.noneOf(Usage.class);

    public static UsageRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(Usage usage) {
        used.add(usage);
    }

    /** The usages recorded since the last call, joined with commas, or null when none. */
    synchronized String drain() {
        if (used.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Usage usage : used) {
            sb.append(sb.length() == 0 ? "" : ",").append(usage.ordinal());
        }
        used.clear();
        return sb.toString();
    }
}
