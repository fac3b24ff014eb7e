/*
 * One URL getter per video format or size, so live and on-demand content expose playable streams
 * through a single type.
 */
package fr.sysavex.d8d17.model.content;

public interface VideoURLs {
    public String getGrande();
    public String getPetite();
    public String getHd();
    public String getIphone();
    public String getIpad();
    public String getHls();
    public String getHds();
    public String getSmoothStreaming();
    public String getMobile();
}
