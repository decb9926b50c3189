/*
 * Turns a device ID into a colon-separated MAC string built from its first 12 characters,
 * returning an empty string for shorter IDs.
 */
package com.ralsadex.aircondition.common;

public class TCLDeviceCommonUnit {

	public static String getMacFromDeviceId(String deviceId) {
		if (deviceId.length() >= 12) {
			StringBuffer MacBuffer = new StringBuffer(deviceId);
			MacBuffer.delete(12, MacBuffer.length());
			// Inserting from right to left keeps the earlier offsets valid: "AABBCCDDEEFF99"
			// becomes "AA:BB:CC:DD:EE:FF".
			for (int i = 10; i >= 2; i -= 2) {
				MacBuffer.insert(i, ':');
			}
			return MacBuffer.toString();
		} else {
			return "";
		}
	}

}
