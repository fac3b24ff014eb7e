/*
 * Holds the app's web-service configuration, parsed by Jackson from a JSON array fetched at
 * App.getConfigUrl(). getInfo keeps the first element of that array in a static cache, so later
 * calls answer from memory until flush() clears it. A cache hit calls the handler synchronously; a
 * fetch calls it later from the RestClient callback. Getters expose the nested parts: app version,
 * device paths, nomenclature, general settings, live and push. getSecondScreens gathers
 * second-screen entries from the live part and from every universe content.
 */
package fr.sysavex.d8d17.model.serviceinfos;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RestClient;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.UniverseContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Model of the ws config
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ServiceInfo {

    /**
     * Callback for getInfo: handle gets the cached or freshly parsed config, and onFailure gets
     * the error with the raw response text, or null text when the server sent an empty array.
     */
    public static abstract class ServiceInfoHandler {

        public abstract void handle(ServiceInfo info);

        public abstract void onFailure(Throwable throwable, String response);

    }

    /**
     * Shared by all callers; set by the first successful getInfo and reset by flush, and while set
     * getInfo makes no network call.
     */
    private static ServiceInfo sharedServiceInfo;
    private float VersionSettings;
    private ServiceInfoAppVersion applicationVersion;
    /**
     * One slot for both device entries: setAndroidPhone and setAndroidTab both write here, so if
     * the JSON has both keys, the one read last is kept.
     */
    private ServiceInfoPaths device;
    private List<Universe> nomenclature;
    private ServiceInfoGeneralSettings generalSettings;
    private ServiceInfoLive live;
    private ServiceInfoPush push;

    //======================================================================================================================
    // Getters
    //======================================================================================================================
    public float getVersionSettings() {
        return VersionSettings;
    }

    public ServiceInfoAppVersion getApplicationVersion() {
        return applicationVersion;
    }

    @JsonProperty("AndroidPhone")
    public void setAndroidPhone(ServiceInfoPaths android) {
        this.device = android;
    }

    @JsonProperty("AndroidTab")
    public void setAndroidTab(ServiceInfoPaths android) {
        this.device = android;
    }

    public ServiceInfoPaths getAndroidPhone() {
        return device;
    }

    public ServiceInfoGeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    /**
     * Dereferences live directly, so it throws NullPointerException when the config has no live
     * block; hasSecondScreenLive checks that first.
     */
    public ServiceInfoSecondScreen getLiveSecondScreen() {
        return live.getSecondScreen();
    }

    public ServiceInfoLive getLive() {
        return live;
    }

    public ServiceInfoPush getPush() {
        return push;
    }

    public List<Universe> getNomenclature() {
        return nomenclature;
    }

    /**
     * True only when live exists and its second screen has a non-empty url and title.
     */
    public boolean hasSecondScreenLive() {
        return live != null && live.hasSecondScreen();
    }

    /**
     * Returns a new list each call: the live second screen first when valid, then every non-null
     * content second screen in nomenclature order; content entries get only a null check, not the
     * url/title check.
     */
    public List<ServiceInfoSecondScreen> getSecondScreens() {
        List<ServiceInfoSecondScreen> secondScreensList = new ArrayList<>();
        if (hasSecondScreenLive()) {
            secondScreensList.add(live.getSecondScreen());
        }
        // Expects nomenclature to be set; a null list throws NullPointerException here.
        for (Universe universe : nomenclature) {
            for (UniverseContent universeContent : universe.getContent()) {
                if (universeContent.getSecondScreen() != null) {
                    secondScreensList.add(universeContent.getSecondScreen());
                }
            }
        }
        return secondScreensList;
    }

    /**
     * Clears only this class's cache; ServiceInfoLive keeps its own and has its own flush.
     */
    public static void flush() {
        sharedServiceInfo = null;
    }

    //======================================================================================================================
    // Web Api
    //======================================================================================================================

    public static void getInfo(Activity activity, @NonNull final ServiceInfoHandler handler) {
        if (sharedServiceInfo != null) {
            handler.handle(sharedServiceInfo);
        } else {
            // The anonymous TypeReference subclass keeps the generic List<ServiceInfo> type
            // available at runtime so Jackson can parse the array.
            RestClient.get(activity, App.getConfigUrl(), new JacksonHttpResponseHandler<List<ServiceInfo>>(
                    new TypeReference<List<ServiceInfo>>() {
                    }
            ) {

                @Override
                public final void onSuccess(int statusCode, Header[] headers, List<ServiceInfo> object) {
                    // An empty array goes through this handler's own onFailure, so the caller sees
                    // a RuntimeException with null content and nothing is cached.
                    if (object.size() == 0) {
                        onFailure(new RuntimeException("Empty start json"), null);
                    } else {
                        // Only the first element is kept; any further ones are ignored.
                        sharedServiceInfo = object.get(0);
                        handler.handle(sharedServiceInfo);
                    }
                }

                @Override
                public final void onFailure(Throwable error, String content) {
                    handler.onFailure(error, content);
                }

            });
        }
    }
}
