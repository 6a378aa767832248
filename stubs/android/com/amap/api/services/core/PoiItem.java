/* Stand-in for Amap search SDK (com.amap.api.services): one place of a search answer, read from the place service's JSON. */
package com.amap.api.services.core;

public class PoiItem {
    private String name;
    private String tel;
    private String address;
    private String province;
    private String city;
    private String district;
    private String adcode;
    private String citycode;
    private double lat;
    private double lng;

    public String getTitle() {
        return name;
    }

    public String getTel() {
        return tel == null ? "" : tel;
    }

    public String getSnippet() {
        return address;
    }

    public String getProvinceName() {
        return province;
    }

    public String getCityName() {
        return city;
    }

    public String getAdName() {
        return district;
    }

    public String getAdCode() {
        return adcode;
    }

    public String getCityCode() {
        return citycode;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(lat, lng);
    }
}
