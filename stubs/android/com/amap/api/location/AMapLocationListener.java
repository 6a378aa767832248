/* Stand-in for Amap location SDK (com.amap.api.location), which no registry serves: receives fixes and failures. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
