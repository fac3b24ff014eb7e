package fr.sysavex.d8d17.model;

import unnamed.ApiField;

/**
 * This class keeps references to the fields of the ads information, mapped by their serialized names.
 */
public class Pub {
    /**
     * The NO_PUB flag
     */
    @ApiField("NO_PUB")
    public boolean noPUB;
    /**
     * The page identifier
     */
    @ApiField("PAGEID")
    public String pageID;
    /**
     * The PAVE value
     */
    @ApiField("PAVE")
    public String pave;
    /**
     * The BILLBOARD value
     */
    @ApiField("BILLBOARD")
    public String billboard;
    /**
     * The branding information
     */
    @ApiField("HABILLAGE")
    public Habillage habillage;
}
