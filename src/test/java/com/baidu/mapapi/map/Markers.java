/*
 * Walks the map's overlays in their stored order and keeps only the Marker instances. Coordinates
 * are printed as Java's default double text. A marker without an icon, or whose bitmap came from
 * no resource, leaves an empty name after the space.
 */
package com.baidu.mapapi.map;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/** For the tests: the markers that the map stand-in keeps, each as "latitude,longitude icon", the icon by its resource name. */
public class Markers {
	public static List<String> on(MapView view) {
		List<String> out = new ArrayList<String>();
		for (Overlay overlay : view.getMap().overlays) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				int icon = marker.icon == null ? 0 : shadowOf(marker.icon.bitmap).getCreatedFromResId();
				out.add(marker.getPosition().latitude + "," + marker.getPosition().longitude + " "
						+ (icon == 0 ? "" : view.getResources().getResourceEntryName(icon)));
			}
		}
		return out;
	}
}
