/*
 * Lists the user's data-bank folders, fetched from GetDataBankList on every onResume, and opens a
 * folder on tap. The reply is parsed on the UI thread, where folders and the adapter are refilled
 * together so that a row's position indexes its JSON object. A resultCode of "06" or "03" sends
 * the user to LoginActivity instead. getVideoThumb is a static helper that extracts one frame from
 * a video file.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The data bank (资料文件): the user's folders from the server, each with its number of files. A
 * folder opens FolderDetailsActivity with the extras "TITLE" and "databank_id".
 */
public class DataBankActivity extends BaseActivity {
    /**
     * Kept in the adapter's row order; the item click reads folder i for row i.
     */
    private final List<JSONObject> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** A frame of the video at the given path, or null when it has none. */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            // The no-argument getFrameAtTime lets the retriever choose the frame; a failing
            // setDataSource throws to the caller.
            return media.getFrameAtTime();
        } finally {
            try {
                // The finally block releases the retriever whether or not a frame was read;
                // release is declared to throw IOException, which is only logged.
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_bank);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.listView);
        // Starts empty; rows come from getDataBankList, which onResume calls after onCreate.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DataBankActivity.this, FolderDetailsActivity.class);
                intent.putExtra("TITLE", folders.get(i).optString("name"));
                intent.putExtra("databank_id", folders.get(i).optString("databank_id"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so the counts follow uploads and deletions in a folder.
        getDataBankList();
    }

    private void getDataBankList() {
        // Each load builds a new client.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetDataBankList).post(formBody.build()).build();
        // enqueue runs the request on OkHttp's worker thread and calls back there, not on the UI
        // thread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread because string() blocks on the network;
                // only the text goes on to the UI thread.
                final String str = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String code = jsonObject.optString("resultCode");
                            // "06" and "03" open LoginActivity and leave the current rows as they
                            // are.
                            if (code.equals("06") || code.equals("03")) {
                                startActivity(new Intent(DataBankActivity.this, LoginActivity.class));
                                return;
                            }
                            if (!code.equals("01")) {
                                showToast(jsonObject.optString("message"));
                                return;
                            }
                            // getJSONArray throws when "data" is missing; the catch below then
                            // runs before anything is cleared, so the old rows stay.
                            JSONArray data = jsonObject.getJSONArray("data");
                            // Both lists are cleared because every onResume reloads; without this
                            // each return would append duplicate rows.
                            folders.clear();
                            adapter.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject folder = data.getJSONObject(i);
                                folders.add(folder);
                                // A folder named "合同" with file_count 3 shows as "合同（3）"; a
                                // missing file_count shows as 0.
                                adapter.add(folder.optString("name") + "（" + folder.optInt("file_count") + "）");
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
