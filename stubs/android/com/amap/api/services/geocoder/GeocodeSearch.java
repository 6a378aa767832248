/*
 * Stand-in for Amap search SDK's GeocodeSearch (com.amap.api.services), whose servers are not
 * available: a reverse geocode asks the backend stand-in's place data (PlaceService) for the
 * region and address at a point. An unreachable service answers an empty address with an error code.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public class GeocodeSearch {
    /** Amap's own coordinate system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Map<String, String> form = new HashMap<>();
        form.put("lat", String.valueOf(query.point.getLatitude()));
        form.put("lng", String.valueOf(query.point.getLongitude()));
        form.put("radius", String.valueOf(query.radius));
        PlaceService.call("Regeo", form, 30000, new PlaceService.Answer() {
            @Override
            public void onAnswer(JsonElement data) {
                if (listener == null) {
                    return;
                }
                RegeocodeAddress address = data == null ? new RegeocodeAddress()
                        : new Gson().fromJson(data, RegeocodeAddress.class);
                listener.onRegeocodeSearched(new RegeocodeResult(address), data == null
                        ? AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION : AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
