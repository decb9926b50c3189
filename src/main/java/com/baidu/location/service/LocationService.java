package com.baidu.location.service;

/**
 * The app's handle on the location service. AirApplication keeps a field of this type; the
 * location work itself is done by HomeService with its own LocationClient.
 */
public class LocationService {
}
