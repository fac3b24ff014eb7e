/*
 * Plain holder for version data from the config: current and minimal app version, minimal OS, the
 * label texts for possible and mandatory upgrades with their OS-failure variants, and update and
 * help URLs. Jackson fills the private fields directly through field visibility, and the class
 * only returns them. Versions are kept as strings and nothing here compares them, so any ordering
 * of version values is left to the callers.
 */
package fr.sysavex.d8d17.model.serviceinfos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * Model of the ServiceInfoAppVersion
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ServiceInfoAppVersion {

    /**
     * Any field whose key is absent from the JSON stays null.
     */
    private String currentAppVersion;
    private String minimalAppVersion;
    private String minimalOS;
    private String possibleUpgradeLabel;
    private String possibleUpgradeOSFailureLabel;
    private String mandatoryUpgradeLabel;
    private String mandatoryUpgradeOSFailureLabel;
    private String urlUpdate;
    private String urlHelp;

    //======================================================================================================================
    // Getters
    //======================================================================================================================
    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    public String getMinimalAppVersion() {
        return minimalAppVersion;
    }

    public String getMinimalOS() {
        return minimalOS;
    }

    public String getPossibleUpgradeLabel() {
        return possibleUpgradeLabel;
    }

    public String getPossibleUpgradeOSFailureLabel() {
        return possibleUpgradeOSFailureLabel;
    }

    public String getMandatoryUpgradeLabel() {
        return mandatoryUpgradeLabel;
    }

    public String getMandatoryUpgradeOSFailureLabel() {
        return mandatoryUpgradeOSFailureLabel;
    }

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

}
