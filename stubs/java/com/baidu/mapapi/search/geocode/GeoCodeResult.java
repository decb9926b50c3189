package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK: the outcome of an address to point search.
 */
public class GeoCodeResult extends SearchResult {
}
