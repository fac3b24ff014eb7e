package fr.sysavex.d8d17.retrofit.services;

import android.support.annotation.Keep;

import fr.sysavex.d8d17.model.ConfigurationPlayer;
import fr.sysavex.d8d17.model.GetVideos;

import retrofit2.http.GET;
import retrofit2.http.Url;

import unnamed.ServiceCall;

/**
 * Kept through shrinking, since Retrofit uses the interface at runtime.
 */
@Keep
public interface CanalService {

    @GET
    ServiceCall<ConfigurationPlayer> getConfigurationPlayer(@Url String url);

    @GET
    ServiceCall<GetVideos> getVideos(@Url String url);

}
