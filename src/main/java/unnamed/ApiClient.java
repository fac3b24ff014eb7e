/*
 * Creates the CanalService the app uses for its JSON web services. It is built on the first
 * getInstance call from the BASE_URL string resource plus a slash, and uses Gson bodies and RxJava
 * call adapters. Later calls return the object kept in the public static field.
 */
package unnamed;

import android.content.Context;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.retrofit.services.CanalService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for the JSON web services; the service is shared in canalService.
 */
public class ApiClient {

    public static CanalService canalService;

    public static CanalService getInstance(Context context) {
        if (canalService == null) {
            // Retrofit needs a base URL ending in "/" for relative endpoint paths to resolve under
            // it. The shared service is built without the logging interceptor.
            canalService = createRetrofit(createHttpClient(false), context.getString(R.string.BASE_URL) + "/")
                    .create(CanalService.class);
        }
        return canalService;
    }

    public static Retrofit createRetrofit(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /** With debug, requests and responses are logged in full. */
    public static OkHttpClient createHttpClient(boolean debug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With debug, Level.BODY logs headers and full bodies of every call. Without it, no
        // interceptor is added.
        if (debug) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        return builder.build();
    }
}
