// Stand-in for the Baidu map SDK (not served by any registry reached here): turns points into the map view's pixels and back, on a flat projection around the map's target.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    /** Pixels per degree at the current zoom. */
    static double scale(float zoom) {
        // Linear in degrees here; the Baidu map uses a Mercator projection, so its pixels differ
        // away from the target.
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        MapStatus status = map.getMapStatus();
        double scale = scale(status.zoom);
        return new Point((int) Math.round(map.view.getWidth() / 2.0 + (point.longitude - status.target.longitude) * scale),
                (int) Math.round(map.view.getHeight() / 2.0 - (point.latitude - status.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double scale = scale(status.zoom);
        return new LatLng(status.target.latitude - (point.y - map.view.getHeight() / 2.0) / scale,
                status.target.longitude + (point.x - map.view.getWidth() / 2.0) / scale);
    }
}
