package fr.sysavex.d8d17.model;

import unnamed.ApiField;

/**
 * This class keeps references to the title fields, mapped by their serialized names.
 */
public class Titrage {

    /**
     * The subtitle to display
     */
    @ApiField("SOUS_TITRE")
    public String sousTitre;

    /**
     * The title to display
     */
    @ApiField("TITRE")
    public String titre;
}
