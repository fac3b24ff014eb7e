package fr.sysavex.d8d17.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import fr.sysavex.d8d17.model.serviceinfos.ServiceInfoSecondScreen;

import java.io.Serializable;

/**
 * UniverseContent: model object containing information related to content
 *
 * Keep references to JSON fields and provide easy access with a getter
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UniverseContent implements Serializable {

    /**
     * Unknown JSON keys are ignored, so only these four keys are read. The key for second_screen
     * is that snake_case name. ServiceInfoSecondScreen must also be Serializable, or serializing
     * this object fails.
     */
    private String title;
    private String targetURL;
    private String facebook;
    private ServiceInfoSecondScreen second_screen;

    /**
     * Gets title
     * @return a String containing title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets targetURL
     * @return a String containing targetURL
     */
    public String getTargetURL() {
        return targetURL;
    }

    /**
     * Gets facebook
     * @return a String containing facebook
     */
    public String getFacebook() {
        return facebook;
    }

    /**
     * Gets second_screen
     * @return a ServiceInfoSecondScreen containing second_screen
     */
    public ServiceInfoSecondScreen getSecondScreen() {
        return second_screen;
    }
}
