/*
 * Keeps one OkHttpClient, built when the class loads, and returns that same instance from every
 * get() call.
 */
package com.prirero.android.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's one okhttp client, shared by its loaders.
 */
final class HttpClients {

    /**
     * Connects give up after 15 s; reads and writes give up after 30 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private HttpClients() {
    }

    static OkHttpClient get() {
        return client;
    }
}
