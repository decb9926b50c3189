/*
 * Four string labels for device states; compare them with equals, since they are Strings.
 */
package com.ralsadex.aircondition.data;

public class DeviceState {

	public static final String OFFLINE = "OFFLINE";
	public static final String LOCAL = "LOCAL";
	public static final String REMOTE = "REMOTE";
	public static final String NOT_INIT = "NOT_INIT";
	
}
