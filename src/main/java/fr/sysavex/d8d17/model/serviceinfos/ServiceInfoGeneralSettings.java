/*
 * Settings flags and a profile string from the config. Jackson writes the fields directly, and
 * each getter returns its field unchanged.
 */
package fr.sysavex.d8d17.model.serviceinfos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * Model of the ServiceInfoGeneralSettings
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ServiceInfoGeneralSettings {

    /**
     * Keeps the underscored key name; only the getter is camelCase.
     */
    private String facebook_profile;
    /**
     * Boolean flags default to false when their keys are missing.
     */
    private boolean karbonActivation;
    private boolean smartActivation;
    private boolean smart3G;

    public String getFacebookProfile() {
        return facebook_profile;
    }

    public boolean getKarbonActivation() {
        return karbonActivation;
    }

    public boolean getSmartActivation() {
        return smartActivation;
    }

    public boolean getSmart3G(){
        return smart3G;
    }

}
