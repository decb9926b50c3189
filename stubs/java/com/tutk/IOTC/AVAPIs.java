package com.tutk.IOTC;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the P2P camera SDK's AV client calls: opening an AV channel on a session checks the
 * camera's view password and waits, up to the timeout, for a camera that has gone offline.
 * Results: the channel's AV index, -20009 wrong password, -20010 no such session or exited,
 * -20016 timeout.
 */
public class AVAPIs {
	private static Set<Long> exited = new HashSet<Long>();

	public static int avClientStart(int sid, String viewAcc, String viewPwd, int timeoutSec,
			int[] servType, int channel) {
		long deadline = System.currentTimeMillis() + timeoutSec * 1000L;
		synchronized (exited) {
			exited.remove(key(sid, channel));
		}
		while (true) {
			CameraDevice device = CameraDevice.bySession(sid);
			if (device == null) {
				return -20010;
			}
			if (device.online) {
				if (!device.password.equals(viewPwd)) {
					return -20009;
				}
				// every service bit clear: all are offered
				servType[0] = 0;
				return channel;
			}
			if (System.currentTimeMillis() > deadline) {
				return -20016;
			}
			synchronized (exited) {
				try {
					exited.wait(100);
				} catch (InterruptedException e) {
					return -20010;
				}
				if (exited.remove(key(sid, channel))) {
					return -20010;
				}
			}
		}
	}

	public static void avClientExit(int sid, int channel) {
		synchronized (exited) {
			exited.add(key(sid, channel));
			exited.notifyAll();
		}
	}

	private static long key(int sid, int channel) {
		return ((long) sid << 32) | channel;
	}
}
