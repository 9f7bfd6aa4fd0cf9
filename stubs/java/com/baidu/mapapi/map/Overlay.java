// Stand-in for the Baidu map SDK (not served by any registry reached here): something drawn on the map.
package com.baidu.mapapi.map;

public class Overlay {
}
