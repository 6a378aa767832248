/* Stand-in for Amap location SDK (com.amap.api.location): the conditions a fix (or a failure) was made under. */
package com.amap.api.location;

public class AMapLocationQualityReport {
    boolean wifiAble;
    int gpsSatellites;
    String networkType = "";
    long netUseTime;

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }

    public String getNetworkType() {
        return networkType;
    }

    public long getNetUseTime() {
        return netUseTime;
    }
}
