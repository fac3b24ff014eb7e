package fr.sysavex.d8d17.model;

import android.app.Activity;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RestClient;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.type.TypeReference;

import fr.sysavex.d8d17.App;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PlayerConfig: model object to store the different configurations for the player
 *
 * Keep references to JSON fields and provide easy access with getters
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        setterVisibility = JsonAutoDetect.Visibility.ANY)
public class PlayerConfig {
    /**
     * Abstract handler allowing an implementor to define custom usage of the fetched PlayerConfig
     */
    public static abstract class PlayerConfigHandler {
        /**
         * Receives the config both from the cache and after a successful fetch. It is not called
         * when the fetch fails.
         */
        abstract public void handle(PlayerConfig config);
    }

    /**
     * Process-wide cache filled by the first successful fetch. Nothing here clears or refreshes
     * it, so later calls reuse it without a request.
     */
    private static PlayerConfig sharedConfig;

    /**
     * Jackson fills these private fields directly through field visibility ANY, so each field name
     * is the exact JSON key. That includes the capital A of AirPlayAllowed and the underscores of
     * no_pub and cp_*. Renaming a field changes the key it expects.
     */
    private String env;
    private String galaxie;
    private String karbonServerURL;
    private String karbonContentPartner;

    private boolean AirPlayAllowed;
    private boolean externalMirroringAllowed;
    private boolean karbon3G;
    private boolean karbon4G;

    private int karbonErrorMax;
    private int karbonAdWaitingDelay;
    private int karbonMinimumLength;
    private int karbonThresholdLength;
    private int karbonInnerVideoTimoutDuration;

    private String formatDate;
    private boolean no_pub;
    private String comscorePixelURL;

    private String adServer;

    private String cp_entite;
    private String cp_site;
    private String cp_sitename;
    private String cp_player;

    /**
     * Returns the cached config, or fetches it from the network
     * @param activity The activity used to perform the request
     * @param handler The PlayerConfigHandler in charge of handling the result
     */
    public static void getInfo(Activity activity, PlayerConfigHandler handler) {
        // On a cache hit the handler runs synchronously, before getInfo returns, and no loading
        // indicator is shown.
        if (PlayerConfig.sharedConfig != null) {
            handler.handle(PlayerConfig.sharedConfig);
            return;
        }

        // Shown before the request and hidden in both callbacks, so every exit from the request
        // must call hideLoading.
        App.showLoading(activity);

        // The cache is still null until the first response arrives, so each call made before then
        // starts its own request.
        RestClient.get(
                activity,
                App.getConfigUrl(),
                new JacksonHttpResponseHandler<PlayerConfig>(new TypeReference<PlayerConfig>() { }) {
                    @Override
                    public final void onSuccess(int statusCode, Header[] headers, PlayerConfig model) {
                        // The config is cached before the handler runs, so a getInfo call made
                        // from inside the handler hits the cache.
                        PlayerConfig.sharedConfig = model;
                        App.hideLoading();
                        handler.handle(PlayerConfig.sharedConfig);
                    }

                    @Override
                    public final void onFailure(Throwable error, String content) {
                        // Nothing is cached and the handler is not called, so the next getInfo
                        // call retries the fetch.
                        super.onFailure(error, content);
                        App.hideLoading();
                    }
                }
        );
    }

    /**
     * Gets the env variable
     * @return a String for the env
     */
    public String getEnv() {
        return env;
    }

    /**
     * Gets the "galaxie" value
     * @return the galaxie
     */
    public String getGalaxie() {
        return galaxie;
    }

    /**
     * Gets the format date
     * @return a String giving the format date
     */
    public String getFormatDate() {
        return formatDate;
    }

    /**
     * Tells whether ads are shown
     * @return true unless the no_pub flag is set
     */
    public boolean hasPub() {
        return !no_pub;
    }

    /**
     * Gets the external mirroring allowed value
     * @return a boolean set to true if external mirroring is allowed
     */
    public boolean isExternalMirroringAllowed() {
        return externalMirroringAllowed;
    }

    /**
     * Gets the airplay allowed value
     * @return a boolean set to true if airplay is allowed
     */
    public boolean isAirPlayAllowed() {
        return AirPlayAllowed;
    }

    /**
     * Gets the karbon minimum length
     * @return an int value
     */
    public int getKarbonMinimumLength() {
        return karbonMinimumLength;
    }

    /**
     * Gets the karbon threshold length
     * @return an int value
     */
    public int getKarbonThresholdLength() {
        return karbonThresholdLength;
    }

    /**
     * Gets the 3G value
     * @return a boolean set to true if 3G is enabled
     */
    public boolean hasKarbon3G() {
        return karbon3G;
    }

    /**
     * Gets the 4G value
     * @return a boolean set to true if 4G is enabled
     */
    public boolean hasKarbon4G() {
        return karbon4G;
    }

    /**
     * Gets the karbon ad waiting delay
     * @return an int value
     */
    public int getKarbonAdWaitingDelay() {
        return karbonAdWaitingDelay;
    }

    /**
     * Gets the URL of the the karbon servers
     * @return a String containing the URL
     */
    public String getKarbonServerURL() {
        return karbonServerURL;
    }

    /**
     * Gets the maximum number of karbon errors
     * @return an int value
     */
    public int getKarbonErrorMax() {
        return karbonErrorMax;
    }

    /**
     * Gets the URL of the ad server
     * @return a String containing the URL
     */
    public String getAdServer() {
        return adServer;
    }

    /**
     * Gets the content partner associated with karbon
     * @return a String containing the content partner
     */
    public String getKarbonContentPartner() {
        return karbonContentPartner;
    }

    /**
     * Gets the URL for the comscore tracking pixel
     * @return a String containing the tracking pixel URL
     */
    public String getComscorePixelURL() {
        return comscorePixelURL;
    }

    /**
     * Gets the cp_entite information
     * @return a String containing cp_entite
     */
    public String getCpEntite() {
        return cp_entite;
    }

    /**
     * Gets the cp_site information
     * @return a String containing cp_site
     */
    public String getCpSite() {
        return cp_site;
    }

    /**
     * Gets the cp_sitename information
     * @return a String containing cp_sitename
     */
    public String getCpSitename() {
        return cp_sitename;
    }

    /**
     * Gets the cp_player information
     * @return a String containing cp_player
     */
    public String getCpPlayer() {
        return cp_player;
    }

    /**
     * Creates a JSONObject representation of the config
     * @return a populated JSONObject
     */
    public JSONObject toJSONObject() {
        // Keys mirror the field names, so the output uses the same names Jackson reads.
        JSONObject json = new JSONObject();

        // A JSONException is swallowed, so callers may get a partly filled object. With org.json,
        // putting a null String removes the key, so unset string fields are absent rather than
        // null.
        try {
            json.put("env", env);
            json.put("galaxie", galaxie);
            json.put("karbonServerURL", karbonServerURL);
            json.put("karbonContentPartner", karbonContentPartner);
            json.put("AirPlayAllowed", AirPlayAllowed);
            json.put("externalMirroringAllowed", externalMirroringAllowed);
            json.put("karbon3G", karbon3G);
            json.put("karbon4G", karbon4G);

            json.put("karbonErrorMax", karbonErrorMax);
            json.put("karbonAdWaitingDelay", karbonAdWaitingDelay);
            json.put("karbonMinimumLength", karbonMinimumLength);
            json.put("karbonThresholdLength", karbonThresholdLength);
            json.put("karbonInnerVideoTimoutDuration", karbonInnerVideoTimoutDuration);

            json.put("formatDate", formatDate);
            json.put("no_pub", no_pub);
            json.put("adServer", adServer);

            json.put("comscorePixelURL", comscorePixelURL);
            json.put("cp_entite", cp_entite);
            json.put("cp_site", cp_site);
            json.put("cp_sitename", cp_sitename);
            json.put("cp_player", cp_player);
        } catch (JSONException e) {
        }

        return json;
    }
}
