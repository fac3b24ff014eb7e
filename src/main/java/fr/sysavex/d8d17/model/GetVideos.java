package fr.sysavex.d8d17.model;

import unnamed.AdCreative;
import unnamed.aqr;

public class GetVideos {
    @aqr(a = "DURATION")
    public String duration;
    @aqr(a = "ID")
    public String id;
    @aqr(a = "ID_DM")
    public String id_DM;
    @aqr(a = "ID_YT")
    public String id_YT;
    @aqr(a = "INFOS")
    public Infos infos;
    @aqr(a = "MEDIA")
    public Media media;
    @aqr(a = "PUB")
    public Pub pub;
    @aqr(a = "RUBRIQUAGE")
    public Rubriquage rubriquage;
    @aqr(a = "TYPE")
    public String type;

    /**
     * Unlike the fields above, these two carry no aqr annotation.
     */
    public AdCreative ad;
    public boolean started;
}
