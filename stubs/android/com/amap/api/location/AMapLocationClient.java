/*
 * Stand-in for Amap's location client (com.amap.api.location), a device service no registry
 * serves: the position comes from Android's LocationManager (the newest last-known fix for a
 * one-shot request, else updates), its address from a reverse geocode on the backend stand-in's
 * place data. Without permission or an enabled provider it reports failure 12 or 13.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.PlaceService;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                manager.removeUpdates(this);
            }
            resolve(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(new AMapLocation(12, "缺少定位权限", "请在设置中打开应用的定位权限"));
            return;
        }
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            deliver(new AMapLocation(13, "定位失败", "GPS和网络定位均不可用，请打开定位服务"));
            return;
        }
        Location newest = null;
        for (String p : providers) {
            Location l = manager.getLastKnownLocation(p);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                newest = l;
            }
        }
        if (newest != null && option.onceLocation && option.locationCacheEnable) {
            resolve(newest);
            return;
        }
        String provider = option.gpsFirst && providers.contains(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : providers.get(0);
        manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
    }

    /** Stops updates and drops the listener, as the client's owner does when it ends. */
    public void onDestroy() {
        manager.removeUpdates(updates);
        listener = null;
    }

    private void resolve(Location fix) {
        // The fix keeps Android's WGS-84 coordinates in this stub, unlike Amap, which reports
        // positions within China in GCJ-02.
        final AMapLocation loc = new AMapLocation(fix);
        if (!option.needAddress) {
            deliver(loc);
            return;
        }
        final long start = SystemClock.elapsedRealtime();
        PlaceService.call("Regeo", option.httpTimeOut, data -> {
            loc.qualityReport.netUseTime = SystemClock.elapsedRealtime() - start;
            if (data != null) {
                JsonObject a = data.getAsJsonObject();
                loc.country = a.get("country").getAsString();
                loc.province = a.get("province").getAsString();
                loc.city = a.get("city").getAsString();
                loc.cityCode = a.get("citycode").getAsString();
                loc.district = a.get("district").getAsString();
                loc.adCode = a.get("adcode").getAsString();
                loc.address = a.get("formatAddress").getAsString();
                loc.poiName = a.get("poiName").getAsString();
            }
            deliver(loc);
        }, "lat", "" + fix.getLatitude(), "lng", "" + fix.getLongitude(), "radius", "1000");
    }

    private void deliver(AMapLocation loc) {
        loc.qualityReport.wifiAble = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        loc.qualityReport.gpsSatellites = loc.getSatellites();
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        loc.qualityReport.networkType = net == null ? "" : net.getTypeName();
        if (listener != null) {
            listener.onLocationChanged(loc);
        }
    }
}
