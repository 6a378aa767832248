/*
 * Pages through one firm's posts. Each GetPopTypeList request sends the session, the firm id and
 * currentPage, and a successful reply appends that page to posts and redraws the list.
 * Pull-to-refresh is off, so the first page loads from onCreate and later pages only through
 * load-more. The reply is parsed on the UI thread, where the list and currentPage change, and the
 * load-more spinner is stopped on both success and failure.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.GlideApp;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The posts of one firm (extras "Name" and "firm_id") from GetPopTypeList, page by page, under the firm's name. */
public class MarketTypeActivity extends BaseActivity {
    /**
     * These are the nine image slots of an item_pop1 row; slot i shows the i-th picture URL of a
     * post.
     */
    private static final int[] IMAGE_IDS = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
            R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9};
    private final List<MainFiveFragment.Entity1> posts = new ArrayList<>();
    private final PostAdapter adapter = new PostAdapter();
    private SmartRefreshLayout refreshLayout;
    private String firmId;
    /**
     * The page the next request asks for: it starts at 1 and moves on only after a non-empty page.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_type);
        firmId = getIntent().getStringExtra("firm_id");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("Name"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshlayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(layout -> GetPopTypeList());
        GetPopTypeList();
    }

    private void GetPopTypeList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder params = new FormBody.Builder();
        params.add("session_id", AppDataCache.getInstance().getSessionId());
        // A missing firm_id extra is sent as an empty value instead of being left out.
        params.add("firm_id", firmId == null ? "" : firmId);
        params.add("currentPage", "" + currentPage);
        Request request = new Request.Builder().url(Config.GetPopTypeList).post(params.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
                runOnUiThread(() -> refreshLayout.finishLoadMore());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                runOnUiThread(() -> {
                    refreshLayout.finishLoadMore();
                    try {
                        JSONObject object = new JSONObject(json);
                        String code = object.optString("resultCode");
                        // "06" and "03" both send the user to LoginActivity without closing this
                        // screen.
                        if (code.equals("06") || code.equals("03")) {
                            startActivity(new Intent(MarketTypeActivity.this, LoginActivity.class));
                        } else if (code.equals("01")) {
                            // A missing data array makes toString throw NullPointerException,
                            // which the catch below absorbs along with bad JSON.
                            List<MainFiveFragment.Entity1> page = new Gson().fromJson(object.optJSONArray("data").toString(),
                                    new TypeToken<List<MainFiveFragment.Entity1>>() { }.getType());
                            posts.addAll(page);
                            // An empty page leaves currentPage unchanged, so the next load-more
                            // asks for the same page again. For example, after pages 1 and 2 fill,
                            // an empty page 3 keeps currentPage at 3.
                            if (page.size() > 0) {
                                currentPage++;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(object.optString("message"));
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /** Rows in the market list's own layout, item_pop1. */
    private class PostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, which is why every image slot is cleared below
            // before loading.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(MarketTypeActivity.this).inflate(R.layout.item_pop1, parent, false);
            MainFiveFragment.Entity1 post = posts.get(position);
            ((TextView) row.findViewById(R.id.tv_name)).setText(post.getName());
            ((TextView) row.findViewById(R.id.tv_phone)).setText(post.getPhone());
            ((TextView) row.findViewById(R.id.tv_content)).setText(post.getContent());
            ((TextView) row.findViewById(R.id.tv_time)).setText(post.getCreate_time());
            ((TextView) row.findViewById(R.id.firm_name)).setText(post.getFirm_name());
            ((TextView) row.findViewById(R.id.tv_type)).setText(post.getType() == 2 ? "#需求市场" : "#供应市场");
            // A null or empty image string gives no pictures; otherwise the string is split on
            // commas, so "a,b,c,d" gives four URLs.
            String[] images = post.getImage() == null || post.getImage().isEmpty() ? new String[0] : post.getImage().split(",");
            for (int i = 0; i < IMAGE_IDS.length; i++) {
                ImageView image = row.findViewById(IMAGE_IDS[i]);
                // Clearing first stops a reused row from keeping the pictures of the post it
                // showed before; URLs beyond the ninth are not shown.
                image.setImageDrawable(null);
                if (i < images.length) {
                    GlideApp.with(MarketTypeActivity.this).load(images[i]).into(image);
                }
            }
            // With four to six pictures the second picture row shows and the third stays gone,
            // while seven or more show both; "a,b,c,d" therefore shows two rows.
            row.findViewById(R.id.ll_LinearLayout2).setVisibility(images.length > 3 ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.ll_LinearLayout3).setVisibility(images.length > 6 ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
