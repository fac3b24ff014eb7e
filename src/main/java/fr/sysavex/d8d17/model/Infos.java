package fr.sysavex.d8d17.model;

import unnamed.aqr;

/**
 * Holds only a Titrage; titles are reached through infos.titrage.
 */
public class Infos {
    @aqr(a = "TITRAGE")
    public Titrage titrage;
}
