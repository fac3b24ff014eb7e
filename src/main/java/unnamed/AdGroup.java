/*
 * Holds one group of ad creatives with its tracking events and label; both lists start empty.
 */
package unnamed;

import java.util.ArrayList;

public final class AdGroup {
    public String label;

    public ArrayList<AdCreative> creatives;
    public ArrayList<TrackingEvent> events;

    public AdGroup() {
        this.events = new ArrayList<TrackingEvent>();
        this.creatives = new ArrayList<AdCreative>();
    }
}
