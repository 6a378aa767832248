/* Amap location stand-in: a LocationManager fix with the address of a reverse geocode, or a failure code; always with a quality report. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success", locationDetail = "";
    String country = "", province = "", city = "", cityCode = "", district = "", adCode = "", address = "", poiName = "";
    final AMapLocationQualityReport qualityReport = new AMapLocationQualityReport();

    AMapLocation(Location fix) {
        super(fix);
    }

    /** A failure: 12 no location permission, 13 no position to be had. */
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

    /** Amap's types: 1 satellite, 5 network. */
    public int getLocationType() {
        return "gps".equals(getProvider()) ? 1 : 5;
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
