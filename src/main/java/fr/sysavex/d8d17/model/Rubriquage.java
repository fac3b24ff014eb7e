package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class keeps references to the classification fields, mapped by their serialized names.
 */
public class Rubriquage {
    /**
     * The "univers" metadata
     */
    @SerializedName("UNIVERS")
    public String univers;

    /**
     * The "rubrique" metadata
     */
    @SerializedName("RUBRIQUE")
    public String rubrique;

    /**
     * The "categorie" metadata
     */
    @SerializedName("CATEGORIE")
    public String categorie;
}
