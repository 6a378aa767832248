/*
 * Stand-in for Qiniu's upload SDK (com.qiniu.android, not served): uploads a file with its key and
 * token as a multipart form to the backend stand-in's storage endpoint (which stands in for the
 * storage service) on a worker thread, and reports the real outcome on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    private final Configuration config;
    private final OkHttpClient client;
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config, int threads) {
        this.config = config;
        client = new OkHttpClient.Builder().connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS).build();
        executor = Executors.newFixedThreadPool(Math.max(1, threads));
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        executor.execute(() -> {
            ResponseInfo info;
            JSONObject res = null;
            if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                info = new ResponseInfo(-2, "cancelled by user");
            } else {
                try {
                    MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("token", token == null ? "" : token);
                    if (key != null) {
                        form.addFormDataPart("key", key);
                    }
                    if (options != null && options.params != null) {
                        for (Map.Entry<String, String> e : options.params.entrySet()) {
                            form.addFormDataPart(e.getKey(), e.getValue());
                        }
                    }
                    String mime = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
                    form.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mime), file));
                    Request request = new Request.Builder().url(config.upHost + "storage").post(form.build()).build();
                    try (Response r = client.newCall(request).execute()) {
                        JSONObject body = new JSONObject(r.body().string());
                        boolean ok = "01".equals(body.optString("resultCode"));
                        info = new ResponseInfo(r.code(), ok ? null : body.optString("message"));
                        res = ok ? body.optJSONObject("data") : null;
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, String.valueOf(e));
                }
            }
            ResponseInfo outcome = info;
            JSONObject response = res;
            main.post(() -> {
                if (outcome.isOK() && options != null && options.progressHandler != null) {
                    options.progressHandler.progress(key, 1.0);
                }
                handler.complete(key, outcome, response);
            });
        });
    }
}
