/*
 * Gson target for one video entry. Its uppercase JSON keys map through @SerializedName to strings
 * and to nested Infos, Media, Pub and Rubriquage objects.
 */
package fr.sysavex.d8d17.model;

import unnamed.AdCreative;
import com.google.gson.annotations.SerializedName;

public class GetVideos {
    @SerializedName("DURATION")
    public String duration;
    @SerializedName("ID")
    public String id;
    @SerializedName("ID_DM")
    public String id_DM;
    @SerializedName("ID_YT")
    public String id_YT;
    @SerializedName("INFOS")
    public Infos infos;
    @SerializedName("MEDIA")
    public Media media;
    @SerializedName("PUB")
    public Pub pub;
    @SerializedName("RUBRIQUAGE")
    public Rubriquage rubriquage;
    @SerializedName("TYPE")
    public String type;

    /**
     * Unlike the fields above, these two carry no @SerializedName annotation.
     */
    public AdCreative ad;
    /**
     * Gson binds ad and started under their own field names if those keys appear; otherwise they
     * stay null and false.
     */
    public boolean started;
}
