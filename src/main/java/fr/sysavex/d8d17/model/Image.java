package fr.sysavex.d8d17.model;

import unnamed.aqr;

/**
 * Two public, mutable string fields; nothing here checks or fills them.
 */
public class Image {
    
    @aqr(a = "GRAND")
    public String grand;
    @aqr(a = "PETIT")
    public String petit;
}
