/*
 * Part of the Amap stand-in (com.amap.api.*): Amap's servers are not available, so geocoding and
 * POI search ask the backend stand-in (/api/Regeo, /api/PoiSearch over a data file of places) at
 * the app's configured address, off the main thread, answering on it.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivex.keyuanbao.Config;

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

    /** Posts the form (name, value, ...) to /api/name and hands the reply's data to answer on the main thread. */
    public static void call(String name, long timeoutMs, Answer answer, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.add(form[i], form[i + 1] == null ? "" : form[i + 1]);
        }
        Request request = new Request.Builder().url(Config.API + name).post(body.build()).build();
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        new Thread(() -> {
            JsonElement data = null;
            try (Response r = client.newCall(request).execute()) {
                JsonObject json = JsonParser.parseString(r.body().string()).getAsJsonObject();
                data = "01".equals(json.get("resultCode").getAsString()) ? json.get("data") : null;
            } catch (Exception e) {
                data = null;
            }
            JsonElement result = data;
            MAIN.post(() -> answer.onAnswer(result));
        }).start();
    }
}
