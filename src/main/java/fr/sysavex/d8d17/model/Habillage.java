package fr.sysavex.d8d17.model;

import unnamed.aqr;

/**
 * Both values are kept as plain strings; nothing here parses them.
 */
public class Habillage {
    @aqr(a = "DESTINATION")
    public String destination;
    @aqr(a = "VISUEL")
    public String visuel;
}
