package unnamed;

import android.content.Context;

import java.util.HashMap;

/**
 * Static front for a single TrackerCore. Most calls queue a task on its worker and are silently
 * dropped while the tracker is not running or has no worker.
 */
public final class Analytics {
    private static TrackerCore tracker = new TrackerCore();

    /**
     * Queues an increment of the activity counter.
     */
    public static void beginSession() {
        if (tracker.running && tracker.worker != null) {
            tracker.worker.post(new CounterIncrementTask(tracker), true);
        }
    }
    /**
     * Queues a decrement of the activity counter.
     */
    public static void endSession() {
        if (tracker.running && tracker.worker != null) {
            tracker.worker.post(new CounterDecrementTask(tracker), true);
        }
    }

    /**
     * Sets the pixel URL hits go to; null or empty URLs are ignored.
     */
    public static void setPixelUrl(String pixelUrl) {
        if (tracker.running && pixelUrl != null && pixelUrl.length() != 0 && tracker.worker != null) {
            tracker.worker.post(new SendEventTask(tracker, pixelUrl), true);
        }

    }

    /**
     * Adds properties to the tracker.
     */
    public static void addProperties(HashMap<String, String> properties) {
        // The map is handed to the task by reference. Changes made before the task runs will be
        // seen.
        if (tracker.running && properties != null && tracker.worker != null) {
            tracker.worker.post(new PropertiesUpdateTask(tracker, properties), true);
        }

    }

    /**
     * Initializes the tracker.
     */
    public static void init(Context context) {
        tracker.init(context);
    }

    public static void trackView(HashMap<String, String> properties) {
        // Calls the tracker directly, without the running and worker checks used above.
        tracker.track(HitType.VIEW, properties, true);
    }

    public static String getSessionId() {
        return tracker.getSessionId();
    }

    public static TrackerCore getTracker() {
        return tracker;
    }
}
