package com.mediatek.elian;

import com.tutk.IOTC.CameraDevice;

/**
 * Stand-in for the Wi-Fi smart-connection SDK, whose native part is stubs/jni/elianjni.c: it takes
 * the network name, password and custom text to send to devices waiting for their network; with
 * no radio here it keeps them while the sending runs, and the stand-in cameras waiting for Wi-Fi
 * (CameraDevice) hear them. Each call returns 0, or -1 when out of order or given what does not
 * fit a frame.
 */
public class ElianNative {

	public static boolean LoadLib() {
		try {
			System.loadLibrary("elianjni");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public native int InitSmartConnection(String target, int sendV1, int sendV4);

	public int StartSmartConnection(String ssid, String password, String custom) {
		int sent = startSending(ssid, password, custom);
		if (sent == 0) {
			CameraDevice.hearSmartConnection(ssid, password);
		}
		return sent;
	}

	private native int startSending(String ssid, String password, String custom);

	public native int StopSmartConnection();
}
