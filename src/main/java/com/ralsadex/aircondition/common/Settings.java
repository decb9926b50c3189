package com.ralsadex.aircondition.common;

/**
 * Screen sizes and storage paths, written once by AirApplication.start() and read by the
 * popups and the DAOs.
 */
public class Settings {
	public static int P_HEIGHT;
	public static int P_WIDTH;
	public static int STATUS_HEIGHT;

	public static String BASE_PATH;
	public static String TEMP_PATH;
	public static String CACHE_PATH;
	public static String DEVICE_ICON_PATH;
}
