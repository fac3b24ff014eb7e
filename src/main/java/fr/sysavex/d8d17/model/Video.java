package fr.sysavex.d8d17.model;

import unnamed.ApiField;

/**
 * This class keeps references to the video stream fields, mapped by their serialized names.
 */
public class Video {

    /**
     *  URL for the high bitrate stream
     */
    @ApiField("HAUT_DEBIT")
    public String hautDebit;

    /**
     *  URL for HLS streaming
     */
    @ApiField("HLS")
    public String hls;

    /**
     *  URL for the HDS streaming
     */
    @ApiField("HDS")
    public String hds;

    /**
     *  URL for the HD stream
     */
    @ApiField("HD")
    public String hd;

    /**
     *  URL for the iPad stream
     */
    @ApiField("IPAD")
    public String ipad;

    /**
     *  URL for the iPhone stream
     */
    @ApiField("IPHONE")
    public String iphone;

    /**
     *  URL for the mobile stream
     */
    @ApiField("MOBILE")
    public String mobile;

    /**
     *  URL for the low bitrate stream
     */
    @ApiField("BAS_DEBIT")
    public String basDebit;
}
