/*
 * Retrofit interface for one availability check, with a static factory that caches one built
 * client per environment flag in a map, so at most two clients exist. The call returns a Single
 * that emits the JSON boolean the service answers.
 */
package com.zaltanex.xrtclibrary.http;

import io.reactivex.Single;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 校验XRTC服务是否可用. Needs no token, so it is usable before XRTC.init.
 */
public interface EnableClient {

    Map<Boolean, EnableClient> ENABLE_CLIENT_MAP = new ConcurrentHashMap<>();

    /**
     * One client per environment flag, built on first use, at the same addresses as
     * XRTCHttpClient.
     */
    static EnableClient getInstance(boolean TESTING_USE) {
        if (ENABLE_CLIENT_MAP.containsKey(TESTING_USE)) {
            return ENABLE_CLIENT_MAP.get(TESTING_USE);
        }
        // The client logs at HEADERS level, which records request and response lines with headers
        // but no bodies; the endpoint path below starts with a slash, so Retrofit resolves it from
        // the host root and drops any path in the base URL.
        EnableClient enableClient = new Retrofit.Builder()
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(XRTCHttpClient.baseUrl(TESTING_USE))
                .build()
                .create(EnableClient.class);
        ENABLE_CLIENT_MAP.put(TESTING_USE, enableClient);
        return enableClient;
    }

    /**
     * Retrofit leaves a null query value out of the URL.
     */
    @GET("/rtc-service/client/isEnabled")
    Single<Boolean> isEnabled(@Query("cId") String cId, @Query("appId") Integer appId);
}
