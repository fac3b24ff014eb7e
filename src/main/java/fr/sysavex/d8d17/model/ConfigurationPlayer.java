package fr.sysavex.d8d17.model;

import unnamed.aqr;

/**
 * Holds the player settings in plain public fields. The freewheel delays and counts are typed int,
 * and its activation flag boolean. Karbon values, even delays, counts and lengths, and the allowed
 * flags are kept as strings, so readers must convert them.
 */
public class ConfigurationPlayer {
    @aqr(a = "adServer")
    public String adServer;
    @aqr(a = "AirPlayAllowed")
    public String airPlayAllowed;
    @aqr(a = "comscorePixelURL")
    public String comscorePixelURL;
    @aqr(a = "cp_entite")
    public String cp_entite;
    @aqr(a = "cp_player")
    public String cp_player;
    @aqr(a = "cp_site")
    public String cp_site;
    @aqr(a = "cp_sitename")
    public String cp_sitename;
    @aqr(a = "env")
    public String env;
    @aqr(a = "externalMirroringAllowed")
    public String externalMirroringAllowed;
    @aqr(a = "formatDate")
    public String formatDate;
    @aqr(a = "freewheelActivation")
    public boolean freewheelActivation;
    @aqr(a = "freewheelAdWaitingDelay")
    public int freewheelAdWaitingDelay;
    @aqr(a = "freewheelErrorMax")
    public int freewheelErrorMax;
    @aqr(a = "freewheelServerURL")
    public String freewheelServerURL;
    @aqr(a = "freewheelVideoTimoutDuration")
    public int freewheelVideoTimoutDuration;
    @aqr(a = "freewheelWaitingDelay")
    public int freewheelWaitingDelay;
    @aqr(a = "galaxie")
    public String galaxie;
    @aqr(a = "karbon3G")
    public String karbon3G;
    @aqr(a = "karbon4G")
    public String karbon4G;
    @aqr(a = "karbonAdWaitingDelay")
    public String karbonAdWaitingDelay;
    @aqr(a = "karbonContentPartner")
    public String karbonContentPartner;
    @aqr(a = "karbonErrorMax")
    public String karbonErrorMax;
    @aqr(a = "karbonInnerVideoTimoutDuration")
    public String karbonInnerVideoTimoutDuration;
    @aqr(a = "karbonMinimumLength")
    public String karbonMinimumLength;
    @aqr(a = "karbonServerURL")
    public String karbonServerURL;
    @aqr(a = "karbonThresholdLength")
    public String karbonThresholdLength;
    @aqr(a = "no_pub")
    public String no_pub;
}
