package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Address search for the map screen: a keyword search over places in the city of the "cityCode"
 * extra. Choosing a place returns its position and region as String extras.
 */
public class PoiSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private EditText etKeyword;
    private ArrayAdapter<String> adapter;
    private final List<PoiItem> items = new ArrayList<>();
    private PoiSearch.Query query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        etKeyword = findViewById(R.id.et_keyword);
        ListView listView = findViewById(R.id.lv_listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem p = items.get(position);
                Intent data = new Intent();
                data.putExtra("Latitude", String.valueOf(p.getLatLonPoint().getLatitude()));
                data.putExtra("Longitude", String.valueOf(p.getLatLonPoint().getLongitude()));
                data.putExtra("AdCode", p.getAdCode());
                data.putExtra("Province", p.getProvinceName());
                data.putExtra("City", p.getCityName());
                data.putExtra("Ad", p.getAdName());
                data.putExtra("title", p.getTitle());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void search() {
        String keyword = etKeyword.getText().toString().trim();
        if (keyword.isEmpty()) {
            showToast("请输入关键词");
            return;
        }
        hideKeyboard();
        query = new PoiSearch.Query(keyword, "", getIntent().getStringExtra("cityCode"));
        query.setPageSize(20);
        query.setPageNum(1);
        query.setCityLimit(true);
        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            showToast(e.getMessage());
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result.getQuery() != query) {
            return;
        }
        items.clear();
        items.addAll(result.getPois());
        adapter.clear();
        for (PoiItem p : items) {
            adapter.add(p.getTitle() + "\n" + p.getCityName() + p.getAdName() + p.getSnippet());
        }
        if (items.isEmpty()) {
            showToast("没有找到相关地点");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
