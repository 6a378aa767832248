/*
 * Picks a viewer in onCreate from the "type" extra: Glide loads an image, a VideoView plays a
 * video, and any other type shows only the file name. Back and delete share this activity as click
 * listener. delete posts session_id and picturevideo_id to DelPictureVideo and handles the reply
 * on the UI thread: "01" broadcasts and closes the screen, "06" or "03" opens LoginActivity, and
 * other codes only show the message.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.GlideApp;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One file of a data bank folder: type "1" shows the image (image_urls at image_index), "2" plays
 * the video at file_url, "3" names the document. Deleting removes it on the server and broadcasts
 * "DeletePicturevideo" so that the folder reloads.
 */
public class ImageDetailsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // The title joins filename and postfix: "report" and "pdf" give "report.pdf".
        String name = intent.getStringExtra("filename") + "." + intent.getStringExtra("postfix");
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        if ("1".equals(type)) {
            String[] urls = intent.getStringArrayExtra("image_urls");
            ImageView imageView = findViewById(R.id.iv_image);
            imageView.setVisibility(View.VISIBLE);
            // Without image_urls the single file_url is loaded; with them, image_index, 0 by
            // default, picks the entry.
            GlideApp.with(this).load(urls == null ? intent.getStringExtra("file_url")
                    : urls[intent.getIntExtra("image_index", 0)]).into(imageView);
        } else if ("2".equals(type)) {
            VideoView videoView = findViewById(R.id.video_view);
            videoView.setVisibility(View.VISIBLE);
            // The MediaController adds play and seek controls, and playback starts at once.
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(intent.getStringExtra("file_url")));
            videoView.start();
        } else {
            TextView tvDocument = findViewById(R.id.tv_document);
            tvDocument.setVisibility(View.VISIBLE);
            tvDocument.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        // The back and delete views both use this listener and are told apart by id.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                delete();
                break;
        }
    }

    private void delete() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("picturevideo_id", getIntent().getStringExtra("picturevideo_id"));
        Request request = new Request.Builder().url(Config.DelPictureVideo).post(formBody.build()).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread; parsing and the UI work then move to the
                // UI thread.
                final String str = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String code = jsonObject.optString("resultCode");
                            if (code.equals("06") || code.equals("03")) {
                                startActivity(new Intent(ImageDetailsActivity.this, LoginActivity.class));
                                return;
                            }
                            // The server's message is shown after success as well as failure.
                            showToast(jsonObject.optString("message"));
                            if (code.equals("01")) {
                                // The broadcast goes out before finish so that a receiver for
                                // "DeletePicturevideo" can reload the folder beneath this screen.
                                sendBroadcast(new Intent("DeletePicturevideo"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
