package com.zalvivex.keyuanbao.utils;

import android.content.Context;
import android.util.Log;

import com.zalvivex.keyuanbao.base.AppDataCache;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads one picture as a multipart form; blocking, so call it off the main thread. */
public class UploadUtil {

    /** Returns the server's reply text, or "" when the upload fails. */
    public static String uploadPicFile(Context context, File file, String url) {
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("session_id", AppDataCache.getInstance().getSessionId())
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return response.body() == null ? "" : response.body().string();
            }
        } catch (Exception e) {
            Log.e("UploadUtil", e.toString());
            return "";
        }
    }
}
