/*
 * Builds a tabbed pager of hot-list categories fetched from the server. GetHotHubTypeList runs
 * once from onCreate. On result code "01" it creates one HotListFragmnet per element of the data
 * array, titled by that element's name, and attaches them to the ViewPager and TabLayout on the UI
 * thread. Code "06", any other code, and failures leave the pager empty; only network failures
 * show a toast.
 */
package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.UtilsStyle;
import com.zalvivex.keyuanbao.widget.ViewPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HotListActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Fragments and tab titles are filled in the same loop, so index i in one list matches index i
     * in the other.
     */
    List<Fragment> mList;
    List<String> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_list);

        mList = new ArrayList<>();
        mTitles = new ArrayList<>();

        mTabLayout = findViewById(R.id.mSubTabLayout);
        mViewPager = findViewById(R.id.mSubViewPager);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called only here, so the lists are filled once; nothing clears them, so a second call
        // would append duplicate tabs.
        GetHotHubTypeList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(HotListActivity.this, false);
    }

    private void GetHotHubTypeList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", "");
        builder.add("type", "1");

        Request request = new Request.Builder().url(Config.GetHotHubTypeList).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("GetHotHubTypeList", JsonFormat.format(responseText));
                try {
                    JSONObject json = new JSONObject(responseText);
                    boolean otherDevice = json.optString("resultCode") != null & json.optString("resultCode").equals("06");
                    boolean hasResultCode = json.optString("resultCode") == null ? false : true;
                    if (hasResultCode & otherDevice) {
                        // Code "06" stops here without touching the screen.
                        return;
                    }
                    if (json.optString("resultCode").equals("01")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Expects data to be an array whenever the code is "01"; the loop
                                // re-reads it from json on each pass.
                                for (int i = 0; i < json.optJSONArray("data").length(); i++) {
                                    mTitles.add(json.optJSONArray("data").optJSONObject(i).optString("name"));
                                    // Each fragment gets only its position i. The element's name
                                    // goes to the title list, and nothing else from the element is
                                    // passed on.
                                    mList.add(HotListFragmnet.getInstance(i));
                                }
                                ViewPagerAdapter mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mList, mTitles);
                                mViewPager.setAdapter(mAdapter);
                                // setupWithViewPager builds the tabs from the pager's adapter, so
                                // it must run after setAdapter.
                                mTabLayout.setupWithViewPager(mViewPager);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
