// Stand-in for the Baidu map SDK (not served by any registry reached here): route search. It places named nodes with Android's Geocoder and
// answers with the route through the placed nodes, or with an error when the start or end can't be placed.
package com.baidu.mapapi.search.route;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(final DrivingRoutePlanOption option) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final DrivingRouteResult result = new DrivingRouteResult();
                LatLng from = place(option.from);
                LatLng to = place(option.to);
                if (from == null || to == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    List<LatLng> points = new ArrayList<LatLng>();
                    points.add(from);
                    for (PlanNode node : option.passBy) {
                        LatLng p = place(node);
                        if (p != null) {
                            points.add(p);
                        }
                    }
                    points.add(to);
                    result.routeLines.add(new DrivingRouteLine(points));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetDrivingRouteResult(result);
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    private static LatLng place(PlanNode node) {
        if (node == null || node.location != null) {
            return node == null ? null : node.location;
        }
        try {
            List<Address> found = new Geocoder(SDKInitializer.getContext()).getFromLocationName(node.city + node.name, 1);
            if (found != null && !found.isEmpty()) {
                return new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
