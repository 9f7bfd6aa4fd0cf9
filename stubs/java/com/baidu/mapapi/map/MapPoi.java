// Stand-in for the Baidu map SDK (not served by any registry reached here): a place on the base map (the stand-in draws none).
package com.baidu.mapapi.map;

public class MapPoi {
}
