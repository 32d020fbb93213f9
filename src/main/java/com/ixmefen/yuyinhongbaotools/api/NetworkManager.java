package com.ixmefen.yuyinhongbaotools.api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(serverUrl("https://appserver.example/"))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(mOkHttpClient)
            .build();

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * The server address: the setting {@code appserver.url} when given (a local run points it at
     * the server replacement on this machine), else the address the caller names.
     */
    public static String serverUrl(String address) {
        return System.getProperty("appserver.url", address);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public OkHttpClient getmOkHttpClient() {
        return mOkHttpClient;
    }
}
