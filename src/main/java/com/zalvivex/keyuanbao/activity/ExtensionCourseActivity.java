/*
 * Shows a pull-to-refresh list of course entries loaded from the server. onCreate binds the
 * adapter to mDataList1, requests the list once at start, and requests it again on each pull.
 * GetCourseList posts the request and hands the body to parserResponse1. Its Gson-built Entity1
 * records then replace the list contents on the UI thread. Result codes "06" or "03" open the
 * login screen instead, and tapping a row opens the web view with that row's url and title.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.okhttp.YsOkHttpClient;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.StringUtil;

import java.io.IOException;
import java.io.Serializable;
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

public class ExtensionCourseActivity extends BaseActivity {
    SmartRefreshLayout refreshlayout1;
    ListView lvListView;
    MyAdapter myAdapter;
    /**
     * This is the same list object the adapter holds, so it is cleared and refilled in place
     * rather than replaced; the row click handler also indexes it directly.
     */
    ArrayList<Entity1> mDataList1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_course);
        refreshlayout1 = findViewById(R.id.refreshlayout1);
        lvListView = findViewById(R.id.lv_listView);

        mDataList1 = new ArrayList<>();
        myAdapter = new MyAdapter(ExtensionCourseActivity.this, mDataList1);
        lvListView.setAdapter(myAdapter);

        // Loads once on open; the refresh listener below repeats the same request for each pull.
        GetCourseList();

        refreshlayout1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                GetCourseList();
            }
        });

        findViewById(R.id.iv_fh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts a form whose only field is type; the client comes from YsOkHttpClient and is stored in
     * the inherited mOkHttpClient. The network-failure and parse-failure paths both end the
     * refresh animation on the UI thread, since the layout would otherwise keep showing its
     * indicator.
     */
    private void GetCourseList() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "2");

        Request request = new Request.Builder().url(Config.GetCourseList).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
                runOnUiThread(new Runnable() {
                    public void run() {
                        // View calls must run on the UI thread, while OkHttp delivers callbacks on
                        // its own worker thread.
                        refreshlayout1.finishRefresh();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string and the same text is
                // parsed again inside the UI block.
                final String responseText = response.body().string();
                JsonFormat.i("GetCourseList", JsonFormat.format(responseText));
                try {
                    // This parse runs on the OkHttp callback thread. A body that is not JSON
                    // throws here and never reaches the UI-thread block; the catch below stops the
                    // refresh instead.
                    JSONObject json = new JSONObject(responseText);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Re-parsed here from the captured text; the outer parse only
                                // checks that the body is JSON.
                                JSONObject json = new JSONObject(responseText);
                                refreshlayout1.finishRefresh();
                                refreshlayout1.finishLoadMore();
                                // Any code other than "06", "03" or "01" only stops the refresh
                                // and leaves the current rows as they were.
                                if (json.optString("resultCode").equals("06") || json.optString("resultCode").equals("03")) {
                                    startActivity(new Intent(ExtensionCourseActivity.this, LoginActivity.class));
                                } else if (json.optString("resultCode").equals("01")) {
                                    // Clearing before addAll replaces rather than appends, so a
                                    // second pull that returns 5 entries shows 5 rows, not 10.
                                    mDataList1.clear();
                                    mDataList1.addAll(parserResponse1(responseText));
                                    // Passes the same list the adapter already holds; the call
                                    // mainly triggers notifyDataSetChanged so the ListView
                                    // redraws.
                                    myAdapter.setPhotos(mDataList1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("网络错误");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshlayout1.finishRefresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adapter over a list of Entity1 rows; it shows each title and opens the entry's page on tap.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity1> mDataList_;

        public MyAdapter(Context mContext, List<Entity1> mDataList_) {
            this.mContext = mContext;
            this.mDataList_ = mDataList_;
        }

        public void setPhotos(List<Entity1> mDataList_) {
            this.mDataList_ = mDataList_;
            notifyDataSetChanged(); // 更新数据源
        }

        @Override
        public int getCount() {
            // A null list reads as zero rows instead of failing.
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row view carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_word_art, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tvName.setText(mDataList_.get(position).getTitle());
            viewHolder.swipeMenu.setLeftSwipe(false);   // 设置是否可以滑动
            // The listener is set on every bind because recycled views move between positions;
            // position is captured per bind, so a tap opens the entry shown now.
            viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Indexes mDataList1, which matches the adapter's rows because setPhotos is
                    // only given that same list.
                    startActivity(new Intent(ExtensionCourseActivity.this, X5WebViewActivity.class).putExtra("url", mDataList1.get(position).getUrl()).putExtra("TITLE", mDataList1.get(position).getTitle()));
                }
            });
            return view;
        }

        class ViewHolder {
            TextView tvName;
            LinearLayout llLayout;
            SwipeMenuLayout swipeMenu;

            ViewHolder(View view) {
                tvName = view.findViewById(R.id.tv_name);
                swipeMenu = view.findViewById(R.id.swipeMenuLayout);
                llLayout = view.findViewById(R.id.ll_Layout);
            }
        }
    }

    /**
     * Turns a response body into Entity1 objects by re-serializing each element of the data array
     * and handing it to Gson. An empty body, or a missing or empty data array, yields an empty
     * list. Any exception stops the loop and returns what was parsed so far. For example, if the
     * second of three elements is not an object, optJSONObject gives null, toString throws, and
     * the list holds one entry.
     */
    public List<Entity1> parserResponse1(String response) {
        List<Entity1> list = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(response)) {
            return list;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.optJSONArray("data");
            if (data == null || data.length() == 0) {
                return list;
            }
            for (int i = 0; i < data.length(); i++) {
                Entity1 d = gson.fromJson(data.optJSONObject(i).toString(), Entity1.class);
                list.add(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, so help_id, title,
     * update_time, url and article_type must keep these exact spellings; absent keys leave the
     * strings null and article_type 0.
     */
    class Entity1 implements Serializable {
        private String help_id;
        private String title;
        private String update_time;
        private String url;
        private int article_type;

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public int getArticle_type() {
            return article_type;
        }

        public void setArticle_type(int article_type) {
            this.article_type = article_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHelp_id() {
            return help_id;
        }

        public void setHelp_id(String help_id) {
            this.help_id = help_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
