package fr.sysavex.d8d17.model.content;

import android.content.Context;

import fr.sysavex.d8d17.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for Content in the application
 *
 * This class provides an easy way to access some of the information a content
 * can contain.
 */
public abstract class KarbonContent {
    /**
     * Gets the tags from a content: platform, device type, "prospect" and
     * getContentIdentifier()
     *
     * @return a List<String> representing the tags to use
     */
    public List<String> getTags() {
        // The order is fixed: platform, device type, "prospect", identifier. For example, a phone
        // with identifier 123 gives [android, Mobile, prospect, 123]. The last entry is null if
        // the subclass returns a null identifier.
        List<String> tags = new ArrayList<>(4);

        tags.add("android");
        tags.add(App.isPhone() ? "Mobile" : "Tablette");
        tags.add("prospect");
        tags.add(this.getContentIdentifier());

        return tags;
    }

    /**
     * Gets the flags from a content
     *
     * @return a List<String> representing the flags for the content, empty by default
     */
    public List<String> getFlags() {
        // Returns the shared immutable empty list, and adding to it throws
        // UnsupportedOperationException. Subclasses that need flags override this method.
        return Collections.emptyList();
    }

    /**
     * Gets the URLs of the different video formats
     * @return a generic interface to the video urls
     */
    public abstract VideoURLs getVideo();

    /**
     * Gets the category of the content
     *
     * @return the category of the content
     */
    public abstract String getCategory(Context context);

    /**
     * Gets the content form of the content
     * @return the content form of the content
     */
    public abstract String getContentForm();

    /**
     * Gets the unique identifier of the content
     * @return the identifier of the content
     */
    public abstract String getContentIdentifier();

    /**
     * Gets the duration of the content
     *
     * @return an int value of the content duration
     */
    public abstract int getDuration();
}
