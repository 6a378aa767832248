/*
 * Sends the search form's intent extras to Config.GetCompanyList once in onCreate and shows the
 * returned companies in a two-line list. The count label and the 保存 button are set only after a
 * reply with result code 01. The companies list is shared by the adapter, the confirm dialog and
 * save. Saving writes one MapDataEntity of type 2, then one MapInfoEntity per company keyed by
 * that record's id. It then broadcasts update_db_data and opens RecordDetailsActivity on the new
 * id.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.DialogHelper;
import com.zalvivex.keyuanbao.dao.MapDataDaoUtil;
import com.zalvivex.keyuanbao.dao.MapDataEntity;
import com.zalvivex.keyuanbao.dao.MapInfoDaoUtil;
import com.zalvivex.keyuanbao.dao.MapInfoEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The companies matching the search form's extras (GetCompanyList). 保存 keeps them as a record run
 * of type 2 and opens it in RecordDetailsActivity.
 */
public class SearchResultActivity extends BaseActivity {
    /** The form's extras, sent as they are (the keyword as keywords). */
    private static final String[] FILTERS = {"districtCode", "phoneStatus", "telephoneStatus", "scopeFlag",
            "foundStatus", "regCapita", "entType", "industry", "SL"};

    /** One company of the reply. */
    static class Company {
        /**
         * Gson fills these by matching the field names against the keys of each item in the
         * reply's data array; a key missing from an item leaves its field null.
         */
        String name, phone, mobile, address, representative, status, industry, capital, found;
    }

    /**
     * Backs the adapter. It is filled only by search, so the dialog count and save always work on
     * exactly what the list shows.
     */
    private final List<Company> companies = new ArrayList<>();
    private ArrayAdapter<Company> adapter;
    private TextView tvCount;
    private View tvSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Any SL extra switches the title, even an empty one.
        if (getIntent().getStringExtra("SL") != null) {
            ((TextView) findViewById(R.id.tv_title)).setText("AI扫楼");
        }
        tvCount = findViewById(R.id.tv_count);
        tvSave = findViewById(R.id.tv_save);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // companies.size() is read when 保存 is tapped, not when the listener is created, so the
        // dialog always shows the current count.
        tvSave.setOnClickListener(v -> DialogHelper.showOkCancelDialog(this, "提示",
                "将这" + companies.size() + "家企业保存为记录？", "取消", "确定", this::save));
        // Passing text1 as the field id makes super.getView write the item's toString() there; the
        // overridden getView then replaces both lines.
        adapter = new ArrayAdapter<Company>(this, android.R.layout.simple_list_item_2, android.R.id.text1, companies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Company c = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(c.name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(c.representative + " " + c.status + " "
                        + c.industry + " " + c.capital + "万元\n" + phone(c) + " " + c.address);
                return row;
            }
        };
        ((ListView) findViewById(R.id.lv_result)).setAdapter(adapter);
        search();
    }

    /**
     * Prefers the mobile number and falls back to the fixed-line phone when mobile is the empty
     * string. The list rows and the saved entries both use this choice.
     */
    private static String phone(Company c) {
        return c.mobile.isEmpty() ? c.phone : c.mobile;
    }

    private void search() {
        // Builds a fresh client for each search and stores it in the inherited field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        // The keyword arrives as extra tv_guanjianzi but is posted under the key keywords.
        formBody.add("keywords", extra("tv_guanjianzi"));
        // Every filter key is posted even when its extra is absent, with the value "" from
        // extra().
        for (String name : FILTERS) {
            formBody.add(name, extra(name));
        }
        Request request = new Request.Builder().url(Config.GetCompanyList).post(formBody.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                // Parsing and list updates run on the UI thread, because the adapter and the views
                // must be changed there.
                runOnUiThread(() -> {
                    JsonObject reply = new Gson().fromJson(str, JsonObject.class);
                    String code = reply.get("resultCode").getAsString();
                    // 03 and 06 open LoginActivity without finishing this screen. Any other code
                    // except 01 only shows the reply's message as a toast.
                    if (code.equals("03") || code.equals("06")) {
                        startActivity(new Intent(SearchResultActivity.this, LoginActivity.class));
                    } else if (!code.equals("01")) {
                        showToast(reply.get("message").getAsString());
                    } else {
                        // addAll appends to the list. Since search runs only once, from onCreate,
                        // the list is empty before this call.
                        companies.addAll(new Gson().<List<Company>>fromJson(reply.get("data"),
                                new TypeToken<List<Company>>() { }.getType()));
                        adapter.notifyDataSetChanged();
                        // For example, 3 companies gives "共找到3家企业" and a visible 保存 button, while
                        // 0 gives "未找到匹配的企业" and hides the button.
                        tvCount.setText(companies.isEmpty() ? "未找到匹配的企业" : "共找到" + companies.size() + "家企业");
                        tvSave.setVisibility(companies.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Turns a missing extra into "", so the form body and the saved fields never receive null from
     * here.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    /**
     * Stores the run (titled by the keyword, with the region) and its companies, with the
     * representative, status and industry joined by "-" as RecordDetailsActivity splits them.
     */
    private void save() {
        // With a province extra, province A, city B and district C give "A-B-C". Without a
        // province extra, only the district is used, so the city is dropped.
        String area = getIntent().getStringExtra("province") != null
                ? extra("province") + "-" + extra("city") + "-" + extra("district") : extra("district");
        // The record's title is the keyword, its time is formatted as yyyy-MM-dd HH:mm:ss, and its
        // type is 2. Its id is read only after insertMapData and becomes the parent id of every
        // entry.
        MapDataEntity record = new MapDataEntity(extra("tv_guanjianzi"), null,
                AppDataCache.getInstance().getString("appuser_id"),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), area, 2);
        new MapDataDaoUtil(this).insertMapData(record);
        List<MapInfoEntity> infos = new ArrayList<>();
        for (Company c : companies) {
            infos.add(new MapInfoEntity(null, record.getId(), phone(c), c.name, c.address, c.found,
                    c.representative + "-" + c.status + "-" + c.industry, c.capital + "万元", 2, 0, 0,
                    true, false, false, false));
        }
        new MapInfoDaoUtil(this).insertMultiMapInfoEntity(infos);
        // The broadcast goes out only after both inserts have run.
        sendBroadcast(new Intent("update_db_data"));
        long id = record.getId();
        // This screen is not finished, so going back from the details screen returns to the
        // results.
        startActivity(new Intent(this, RecordDetailsActivity.class).putExtra("id", id));
    }
}
