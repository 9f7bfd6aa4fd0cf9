// Stand-in for the Baidu map SDK (not served by any registry reached here): the answer to a walking search, which the stand-in never gives.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
