/*
 * Live section of the config: a player-config URL, a live id and a second-screen entry. The id,
 * title, url and icon setters are used by Jackson through setter visibility, and they write into
 * the embedded ServiceInfoSecondScreen instead of fields of their own. getInfo fetches a
 * PlayerConfig from confPlayer, stores it on this instance and caches the instance in a static
 * field. The handler runs only on success. A loading indicator is shown while the request runs and
 * hidden in both outcomes.
 */
package fr.sysavex.d8d17.model.serviceinfos;

import android.app.Activity;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RestClient;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.core.type.TypeReference;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.model.PlayerConfig;

import org.apache.http.Header;

/**
 * Model of the ServiceInfoLive
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ServiceInfoLive {

    public interface ServiceInfoLiveHandler {

        void handle(ServiceInfoLive liveInfo);

    }

    /**
     * Class-wide rather than per instance: after one instance completes getInfo, getInfo on any
     * other instance returns that first instance.
     */
    private static ServiceInfoLive sharedServiceInfoLive;
    private String confPlayer;
    private PlayerConfig playerConfig;
    private String id_pfv_live;
    /**
     * Created up front so the delegating setters have a target during parsing; hasSecondScreen
     * still checks for null.
     */
    private ServiceInfoSecondScreen mLiveSecondScreen = new ServiceInfoSecondScreen();

    public static void flush() {
        sharedServiceInfoLive = null;
    }


    public boolean hasSecondScreen() {
        // Checks only url and title; id and icon may be unset.
        return mLiveSecondScreen != null && mLiveSecondScreen.getUrl() != null && mLiveSecondScreen.getUrl().length() > 0 && mLiveSecondScreen.getTitle() != null && mLiveSecondScreen.getTitle().length() > 0;
    }

    public ServiceInfoSecondScreen getSecondScreen() {
        return mLiveSecondScreen;
    }

    /**
     * The id, title, url and icon setters only forward to mLiveSecondScreen.
     */
    public void setId(int id) {
        this.mLiveSecondScreen.setId(id);
    }

    public void setTitle(String title) {
        this.mLiveSecondScreen.setTitle(title);
    }

    public void setUrl(String url) {
        this.mLiveSecondScreen.setUrl(url);
    }

    public void setIcon(String icone) {
        this.mLiveSecondScreen.setIconName(icone);
    }

    //======================================================================================================================
    // Web Api
    //======================================================================================================================
    public void getInfo(Activity activity, final ServiceInfoLiveHandler handler) {
        if (sharedServiceInfoLive != null) {
            handler.handle(sharedServiceInfoLive);
        } else {
            // Shown only on the network path; both callbacks hide it again.
            App.showLoading(activity);
            RestClient.get(activity, confPlayer, new JacksonHttpResponseHandler<PlayerConfig>(
                    new TypeReference<PlayerConfig>() {
                    }
            ) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, PlayerConfig object) {
                    // Stores this instance as the shared one, then attaches the parsed
                    // PlayerConfig to it before the handler runs.
                    sharedServiceInfoLive = ServiceInfoLive.this;
                    playerConfig = object;
                    App.hideLoading();
                    handler.handle(sharedServiceInfoLive);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The caller's handler is not called here, so a failed fetch gives it no
                    // callback; only the parent handler's onFailure runs and the indicator is
                    // hidden.
                    super.onFailure(error, content);
                    App.hideLoading();
                }

            });
        }
    }

    public String getLiveIdPfv() {
        return id_pfv_live;
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

}
