/*
 * Stand-in for Amap's map controller (com.amap.api.maps), which no registry serves: it keeps the
 * camera and the markers, and reports each camera move to its listener (the finish on the next
 * main-loop turn, as a map does once the move has been drawn).
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener listener;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.position, true);
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(update.position, true);
    }

    /** Sets the camera, reports the move and, when the move is over, its finish. */
    void moveTo(final CameraPosition position, boolean finished) {
        camera = position;
        if (listener != null) {
            listener.onCameraChange(position);
        }
        if (finished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCameraChangeFinish(position);
                    }
                }
            });
        }
    }
}
