package unnamed;

/**
 * Base of the modules that report through an AnalyticsTracker.
 */
public abstract class TrackerBase {
    protected final AnalyticsTracker tracker;

    protected TrackerBase(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }
}
