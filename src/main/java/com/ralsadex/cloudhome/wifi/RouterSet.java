package com.ralsadex.cloudhome.wifi;

import android.content.Context;

import com.ralsadex.smart_home.communication_lib.impl.UdpComm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * One-key Wi-Fi configuration of a Wi-Fi module: the phone broadcasts the Wi-Fi name and password
 * ("ssid=...\npwd=...", UTF-8) on the LAN's broadcast address, port CONFIG_PORT, every half second
 * until a module that waits for them answers (with its MAC), a minute has passed or the
 * configuration is cancelled.
 */
public class RouterSet {

	public static final int CONFIG_PORT = 10076;

	private static final long CONFIG_MILLIS = 60000;

	private volatile boolean mCancelled;

	/**
	 * Blocks until the end: 1 when a module answered, 0 when none did or it was cancelled.
	 */
	public int doOnkeyConfig(Context context, String ssid, String pwd) throws IOException {
		mCancelled = false;
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setBroadcast(true);
			socket.setSoTimeout(500);
			byte[] data = ("ssid=" + ssid + "\npwd=" + pwd).getBytes("UTF-8");
			DatagramPacket packet = new DatagramPacket(data, data.length,
					InetAddress.getByName(UdpComm.BROADCAST_ADDRESS), CONFIG_PORT);
			byte[] answer = new byte[64];
			long end = System.currentTimeMillis() + CONFIG_MILLIS;
			while (!mCancelled && System.currentTimeMillis() < end) {
				socket.send(packet);
				try {
					socket.receive(new DatagramPacket(answer, answer.length));
					return 1;
				} catch (SocketTimeoutException e) {
					// no module yet: send again
				}
			}
			return 0;
		} finally {
			socket.close();
		}
	}

	public void cancelOnkeyConfig() {
		mCancelled = true;
	}
}
