/*
 * Builds the Retrofit proxy for APIInterface from an OkHttp client with 60-second read and connect
 * timeouts, a Gson JSON converter and a configurable base URL.
 */
package com.selnedor.lib.api;

import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import java.util.concurrent.TimeUnit;

public class TkRetrofit {

    /**
     * Read once when the class loads, from the compass.api.url system property or else the
     * built-in address; setting the property later has no effect.
     */
    private static String prefixUrl = System.getProperty("compass.api.url", "https://api.example/");

    /**
     * Nothing is cached: every createApi call builds a new client and instance.
     */
    private static Retrofit createRetrofit() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .baseUrl(prefixUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    static APIInterface createApi() {
        return createRetrofit().create(APIInterface.class);
    }
}
