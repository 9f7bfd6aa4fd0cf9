// Stand-in for the Baidu map SDK (not served by any registry reached here): a route through its points, start to end.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {
    private final List<LatLng> points;

    protected RouteLine(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Gives a point here, not the SDK's RouteNode.
     */
    public LatLng getStarting() {
        return points.get(0);
    }

    public LatLng getTerminal() {
        return points.get(points.size() - 1);
    }
}
