// Stand-in for the Baidu map SDK (not served by any registry reached here): route search. It places named nodes with the
// map service's place lookup, which the stub server answers at http://place.example/, and answers with the route through
// the placed nodes, or with an error when the start or end can't be placed.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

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
                    // The route is just the placed nodes in order, and a pass-by node that can't
                    // be placed is left out; Baidu's search answers with a road route made of
                    // steps instead.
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

    /** A node's point: its own, or the place lookup's for its name; null when the lookup finds none. */
    private static LatLng place(PlanNode node) {
        if (node == null || node.location != null) {
            return node == null ? null : node.location;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://place.example/?name="
                    + URLEncoder.encode(node.name, "UTF-8")).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject place = new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
                return new LatLng(place.getDouble("lat"), place.getDouble("lng"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
