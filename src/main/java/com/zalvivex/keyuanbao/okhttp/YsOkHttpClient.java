/*
 * Lazily builds one OkHttpClient, 15 s to connect and 30 s to read, and returns it on every call;
 * synchronized so concurrent first calls build only one.
 */
package com.zalvivex.keyuanbao.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The one shared OkHttpClient. */
public class YsOkHttpClient {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
