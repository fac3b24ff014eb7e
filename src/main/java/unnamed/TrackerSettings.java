package unnamed;

/**
 * Where AnalyticsTracker sends its hits: the server (host and path, e.g.
 * "stats.broadcaster.example/") and the report prefix that follows it.
 */
public final class TrackerSettings {
    public String domain;
    String prefix;

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
