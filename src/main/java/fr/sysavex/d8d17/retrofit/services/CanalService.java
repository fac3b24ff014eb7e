/*
 * Retrofit interface with two GET calls that take the full URL at call time through @Url and
 * return RxJava Observables of the parsed bodies.
 */
package fr.sysavex.d8d17.retrofit.services;

import android.support.annotation.Keep;

import fr.sysavex.d8d17.model.ConfigurationPlayer;
import fr.sysavex.d8d17.model.GetVideos;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

@Keep
public interface CanalService {

    @GET
    Observable<ConfigurationPlayer> getConfigurationPlayer(@Url String url);

    @GET
    Observable<GetVideos> getVideos(@Url String url);

}
