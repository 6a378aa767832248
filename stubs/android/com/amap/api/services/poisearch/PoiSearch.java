/*
 * Stand-in for Amap search SDK's PoiSearch (com.amap.api.services), whose servers are not
 * available: a keyword search over the backend stand-in's place data (PlaceService), by city or
 * adcode, page, and a circle around a centre (sorted by distance then).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceService;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keywords;
        final String city;
        int pageSize = 20;
        int pageNum = 1;
        boolean cityLimit;

        public Query(String keywords, String category, String city) {
            this.keywords = keywords;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    /** A circle: centre and radius in metres. */
    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        Map<String, String> form = new HashMap<>();
        form.put("keywords", query.keywords);
        form.put("city", query.city);
        form.put("cityLimit", String.valueOf(query.cityLimit));
        form.put("page", String.valueOf(query.pageNum));
        form.put("pageSize", String.valueOf(query.pageSize));
        if (bound != null) {
            form.put("lat", String.valueOf(bound.center.getLatitude()));
            form.put("lng", String.valueOf(bound.center.getLongitude()));
            form.put("radius", String.valueOf(bound.radius));
        }
        PlaceService.call("PoiSearch", form, 30000, new PlaceService.Answer() {
            @Override
            public void onAnswer(JsonElement data) {
                if (listener == null) {
                    return;
                }
                if (data == null) {
                    listener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
                    return;
                }
                ArrayList<PoiItem> pois = new Gson().fromJson(data, new TypeToken<ArrayList<PoiItem>>() { }.getType());
                listener.onPoiSearched(new PoiResult(query, pois), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
