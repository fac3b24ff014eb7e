/*
 * Gson mapping of the DESTINATION and VISUEL strings.
 */
package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

public class Habillage {
    @SerializedName("DESTINATION")
    public String destination;
    @SerializedName("VISUEL")
    public String visuel;
}
