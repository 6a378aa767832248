/*
 * Part of the Amap stand-in (com.amap.api.*): Amap's servers are not available, so geocoding and
 * POI search ask the backend stand-in (its /api/Regeo and /api/PoiSearch, answered from a data file
 * of places) at the app's configured address. Calls run off the main thread and answer on it.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivex.keyuanbao.Config;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PlaceService {
    public interface Answer {
        /** data is the reply's data, or null when the service could not be reached. */
        void onAnswer(JsonElement data);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceService() {
    }

    /** Posts the form to /api/name on a background thread and hands the data to answer on the main thread. */
    public static void call(final String name, final Map<String, String> form, final long timeoutMs, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonElement data = callNow(name, form, timeoutMs);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(data);
                    }
                });
            }
        }).start();
    }

    private static JsonElement callNow(String name, Map<String, String> form, long timeoutMs) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url(Config.API + name).post(body.build()).build();
        try (Response r = client.newCall(request).execute()) {
            JsonObject json = JsonParser.parseString(r.body().string()).getAsJsonObject();
            return "01".equals(json.get("resultCode").getAsString()) ? json.get("data") : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
