/*
 * Stand-in for Amap location SDK (com.amap.api.location): a fix from Android's LocationManager
 * with the address of a reverse geocode, or a failure with its code; it always carries a quality report.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Amap's location types: 1 satellite, 5 network. */
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;
    /** Amap's failure codes: 12 no location permission, 13 no position to be had. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    int errorCode;
    String errorInfo = "success";
    String locationDetail = "";
    String country = "";
    String province = "";
    String city = "";
    String cityCode = "";
    String district = "";
    String adCode = "";
    String address = "";
    String poiName = "";
    final AMapLocationQualityReport qualityReport = new AMapLocationQualityReport();

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo, String detail) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationDetail = detail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public int getLocationType() {
        return "gps".equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }

    public int getSatellites() {
        return getExtras() == null ? 0 : getExtras().getInt("satellites");
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return qualityReport;
    }
}
