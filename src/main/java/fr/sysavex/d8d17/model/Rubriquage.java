package fr.sysavex.d8d17.model;

import unnamed.ApiField;

/**
 * This class keeps references to the classification fields, mapped by their serialized names.
 */
public class Rubriquage {
    /**
     * The "univers" metadata
     */
    @ApiField("UNIVERS")
    public String univers;

    /**
     * The "rubrique" metadata
     */
    @ApiField("RUBRIQUE")
    public String rubrique;

    /**
     * The "categorie" metadata
     */
    @ApiField("CATEGORIE")
    public String categorie;
}
