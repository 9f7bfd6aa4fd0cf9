// Stand-in for the Baidu map SDK (not served by any registry reached here): what addOverlay builds an overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay build();
}
