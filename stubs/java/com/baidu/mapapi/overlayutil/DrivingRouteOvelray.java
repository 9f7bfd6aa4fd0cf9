// Stand-in for the Baidu map SDK (not served by any registry reached here): draws a driving route's start and end markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOvelray extends OverlayManager {
    private DrivingRouteLine route;

    public DrivingRouteOvelray(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // Only the two end markers here; Baidu's overlayutil class also draws the route line and
        // step nodes.
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route != null) {
            options.add(new MarkerOptions().position(route.getStarting()).icon(getStartMarker()));
            options.add(new MarkerOptions().position(route.getTerminal()).icon(getTerminalMarker()));
        }
        return options;
    }

    @Override
    protected List<LatLng> getPoints() {
        return route == null ? new ArrayList<LatLng>() : route.getPoints();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
