/*
 * Holds one second-screen entry (id, title, page URL and icon name). Jackson fills it from JSON
 * through its fields or setters at any visibility. Being Serializable, an instance can be written
 * out whole with standard Java serialization.
 */
package fr.sysavex.d8d17.model.serviceinfos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Model of a second screen: a web page shown as a section, bound from "second_screen" or filled
 * by ServiceInfoLive's setters.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ServiceInfoSecondScreen implements Serializable {

    private int id;
    private String title;
    private String url;
    private String iconName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Jackson reads this value from the JSON key "icon", while the field and getter keep the name
     * iconName.
     */
    @JsonProperty("icon")
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
