/*
 * Eagerly built singleton that holds one Retrofit instance for the LeanCloud REST API. It uses
 * Gson conversion, RxJava 2 call adapters and an OkHttp client with logging, and getApi turns it
 * into LeanCloudApi proxies.
 */
package com.health.app.leancloud.data.rest;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 描述: leancloud retrofit build
 */

public class LeanCloudRetrofitBuild {

    /**
     * Can be overridden with the leancloud.api.url system property. It is declared before
     * ourInstance, so it is already set when the constructor reads it.
     */
    private static final String BASE_URL = System.getProperty("leancloud.api.url", "https://api.leancloud.cn");

    private Retrofit retrofit;

    private static final LeanCloudRetrofitBuild ourInstance = new LeanCloudRetrofitBuild();

    public static LeanCloudRetrofitBuild getInstance() {
        return ourInstance;
    }

    private LeanCloudRetrofitBuild() {
        retrofit = new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private OkHttpClient getOkHttpClient() {
        // Writes at error level under the tag "OkHttp". BASIC level prints request and response
        // lines but not headers or bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e("OkHttp", message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Read, connect and write each time out after one minute.
        return new OkHttpClient.Builder()
                .readTimeout(1, TimeUnit.MINUTES)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    public LeanCloudApi getApi() {
        // Creates a fresh proxy on every call, while the Retrofit instance and HTTP client
        // underneath stay shared.
        return retrofit.create(LeanCloudApi.class);
    }
}
