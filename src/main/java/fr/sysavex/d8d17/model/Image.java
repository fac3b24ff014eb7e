/*
 * Gson mapping of the GRAND and PETIT strings.
 */
package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

public class Image {
    
    @SerializedName("GRAND")
    public String grand;
    @SerializedName("PETIT")
    public String petit;
}
