package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class keeps references to the fields of the ads information, mapped by their serialized names.
 */
public class Pub {
    /**
     * The NO_PUB flag
     */
    @SerializedName("NO_PUB")
    public boolean noPUB;
    /**
     * The page identifier
     */
    @SerializedName("PAGEID")
    public String pageID;
    /**
     * The PAVE value
     */
    @SerializedName("PAVE")
    public String pave;
    /**
     * The BILLBOARD value
     */
    @SerializedName("BILLBOARD")
    public String billboard;
    /**
     * The branding information
     */
    @SerializedName("HABILLAGE")
    public Habillage habillage;
}
