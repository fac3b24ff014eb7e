package fr.sysavex.d8d17.model;

import unnamed.aqr;

/**
 * Groups one Image and one Video per item; neither is a list.
 */
public class Media {
    @aqr(a = "IMAGES")
    public Image images;
    @aqr(a = "VIDEOS")
    public Video videos;
}
