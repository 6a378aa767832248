/*
 * Shows a list whose first row is 全部 and fills the rest with firm_name values from one GetFirmAll
 * request, made when the view is built. The reply arrives on OkHttp's worker thread, and its rows
 * are added on the UI thread after the rows already there. A tap broadcasts the row's text, with
 * position 0 sent as an empty value.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The drawer's second pane: the industries (the backend's firms, GetFirmAll) under 全部. A tap
 * broadcasts "XZHY" with the chosen industry in extra "XZHY" ("" for 全部).
 */
public class IndustrialFragment2 extends BaseWorkerFragment {
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_industrial2, container, false);
        // The adapter keeps its own list; 全部 goes in first, so server rows start at position 1.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        adapter.add("全部");
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> requireContext().sendBroadcast(
                new Intent("XZHY").putExtra("XZHY", position == 0 ? "" : adapter.getItem(position))));
        getIndustries();
        return list;
    }

    private void getIndustries() {
        // This request gets a new client.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetFirmAll).post(formBody.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                // When the fragment is detached before the reply arrives, there is no activity to
                // run on, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    try {
                        JSONObject object = new JSONObject(str);
                        JSONArray data = object.optJSONArray("data");
                        // A code other than "01" or a missing data array shows the server's
                        // message and adds no rows.
                        if (!object.optString("resultCode").equals("01") || data == null) {
                            showToast(object.optString("message"));
                            return;
                        }
                        for (int i = 0; i < data.length(); i++) {
                            // Rows are appended in the server's order; an entry without firm_name
                            // becomes an empty row.
                            adapter.add(data.getJSONObject(i).optString("firm_name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
