package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class keeps references to the video stream fields, mapped by their serialized names.
 */
public class Video {

    /**
     *  URL for the high bitrate stream
     */
    @SerializedName("HAUT_DEBIT")
    public String hautDebit;

    /**
     *  URL for HLS streaming
     */
    @SerializedName("HLS")
    public String hls;

    /**
     *  URL for the HDS streaming
     */
    @SerializedName("HDS")
    public String hds;

    /**
     *  URL for the HD stream
     */
    @SerializedName("HD")
    public String hd;

    /**
     *  URL for the iPad stream
     */
    @SerializedName("IPAD")
    public String ipad;

    /**
     *  URL for the iPhone stream
     */
    @SerializedName("IPHONE")
    public String iphone;

    /**
     *  URL for the mobile stream
     */
    @SerializedName("MOBILE")
    public String mobile;

    /**
     *  URL for the low bitrate stream
     */
    @SerializedName("BAS_DEBIT")
    public String basDebit;
}
