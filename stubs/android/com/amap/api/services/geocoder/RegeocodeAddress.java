/* Stand-in for Amap search SDK (com.amap.api.services): the address of a reverse geocode, read from the place service's JSON. */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private String formatAddress = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String township = "";
    private String adcode = "";

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getAdCode() {
        return adcode;
    }
}
