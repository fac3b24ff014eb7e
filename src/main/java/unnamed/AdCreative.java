package unnamed;

import java.util.ArrayList;

/**
 * One playable ad creative of an ad break, filled by VastParser and played by PlayerActivity.
 */
public final class AdCreative {
    /**
     * The label of the break it belongs to: "preroll" or "postroll".
     */
    public String type;
    /**
     * In seconds.
     */
    public int duration;
    public String clickUrl;
    public String mediaUrl;
    public ArrayList<TrackingEvent> events = new ArrayList<TrackingEvent>();

    public boolean impressionTracked;
    public boolean firstQuartileTracked;
    public boolean midpointTracked;
    public boolean thirdQuartileTracked;
}
