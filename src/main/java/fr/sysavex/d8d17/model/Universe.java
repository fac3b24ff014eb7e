package fr.sysavex.d8d17.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;
import java.util.List;

/**
 * Universe: model object to store information related to a universe
 *
 * Keep references to JSON fields and provide easy access with a getter
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
public class Universe implements Serializable {

    /**
     * Jackson fills these from the JSON keys title and content. Java serialization of a Universe
     * also serializes every UniverseContent in the list.
     */
    private String title;
    private List<UniverseContent> content;

    /**
     * Gets the universe title
     * @return a String for the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets universe content
     * @return a List<UniverseContent> containing the items for the universe
     */
    public List<UniverseContent> getContent() {
        return content;
    }
}
