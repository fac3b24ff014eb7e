/*
 * Builds an ad request URL from a template, downloads and parses the response on a background
 * thread, and reports the resulting ad groups to a callback on the main thread. doInBackground
 * runs fetchAd, which fills the placeholders, fetches the document with a blocking NetworkClient
 * call, passes it through AdParser and lets VastParser.parseVmap fill a new VastParser.
 * onPostExecute then hands the callback the parser's adBreaks, or null when the rubrics were
 * empty, fetching failed or no break was found.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Random;

public final class AdLoadTask extends AsyncTask<Void, Void, VastParser> {
    public AdLoadTask(String urlTemplate, String rubrics, int duration, boolean isSubscriber, boolean isLoggedIn, String contentId, String userDevice, Context context, int timeout, AdTracker.AdResultCallback callback) {
        super();
        this.urlTemplate = urlTemplate;
        this.rubrics = rubrics;
        this.duration = duration;
        this.isSubscriber = isSubscriber;
        this.isLoggedIn = isLoggedIn;
        this.contentId = contentId;
        this.deviceType = userDevice;
        this.context = context;
        this.timeout = timeout;
        this.callback = callback;
    }

    final String urlTemplate;
    final String rubrics;
    final int duration;
    final boolean isSubscriber;
    final boolean isLoggedIn;
    final String contentId;
    final String deviceType;
    final Context context;
    final int timeout;
    final AdTracker.AdResultCallback callback;

    @Override
    protected final VastParser doInBackground(Void[] params) {
        return this.fetchAd();
    }

    @Override
    protected final void onPostExecute(VastParser vastParser) {
        // A parser with zero ad breaks is reported like a failure, as null, so the callback only
        // sees a non-empty list or null.
        if (vastParser != null) {
            if (vastParser.adBreaks.size() <= 0) {
                if (this.callback != null){
                    this.callback.onResult(null);
                }
            } else if (this.callback != null){
                this.callback.onResult(vastParser.adBreaks);
            }
        } else {
            if (this.callback != null){
                this.callback.onResult(null);
            }
        }
    }

    /**
     * Fills the placeholders of urlTemplate. With empty rubrics nothing is requested and null is
     * returned.
     */
    private VastParser fetchAd() {
        String url = this.urlTemplate;
        String uc = this.rubrics;
        VastParser vastParser = null;
        if (!TextUtils.isEmpty(uc)) {
            // Braces are removed from the rubrics so the inserted value holds no placeholder
            // delimiters.
            url = url.replace("{URC}", uc.replace("{", "").replace("}", ""));
            // Each random placeholder gets its own draw from a new Random instance.
            url = url.replace("{pvrn}", String.valueOf(Math.abs(new Random().nextInt())));
            url = url.replace("{vprn}", String.valueOf(Math.abs(new Random().nextInt())));
            // A non-positive duration falls back to 60: duration 0 gives 60, duration 30 gives 30.
            url = url.replace("{vdur}", this.duration > 0 ? String.valueOf(this.duration) : "60");
            url = url.replace("{userStatus}",
                    this.isSubscriber ? "subscriber" : (this.isLoggedIn ? "non_subscriber" : "non_logged"));
            url = url.replace("{contentID}", !TextUtils.isEmpty(this.contentId) ? this.contentId : "0");
            url = url.replace("{deviceType}", this.deviceType);
            // uc is reused to hold the advertising ID; the literal string "null" stays in the URL
            // when the lookup throws or returns no info.
            uc = "null";
            try {
                final AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (advertisingIdInfo != null) {
                    uc = advertisingIdInfo.getId();
                }
            }
            catch (Exception e) {}
            url = url.replace("{gaid}", uc);
            url = url.replace("{udid}", Settings.Secure.getString(this.context.getContentResolver(), "android_id"));
            final NetworkClient networkClient = new NetworkClient();
            // The same timeout is used for the connection and passed on to VastParser.parseVmap.
            networkClient.connectTimeout = this.timeout;
            try {
                vastParser = new VastParser();
                // The response bytes are decoded with the platform default charset before parsing.
                VastParser.parseVmap(this.context, this.timeout, vastParser, new AdParser.AdParserBuilder(new String(networkClient.sendSync(this.context, true, url, null, null, 1))).build().ads);
            } catch (Exception ex) {
                // Any network or parse exception counts as one error and discards the partly
                // filled parser, so the callback receives null.
                ++AdTracker.errorCount;
                vastParser = null;
            }
        }

        return vastParser;
    }
}
