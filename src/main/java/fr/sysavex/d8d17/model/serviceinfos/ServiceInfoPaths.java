/*
 * Device-specific URLs and names taken from the AndroidPhone or AndroidTab entry of the config. It
 * holds root and live root URLs, a channel name, web-service URLs for URC, video lists, videos, TV
 * guide and MEA, plus redirect, live and TV-guide links and a SNAPDetection flag. Jackson sets the
 * private fields directly by name, and every getter returns one field as is. Nothing here builds,
 * validates or combines the URLs.
 */
package fr.sysavex.d8d17.model.serviceinfos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * Model of the ServiceInfoPaths
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ServiceInfoPaths {
    // First part
    private String getCid;
    private String urlRacine;
    private String urlRacineLive;
    private String nomChaine;
    private String wsURC;
    private String wsListeVideos;
    private String wsGetVideos;
    private String wsTVGuide;
    private String wsMEA;
    /**
     * The underscored and uppercase field names decide the JSON keys; their getters use other
     * names, such as getMEANew for MEA_new.
     */
    private String MEA_new;
    private String redir_new;

    //Second part
    private String MEA;
    private String redir;
    private String urlRedir;
    private String urlLive;
    private String detailLive;
    private String diffID;
    private String linkLive;
    private String linkTVGuide;

    /**
     * False when the JSON omits it.
     */
    private boolean SNAPDetection;

    //======================================================================================================================
    // Getters
    //======================================================================================================================
    public String getCid() {
        // Returns the field named getCid; the field name is used as the JSON key.
        return getCid;
    }

    public String getUrlRacine() {
        return urlRacine;
    }

    public String getUrlRacineLive() {
        return urlRacineLive;
    }

    public String getNomChaine() {
        return nomChaine;
    }

    public String getWsURC() {
        return wsURC;
    }

    public String getWsListeVideos() {
        return wsListeVideos;
    }

    public String getWsGetVideos() {
        return wsGetVideos;
    }

    public String getWsTVGuide() {
        return wsTVGuide;
    }

    public String getWsMEA() {
        return wsMEA;
    }

    public String getMEANew() {
        return MEA_new;
    }

    public String getRedirNew() {
        return redir_new;
    }

    public String getMEA() {
        return MEA;
    }

    public String getRedir() {
        return redir;
    }

    public String getUrlRedir() {
        return urlRedir;
    }

    public String getUrlLive() {
        return urlLive;
    }

    public String getDetailLive() {
        return detailLive;
    }

    public String getDiffID() {
        return diffID;
    }

    public String getLinkLive() {
        return linkLive;
    }

    public String getLinkTVGuide() {
        return linkTVGuide;
    }

    public boolean isSNAPDetection() {
        return SNAPDetection;
    }
}
