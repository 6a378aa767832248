/* Stand-in for Amap map SDK (com.amap.api.maps): the map's control settings (the stand-in draws no controls). */
package com.amap.api.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
