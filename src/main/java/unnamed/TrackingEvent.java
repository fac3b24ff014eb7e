/*
 * Parses tracking events from JSON: parse copies the content and event fields of one object, and
 * parseList fills a given list with one event per array element.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackingEvent {
    public String url;

    public static void parseList(ArrayList<TrackingEvent> trackingEvents, JSONArray array) {
        try {
            int length = array != null ?  array.length() : 0;
            if (length > 0) {
                if (trackingEvents == null) {
                    trackingEvents = new ArrayList<TrackingEvent>();
                }
                else {
                    // The list is cleared only when the array has elements; a null or empty array
                    // leaves it untouched.
                    trackingEvents.clear();
                }
                // A failing element stops the loop, leaving the events parsed so far in the list.
                for (int i = 0; i < length; ++i) {
                    TrackingEvent event = new TrackingEvent();
                    TrackingEvent.parse(event, array.getJSONObject(i));
                    trackingEvents.add(event);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void parse(TrackingEvent to, JSONObject from) {
        try {
            to.url = from.optString("content");
            to.event = from.optString("event");
        } catch (Exception ex) {
        }
    }

    public String event;
}
