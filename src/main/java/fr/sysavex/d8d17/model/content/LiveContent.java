/*
 * Models a live stream as KarbonContent. It keeps one stream URL and a diffusion id. It reports an
 * empty content form and zero duration, and builds its category from the channel string resource.
 * Its getVideo result answers every VideoURLs format with that same single URL, so code that picks
 * a format from VideoURLs gets the live stream whatever format it asks for.
 */
package fr.sysavex.d8d17.model.content;

import android.content.Context;

import fr.sysavex.d8d17.R;

import java.io.Serializable;

public class LiveContent extends KarbonContent implements Serializable {

    private String _liveUrl;
    private String _diffusionId;

    public LiveContent(String liveUrl, String diffusionId) {
        super();

        _liveUrl = liveUrl;
        _diffusionId = diffusionId;
    }

    @Override
    public String getContentForm() {
        return "";
    }

    @Override
    public String getCategory(Context context) {
        // The channel string is substituted twice. If karbon_channel resolves to "X", the result
        // is "X_LIVE/LIVE_WEB/DIFF_XTV".
        return String.format(
                "%s_LIVE/LIVE_WEB/DIFF_%sTV",
                context.getString(R.string.karbon_channel),
                context.getString(R.string.karbon_channel)
                );
    }

    @Override
    public int getDuration() {
        // No duration is stored for a live item, so 0 is returned.
        return 0;
    }

    @Override
    public String getContentIdentifier() {
        // The identifier is the diffusion id given to the constructor, not the stream URL.
        return _diffusionId;
    }

    @Override
    public VideoURLs getVideo() {
        // The anonymous VideoURLs reads _liveUrl from the enclosing LiveContent each time it is
        // called. Each of its nine format getters funnels through getLiveVideoUrl and returns the
        // same URL.
        return new VideoURLs() {

            private String getLiveVideoUrl() {
                return _liveUrl;
            }

            @Override
            public String getSmoothStreaming() {
                return getLiveVideoUrl();
            }

            @Override
            public String getPetite() {
                return getLiveVideoUrl();
            }

            @Override
            public String getMobile() {
                return getLiveVideoUrl();
            }

            @Override
            public String getIphone() {
                return getLiveVideoUrl();
            }

            @Override
            public String getIpad() {
                return getLiveVideoUrl();
            }

            @Override
            public String getHls() {
                return getLiveVideoUrl();
            }

            @Override
            public String getHds() {
                return getLiveVideoUrl();
            }

            @Override
            public String getHd() {
                return getLiveVideoUrl();
            }

            @Override
            public String getGrande() {
                return getLiveVideoUrl();
            }
        };
    }

}
