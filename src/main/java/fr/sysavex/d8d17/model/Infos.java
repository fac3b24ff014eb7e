/*
 * Gson wrapper for a nested TITRAGE object.
 */
package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

public class Infos {
    @SerializedName("TITRAGE")
    public Titrage titrage;
}
