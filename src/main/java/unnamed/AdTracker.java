/*
 * Sends ad tracking pings: each tracking URL is requested asynchronously with NetworkClient and
 * its response is ignored. trackProgress takes the playback position and the quartile returned by
 * its previous call, picks the quartile event the position has reached, marks it on the creative
 * so it fires once, and returns the new quartile. dispatchEvents sends every tracking event of a
 * creative whose type matches. errorCount and loadTask are shared static state.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

public final class AdTracker {
    /**
     * Incremented by AdLoadTask each time an ad fetch or parse fails.
     */
    public static int errorCount = 0;

    public interface AdResultCallback {
        /**
         * Receives the ad groups, or null when there is nothing to play.
         */
        void onResult(ArrayList<AdGroup> adGroups);
    }

    public static AsyncTask<Void, Void, VastParser> loadTask;
    
    public static void dispatchEvent(Context context, TrackingEvent event) {
        // Events without a URL are dropped without any request.
        if (event != null && !TextUtils.isEmpty(event.url)) {
            new NetworkClient().sendAsync(context, false, event.url, null, null, 1, new NetworkClient.ResponseListener() {
                @Override
                public void response(String response) {

                }
            });
        }
    }

    public static void dispatchEvents(Context context, AdCreative creative, String type) {
        ArrayList<TrackingEvent> filtered = new ArrayList<TrackingEvent>();
        if (creative != null && creative.events != null && !TextUtils.isEmpty(type)) {
            for (int i = 0, size = creative.events.size(); i < size; i++) {
                // Matching is exact and case-sensitive, so the type must be spelled as in the
                // creative, e.g. "Impression" with a capital I.
                if (creative.events.get(i).event.equals(type)) {
                    filtered.add(creative.events.get(i));
                }
            }
        }

        final int size = filtered.size();
        if (size > 0) {
            // One client is shared by all the sends of this call.
            NetworkClient client = new NetworkClient();
            for (int i = 0; i < size; i++) {
                final String url = filtered.get(i).url;
                if (!TextUtils.isEmpty(url)) {
                    client.sendAsync(context, false, url, null, null, 1, new NetworkClient.ResponseListener() {
                        @Override
                        public void response(String response) {

                        }
                    });
                }
            }
        }
    }

    public static int trackProgress(Context context, AdCreative creative, long progressMs, int currentQuartile) {
        // duration is in seconds here: 20 gives 20000 ms, and zero or a negative value skips
        // tracking entirely.
        double durationMs = creative.duration * 1000;
        if (durationMs > 0) {
            // Branches go from the latest quartile down and only one fires per call: at 16000 of
            // 20000 ms with quartile -1 only thirdQuartile is sent and 3 is returned, so the
            // skipped earlier quartiles never fire.
            if (progressMs >= durationMs * 0.75 && currentQuartile < 3) {
                // If the flag is already set, the quartile passed in is returned unchanged and no
                // lower branch is tried.
                if (!creative.thirdQuartileTracked) {
                    creative.thirdQuartileTracked = true;
                    dispatchEvents(context, creative, "thirdQuartile");
                    currentQuartile = 3;
                }
            } else if (progressMs >= durationMs * 0.5 && currentQuartile < 2) {
                if (!creative.midpointTracked) {
                    creative.midpointTracked = true;
                    dispatchEvents(context, creative, "midpoint");
                    currentQuartile = 2;
                }
            } else if (progressMs >= durationMs * 0.25 && currentQuartile <= 0) {
                if (!creative.firstQuartileTracked) {
                    creative.firstQuartileTracked = true;
                    dispatchEvents(context, creative, "firstQuartile");
                    currentQuartile = 1;
                }
            } else if (progressMs < durationMs * 0.25 && currentQuartile < 0) {
                if (!creative.impressionTracked) {
                    creative.impressionTracked = true;
                    dispatchEvents(context, creative, "Impression");
                    currentQuartile = 0;
                }
            }
        }

        return currentQuartile;
    }
}
