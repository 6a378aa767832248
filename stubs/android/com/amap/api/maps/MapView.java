/*
 * Stand-in for Amap's MapView (com.amap.api.maps), which no registry serves: a plain view that
 * holds an AMap and lets a finger drag the camera (Web Mercator scale at the camera's zoom); the
 * drag's end is the camera move's finish. It shows a plain grey field.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();
    private float lastX, lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                CameraPosition c = map.getCameraPosition();
                double degPerPx = 360.0 / (256 * Math.pow(2, c.zoom) * getResources().getDisplayMetrics().density);
                double lat = c.target.latitude + (event.getY() - lastY) * degPerPx * Math.cos(Math.toRadians(c.target.latitude));
                double lng = c.target.longitude - (event.getX() - lastX) * degPerPx;
                lastX = event.getX();
                lastY = event.getY();
                map.moveTo(new CameraPosition(new LatLng(lat, lng), c.zoom, c.tilt, c.bearing),
                        event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
