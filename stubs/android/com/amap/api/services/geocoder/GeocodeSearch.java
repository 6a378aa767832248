/*
 * Stand-in for Amap's GeocodeSearch (com.amap.api.services), whose servers are not available: a
 * reverse geocode asks the backend stand-in's place data (PlaceService) for the region and address
 * at a point. An unreachable service answers an empty address with an error code.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceService;
import com.google.gson.Gson;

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
        PlaceService.call("Regeo", 30000, data -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(data == null ? new RegeocodeAddress()
                                : new Gson().fromJson(data, RegeocodeAddress.class)),
                        data == null ? AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION : AMapException.CODE_AMAP_SUCCESS);
            }
        }, "lat", "" + query.point.getLatitude(), "lng", "" + query.point.getLongitude(), "radius", "" + query.radius);
    }
}
