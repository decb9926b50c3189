package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: a named place on the map. The plain map of this stand-in has
 * none.
 */
public class MapPoi {
}
