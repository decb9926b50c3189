package com.tutk.IOTC;

import android.os.Build;

/**
 * Stand-in for the P2P camera SDK's platform check: the Android API level the decoder output is
 * chosen by (8 and above get YUV frames).
 */
public class TkVersion {

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
}
