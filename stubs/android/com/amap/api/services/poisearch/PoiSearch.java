/*
 * Stand-in for Amap's PoiSearch (com.amap.api.services), whose servers are not available: a
 * keyword search over the backend stand-in's place data (PlaceService), by city or adcode, page,
 * and a circle around a centre (sorted by distance then).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceService;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keywords, city;
        int pageSize = 20, pageNum = 1;
        boolean cityLimit;

        /**
         * The category is ignored in this stub, unlike Amap, which limits the search to the given
         * POI types.
         */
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
        PlaceService.call("PoiSearch", 30000, data -> {
            if (listener != null) {
                listener.onPoiSearched(data == null ? null : new PoiResult(query, new Gson().fromJson(data,
                                new TypeToken<ArrayList<PoiItem>>() { }.getType())),
                        data == null ? AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION : AMapException.CODE_AMAP_SUCCESS);
            }
        }, "keywords", query.keywords, "city", query.city, "cityLimit", "" + query.cityLimit,
                "page", "" + query.pageNum, "pageSize", "" + query.pageSize,
                "lat", bound == null ? "" : "" + bound.center.getLatitude(),
                "lng", bound == null ? "" : "" + bound.center.getLongitude(),
                "radius", bound == null ? "" : "" + bound.radius);
    }
}
