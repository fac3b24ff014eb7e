package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class keeps references to the title fields, mapped by their serialized names.
 */
public class Titrage {

    /**
     * The subtitle to display
     */
    @SerializedName("SOUS_TITRE")
    public String sousTitre;

    /**
     * The title to display
     */
    @SerializedName("TITRE")
    public String titre;
}
