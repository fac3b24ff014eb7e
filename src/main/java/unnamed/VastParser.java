/*
 * Turns a VMAP document, already converted to JSON, into ad breaks and appends each one as an
 * AdGroup to the given parser's adBreaks. parseVmap walks the breaks and collects break tracking
 * events. It sends inline ads to parseInline. For wrapper ads it calls fetchAd, which downloads
 * the tag URI, parses the response and runs parseInline on it; the wrapper's impressions and
 * tracking are then merged into the result. Elements that may occur once or many times arrive as
 * either an object or an array, so each is tried both ways, and missing parts are skipped through
 * caught exceptions.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VastParser {
    /**
     * One group per break, in document order. If an exception escapes the break loop, the groups
     * already added are kept and the remaining breaks are dropped.
     */
    public ArrayList<AdGroup> adBreaks = new ArrayList<>();

    /**
     * The timeout is used as the connect timeout for every wrapper fetch made while parsing this
     * document.
     */
    public static void parseVmap(final Context context, final int timeout, final VastParser vastParser, final JSONObject reader) {
        JSONArray array = null;
        try {
            // A single AdBreak object is wrapped in an array so that both shapes share the loop
            // below. If AdBreak is neither an object nor an array, length is 0 and nothing is
            // added.
            final JSONObject adBreak = reader.getJSONObject("vmap:VMAP").getJSONObject("vmap:AdBreak");
            array = new JSONArray();
            array.put(adBreak);
        }
        catch (Exception ex) {
            try {
                array = reader.getJSONObject("vmap:VMAP").getJSONArray("vmap:AdBreak");
            }
            catch (Exception noAdBreak) {}
        }
        int length;
        if (array != null) {
            length = array.length();
        }
        else {
            length = 0;
        }
        try {
            for (int i = 0; i < length; ++i) {
                final JSONObject object = array.getJSONObject(i);
                String label;
                // "end" maps to postroll, while "start" and any other value, for example
                // "00:00:10", map to preroll. A missing timeOffset throws to the outer catch,
                // which abandons this break and all later ones.
                switch (object.getString("timeOffset")) {
                    case "end":
                        label = "postroll";
                        break;
                    case "start":
                    default:
                        label = "preroll";
                        break;
                }
                if (TextUtils.isEmpty(label) || !label.equals("preroll") && !label.equals("postroll")) {
                    return;
                }
                final AdGroup group = new AdGroup();
                group.label = label;
                try {
                    // A single Tracking object is kept only when its event is breakStart or
                    // breakEnd, but in the array form below every entry is kept whatever its event
                    // name.
                    final JSONObject tracking = object.getJSONObject("vmap:TrackingEvents").getJSONObject("vmap:Tracking");
                    if (tracking.getString("event").equals("breakStart") || tracking.getString("event").equals("breakEnd")) {
                        final TrackingEvent trackingEvent = new TrackingEvent();
                        TrackingEvent.parse(trackingEvent, tracking);
                        group.events.add(trackingEvent);
                    }
                }
                catch (Exception ex) {
                    try {
                        final JSONArray trackingList = object.getJSONObject("vmap:TrackingEvents").getJSONArray("vmap:Tracking");
                        int trackingCount;
                        if (trackingList != null) {
                            trackingCount = trackingList.length();
                        }
                        else {
                            trackingCount = 0;
                        }
                        for (int j = 0; j < trackingCount; ++j) {
                            final JSONObject tracking = trackingList.getJSONObject(j);
                            final TrackingEvent trackingEvent = new TrackingEvent();
                            TrackingEvent.parse(trackingEvent, tracking);
                            group.events.add(trackingEvent);
                        }
                    }
                    catch (Exception noTracking) {}
                }
                // The sort is stable and ranks breakStart first and breakEnd last. Other events
                // keep their document order between them.
                if (group.events.size() > 1) {
                    // breakStart events go before breakEnd events
                    Collections.sort(group.events, new Comparator<TrackingEvent>() {
                        @Override
                        public int compare(final TrackingEvent first, final TrackingEvent second) {
                            // Ranks are -1 for breakStart, 1 for breakEnd and 0 otherwise; for
                            // example [breakEnd, other, breakStart] sorts to [breakStart, other,
                            // breakEnd].
                            final int firstRank = "breakStart".equals(first.event) ? -1 : "breakEnd".equals(first.event) ? 1 : 0;
                            final int secondRank = "breakStart".equals(second.event) ? -1 : "breakEnd".equals(second.event) ? 1 : 0;
                            return Integer.compare(firstRank, secondRank);
                        }
                    });
                }
                JSONArray ads = null;
                try {
                    // As with AdBreak, a single Ad object is wrapped in an array; if the path is
                    // missing or has another shape, adCount is 0 and the group has no creatives.
                    final JSONObject ad = object.getJSONObject("vmap:AdSource").getJSONObject("vmap:VASTAdData").getJSONObject("VAST").getJSONObject("Ad");
                    ads = new JSONArray();
                    ads.put(ad);
                }
                catch (Exception ex) {
                    try {
                        ads = object.getJSONObject("vmap:AdSource").getJSONObject("vmap:VASTAdData").getJSONObject("VAST").getJSONArray("Ad");
                    }
                    catch (Exception noAd) {}
                }
                int adCount;
                if (ads != null) {
                    adCount = ads.length();
                }
                else {
                    adCount = 0;
                }
                for (int j = 0; j < adCount; ++j) {
                    JSONObject ad;
                    String tagUri;
                    ArrayList<TrackingEvent> wrapperEvents;
                    try {
                        ad = ads.getJSONObject(j);
                        // An ad without a Wrapper is treated as inline; if parseInline returns
                        // null, the ad is dropped without affecting the other ads.
                        if (ad.optJSONObject("Wrapper") == null) {
                            final AdCreative inline = parseInline(ad, label);
                            if (inline != null) {
                                group.creatives.add(inline);
                            }
                            continue;
                        }
                        // A wrapper without VASTAdTagURI throws here, and the continue in the
                        // catch skips that ad.
                        tagUri = ad.getJSONObject("Wrapper").getString("VASTAdTagURI");
                        wrapperEvents = new ArrayList<TrackingEvent>();
                    }
                    catch (Exception ex) {
                        continue;
                    }
                    try {
                        // As in parseInline, Creative and Tracking may each be one object or an
                        // array; of a Creative array the first entry is used.
                        final JSONObject creatives = ad.getJSONObject("Wrapper").getJSONObject("Creatives");
                        // If any step of this path is missing, the exception is ignored and the
                        // wrapped ad is still fetched, with whatever tracking was collected before
                        // the failure.
                        final JSONObject trackingEvents = (creatives.optJSONArray("Creative") != null ? creatives.getJSONArray("Creative").getJSONObject(0) : creatives.getJSONObject("Creative")).getJSONObject("Linear").getJSONObject("TrackingEvents");
                        TrackingEvent.parseList(wrapperEvents, trackingEvents.optJSONArray("Tracking") != null ? trackingEvents.getJSONArray("Tracking") : new JSONArray().put(trackingEvents.getJSONObject("Tracking")));
                    }
                    catch (Exception ex) {}
                    final ArrayList<TrackingEvent> impressions = new ArrayList<TrackingEvent>();
                    // Wrapper impressions are read as an array, then as a single object, then as a
                    // plain URL string, and each is tagged "Impression".
                    try {
                        TrackingEvent.parseList(impressions, ad.getJSONObject("Wrapper").getJSONArray("Impression"));
                        final int size = impressions.size();
                        for (int k = 0; k < size; ++k) {
                            impressions.get(k).event = "Impression";
                        }
                    }
                    catch (Exception ex) {
                        try {
                            final JSONObject impression = ad.getJSONObject("Wrapper").getJSONObject("Impression");
                            final TrackingEvent trackingEvent = new TrackingEvent();
                            TrackingEvent.parse(trackingEvent, impression);
                            trackingEvent.event = "Impression";
                            impressions.add(trackingEvent);
                        }
                        catch (Exception notAnObject) {
                            try {
                                final String impressionUrl = ad.getJSONObject("Wrapper").getString("Impression");
                                final TrackingEvent trackingEvent = new TrackingEvent();
                                trackingEvent.url = impressionUrl;
                                trackingEvent.event = "Impression";
                                impressions.add(trackingEvent);
                            }
                            catch (Exception noImpression) {}
                        }
                    }
                    // the wrapped ad is requested up to four times
                    for (int k = 0; k < 4; ++k) {
                        // Each attempt is a fresh fetch, and the loop stops at the first non-null
                        // creative. Impressions go in front and wrapper tracking at the end, so
                        // wrapped [start, complete] with impression [i1] and tracking [w1] becomes
                        // [i1, start, complete, w1]. If all attempts return null, the ad is
                        // skipped.
                        final AdCreative wrappedAd = fetchAd(context, timeout, tagUri, label);
                        if (wrappedAd != null) {
                            if (impressions.size() > 0) {
                                wrappedAd.events.addAll(0, impressions);
                            }
                            if (wrapperEvents.size() > 0) {
                                wrappedAd.events.addAll(wrapperEvents);
                            }
                            group.creatives.add(wrappedAd);
                            break;
                        }
                    }
                }
                // The group is added even when it ends up with no events or no creatives.
                vastParser.adBreaks.add(group);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fetches a wrapper's tag URI, converts the response into JSON through AdParser, and parses
     * VAST.Ad as an inline ad with the given label. Any exception returns null, including a null
     * response, a missing VAST or an Ad given as an array, and fetchAd's caller then tries again.
     */
    private static AdCreative fetchAd(final Context context, final int timeout, final String tagUri, final String label) {
        AdCreative adCreative = null;
        try {
            final NetworkClient networkClient = new NetworkClient();
            networkClient.connectTimeout = timeout;
            // Accept-Encoding gzip is turned off for this fetch; the timeout argument replaces the
            // client's connect timeout.
            networkClient.acceptGzip = false;
            final byte[] response = networkClient.sendSync(context, true, tagUri, null, null, 1);
            adCreative = parseInline(new AdParser.AdParserBuilder(new String(response)).build().json.getJSONObject("VAST").getJSONObject("Ad"), label);
        }
        catch (Exception ex) {
        }
        return adCreative;
    }
    
    /**
     * Builds one creative from an InLine ad. It returns null when Linear, Duration, TrackingEvents
     * or a usable media file is missing, or when the chosen media URL ends in .flv or .FLV.
     * Impression, Error and ClickThrough are optional.
     */
    private static AdCreative parseInline(final JSONObject jsonObject, final String label) {
        AdCreative adCreative = new AdCreative();
        adCreative.type = label;
        JSONObject linear = null;
        try {
            // Creative is tried as an array, using its first entry, and then as a single object.
            // Only the shape actually present succeeds, so at most one of these two assignments
            // takes effect.
            linear = jsonObject.getJSONObject("InLine").getJSONObject("Creatives").getJSONArray("Creative").getJSONObject(0).getJSONObject("Linear");
        }
        catch (Exception ex) {}
        try {
            linear = jsonObject.getJSONObject("InLine").getJSONObject("Creatives").getJSONObject("Creative").getJSONObject("Linear");
        }
        catch (Exception ex) {}
        if (linear == null) {
            adCreative = null;
        }
        else {
            try {
                // Duration is read as HH:MM:SS[.mmm] in whole seconds. For example, "00:01:30" or
                // "00:01:30.500" gives 30 + 1*60 + 0*3600 = 90. Fewer than three parts, or a
                // part that is not a number, throws and the creative is dropped. Tracking may
                // be one object or an array.
                final String[] split = linear.getString("Duration").split(":");
                final String hours = split[0];
                final String minutes = split[1];
                adCreative.duration = Integer.parseInt(split[2].split("\\.")[0]) + Integer.parseInt(minutes) * 60 + Integer.parseInt(hours) * 3600;
                final JSONObject trackingEvents = linear.getJSONObject("TrackingEvents");
                // Unlike the later optional parts, a missing TrackingEvents or Tracking returns
                // null and drops the creative.
                TrackingEvent.parseList(adCreative.events, trackingEvents.optJSONArray("Tracking") != null ? trackingEvents.getJSONArray("Tracking") : new JSONArray().put(trackingEvents.getJSONObject("Tracking")));
            }
            catch (Exception ex) {
                return null;
            }
            try {
                final ArrayList<TrackingEvent> list = new ArrayList<TrackingEvent>();
                // Impressions are read as an array, then as a single object, then as a plain URL
                // string, and each is tagged "Impression"; when none is present, the creative is
                // kept without one.
                TrackingEvent.parseList(list, jsonObject.getJSONObject("InLine").getJSONArray("Impression"));
                for (int size = list.size(), i = 0; i < size; ++i) {
                    list.get(i).event = "Impression";
                }
                adCreative.events.addAll(list);
            }
            catch (Exception ex) {
                try {
                    final JSONObject impression = jsonObject.getJSONObject("InLine").getJSONObject("Impression");
                    final TrackingEvent event = new TrackingEvent();
                    TrackingEvent.parse(event, impression);
                    event.event = "Impression";
                    adCreative.events.add(event);
                }
                catch (Exception notAnObject) {
                    try {
                        final TrackingEvent event = new TrackingEvent();
                        event.event = "Impression";
                        event.url = jsonObject.getJSONObject("InLine").getString("Impression");
                        adCreative.events.add(event);
                    }
                    catch (Exception noImpression) {}
                }
            }
            try {
                final TrackingEvent event = new TrackingEvent();
                event.event = "Error";
                // Error is tried in a different order from Impression: a plain string first, then
                // an object, then an array. Each is tagged "Error".
                event.url = jsonObject.getJSONObject("InLine").getString("Error");
                adCreative.events.add(event);
            }
            catch (Exception ex) {
                try {
                    final JSONObject error = jsonObject.getJSONObject("InLine").getJSONObject("Error");
                    final TrackingEvent event = new TrackingEvent();
                    TrackingEvent.parse(event, error);
                    event.event = "Error";
                    adCreative.events.add(event);
                }
                catch (Exception notAnObject) {
                    try {
                        final ArrayList<TrackingEvent> list = new ArrayList<TrackingEvent>();
                        TrackingEvent.parseList(list, jsonObject.getJSONObject("InLine").getJSONArray("Error"));
                        for (int size = list.size(), j = 0; j < size; ++j) {
                            list.get(j).event = "Error";
                        }
                        adCreative.events.addAll(list);
                    }
                    catch (Exception noError) {}
                }
            }
            try {
                // ClickThrough may be an object carrying the URL in "content", or a plain string.
                // If both are absent, clickUrl stays unset.
                adCreative.clickUrl = linear.getJSONObject("VideoClicks").getJSONObject("ClickThrough").getString("content");
            }
            catch (Exception ex) {
                try {
                    adCreative.clickUrl = linear.getJSONObject("VideoClicks").getString("ClickThrough");
                }
                catch (Exception noClickThrough) {}
            }
            try {
                // A single MediaFile object is used directly. When MediaFile is an array,
                // getJSONObject throws, and the catch below picks from the array.
                adCreative.mediaUrl = linear.getJSONObject("MediaFiles").getJSONObject("MediaFile").getString("content");
                if (adCreative.mediaUrl.endsWith(".flv") || adCreative.mediaUrl.endsWith(".FLV")) {
                    adCreative = null;
                }
            }
            catch (Exception ex) {
                try {
                    // pick the media file whose bitrate is closest to 1200
                    int bestDistance = 100000000;
                    int bestIndex = 0;
                    final JSONArray jsonArray = linear.getJSONObject("MediaFiles").getJSONArray("MediaFile");
                    int length;
                    if (jsonArray != null) {
                        length = jsonArray.length();
                    }
                    else {
                        length = 0;
                    }
                    for (int k = 0; k < length; ++k) {
                        final int distance = Math.abs(1200 - linear.getJSONObject("MediaFiles").getJSONArray("MediaFile").getJSONObject(k).getInt("bitrate"));
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            bestIndex = k;
                        }
                    }
                    adCreative.mediaUrl = linear.getJSONObject("MediaFiles").getJSONArray("MediaFile").getJSONObject(bestIndex).getString("content");
                    // As in the single-file case, an .flv or .FLV URL drops the whole creative,
                    // even when other files in the array were usable.
                    if (adCreative.mediaUrl.endsWith(".flv") || adCreative.mediaUrl.endsWith(".FLV")) {
                        adCreative = null;
                    }
                }
                catch (Exception noMediaFile) {
                    return null;
                }
            }
        }
        // The result is null when Linear was missing or the chosen media was .flv; otherwise it is
        // the creative with its duration, events, optional click URL and media URL.
        return adCreative;
    }
}
