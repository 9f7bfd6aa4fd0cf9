// Stand-in for the Baidu map SDK (not served by any registry reached here): loads icons from the app's resources and assets.
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resourceId));
    }

    /** Null when the asset can't be read. */
    public static BitmapDescriptor fromAsset(String name) {
        try {
            InputStream in = SDKInitializer.getContext().getAssets().open(name);
            try {
                return new BitmapDescriptor(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
