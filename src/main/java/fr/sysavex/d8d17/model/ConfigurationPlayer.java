/*
 * Gson maps a JSON player configuration onto this class, binding each field to the key named in
 * its @SerializedName. Most values are kept as strings, even those whose keys suggest numbers or
 * flags, such as karbonErrorMax or AirPlayAllowed. freewheelActivation and the freewheel delay,
 * error and timeout fields are typed, so the JSON must hold a boolean or numbers there, or Gson
 * fails the parse.
 */
package fr.sysavex.d8d17.model;

import com.google.gson.annotations.SerializedName;

public class ConfigurationPlayer {
    @SerializedName("adServer")
    public String adServer;
    @SerializedName("AirPlayAllowed")
    public String airPlayAllowed;
    @SerializedName("comscorePixelURL")
    public String comscorePixelURL;
    @SerializedName("cp_entite")
    public String cp_entite;
    @SerializedName("cp_player")
    public String cp_player;
    @SerializedName("cp_site")
    public String cp_site;
    @SerializedName("cp_sitename")
    public String cp_sitename;
    @SerializedName("env")
    public String env;
    @SerializedName("externalMirroringAllowed")
    public String externalMirroringAllowed;
    @SerializedName("formatDate")
    public String formatDate;
    /**
     * If the key is absent, this stays false, and the int fields below stay 0; missing String
     * fields stay null.
     */
    @SerializedName("freewheelActivation")
    public boolean freewheelActivation;
    @SerializedName("freewheelAdWaitingDelay")
    public int freewheelAdWaitingDelay;
    @SerializedName("freewheelErrorMax")
    public int freewheelErrorMax;
    @SerializedName("freewheelServerURL")
    public String freewheelServerURL;
    @SerializedName("freewheelVideoTimoutDuration")
    public int freewheelVideoTimoutDuration;
    @SerializedName("freewheelWaitingDelay")
    public int freewheelWaitingDelay;
    @SerializedName("galaxie")
    public String galaxie;
    @SerializedName("karbon3G")
    public String karbon3G;
    @SerializedName("karbon4G")
    public String karbon4G;
    @SerializedName("karbonAdWaitingDelay")
    public String karbonAdWaitingDelay;
    @SerializedName("karbonContentPartner")
    public String karbonContentPartner;
    @SerializedName("karbonErrorMax")
    public String karbonErrorMax;
    @SerializedName("karbonInnerVideoTimoutDuration")
    public String karbonInnerVideoTimoutDuration;
    @SerializedName("karbonMinimumLength")
    public String karbonMinimumLength;
    @SerializedName("karbonServerURL")
    public String karbonServerURL;
    @SerializedName("karbonThresholdLength")
    public String karbonThresholdLength;
    /**
     * Kept as a string like the rest, so reading it as a flag is left to the caller.
     */
    @SerializedName("no_pub")
    public String no_pub;
}
