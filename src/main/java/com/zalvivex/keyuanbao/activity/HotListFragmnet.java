/*
 * Builds a tab that loads its list with two chained POSTs: GetHotHubTypeList returns the types,
 * the tab's index picks one, and that type's id goes to GetHotHubList. The second request is made
 * only from the first one's success callback. post hands on only replies with resultCode "01", on
 * OkHttp's worker thread; showList formats the rows there and swaps them into mItems on the UI
 * thread.
 */
package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;
import com.zalvivex.keyuanbao.okhttp.YsOkHttpClient;
import com.zalvivex.keyuanbao.utils.JsonFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of HotListActivity: the entries of the hot-list type at the tab's index in the server's
 * type list, as "rank. title  heat".
 */
public class HotListFragmnet extends BaseWorkerFragment {
    /**
     * mItems backs the adapter and changes only on the UI thread, each time followed by
     * notifyDataSetChanged.
     */
    ListView lvHot;
    ArrayAdapter<String> mAdapter;
    final List<String> mItems = new ArrayList<>();

    /**
     * The index travels in the arguments Bundle, which the fragment keeps when it is recreated.
     */
    public static HotListFragmnet getInstance(int index) {
        HotListFragmnet fragment = new HotListFragmnet();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_list, container, false);
        lvHot = view.findViewById(R.id.lv_hot);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, mItems);
        lvHot.setAdapter(mAdapter);
        // The tab knows only its index, so the type's id is read from the type list first.
        post(Config.GetHotHubTypeList, new FormBody.Builder().add("session_id", "").add("type", "1"), json -> {
            // The "index" argument is a position in the reply's type array, so tab i shows the
            // i-th type in the server's order.
            JSONObject type = json.optJSONArray("data").optJSONObject(getArguments().getInt("index"));
            post(Config.GetHotHubList, new FormBody.Builder().add("session_id", "")
                    .add("hot_type_id", type.optString("id")), this::showList);
        });
        return view;
    }

    /**
     * Runs on the worker thread: the rows are built here and only the swap is posted.
     */
    private void showList(JSONObject json) {
        JSONArray data = json.optJSONArray("data");
        List<String> items = new ArrayList<>();
        // A missing data array gives an empty list.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            // The third entry with title "A" and hot "120" becomes "3. A  120".
            items.add((i + 1) + ". " + o.optString("title") + "  " + o.optString("hot"));
        }
        lvHot.post(() -> {
            mItems.clear();
            mItems.addAll(items);
            mAdapter.notifyDataSetChanged();
        });
    }

    interface OnOk {
        void ok(JSONObject json);
    }

    /** Posts the form and hands a "01" reply on; any other reply shows its message. */
    private void post(String url, FormBody.Builder builder, OnOk onOk) {
        // Uses the client returned by YsOkHttpClient rather than building one.
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("HotList", JsonFormat.format(responseText));
                try {
                    JSONObject json = new JSONObject(responseText);
                    if (json.optString("resultCode").equals("01")) {
                        // onOk runs on OkHttp's worker thread, so a callback that touches views
                        // must post to the UI thread itself.
                        onOk.ok(json);
                    } else {
                        // A reply that isn't JSON only reaches the catch below, which prints the
                        // stack trace.
                        showToast(json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
