/*
 * Gson mapping of the nested IMAGES and VIDEOS objects.
 */
package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

public class Media {
    @SerializedName("IMAGES")
    public Image images;
    @SerializedName("VIDEOS")
    public Video videos;
}
