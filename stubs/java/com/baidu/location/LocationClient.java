// Stand-in for the Baidu location SDK (not served by any registry reached here): hands the fixes of Android's GPS provider to its listeners
// from start() until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        // Fixes come only from Android's GPS provider, in raw GPS coordinates, whereas the Baidu
        // client also locates by network and gives coordinates of the option's chosen type.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gps, Looper.getMainLooper());
    }

    public void stop() {
        manager.removeUpdates(gps);
    }
}
