package com.tutk.IOTC;

/**
 * Stand-in for the P2P camera SDK's LAN search answer: one camera's UID and IP, NUL-padded, and
 * its port.
 */
public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;

	st_LanSearchInfo(String uid, String ip, int port) {
		byte[] u = uid.getBytes();
		byte[] i = ip.getBytes();
		System.arraycopy(u, 0, UID, 0, Math.min(u.length, UID.length - 1));
		System.arraycopy(i, 0, IP, 0, Math.min(i.length, IP.length - 1));
		this.port = port;
	}
}
