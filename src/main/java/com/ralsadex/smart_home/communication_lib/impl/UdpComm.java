/*
 * Sends device discovery broadcasts and listens for replies on one shared socket bound to
 * LISTEN_PORT. Datagrams containing <DevMAC> go to UDPDevice.parseXmlToDevice, and every other
 * datagram is re-sent as an app broadcast that carries the sender's IP. Point-to-point requests
 * open a fresh socket per call and wait for a single reply. Replies are read only after
 * doListenerDeviceBroadcast has started its thread; startFindDeviceBC then repeats discovery until
 * stopFindDeviceBC is called.
 */
package com.ralsadex.smart_home.communication_lib.impl;

import android.content.Intent;
import android.util.Log;

import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 局域网UDP通信：设备发现、监听、请求/应答、心跳消息和序号
 */
public class UdpComm {

	private static final String TAG = "UdpComm";

	/** 设备监听发现请求和控制消息的端口 */
	public static final int DEVICE_PORT = 10074;

	/** 本机监听设备发现应答和状态推送的端口 */
	public static final int LISTEN_PORT = 10075;

	/** 广播地址，默认255.255.255.255，可由系统属性tcl.udp.broadcast改为其他地址 */
	public static final String BROADCAST_ADDRESS = System.getProperty("tcl.udp.broadcast", "255.255.255.255");

	private static final int REPLY_TIMEOUT = 3000;

	private static final int FIND_INTERVAL = 5000;

	private static final String FIND_MSG = "<msg msgid=\"searchDevice\" type=\"Control\" seq=\":::\"></msg>";

	public static String syncMsg = "<msg msgid=\"syncMessage\" type=\"Control\" seq=\":::\"></msg>";

	/**
	 * XmppComm draws from this counter too. incrementAndGet keeps each value distinct across
	 * threads, and the first value handed out is 1.
	 */
	private static final AtomicInteger seq = new AtomicInteger();

	private static UdpComm instance;

	private DatagramSocket listenSocket;

	private Thread listenThread;

	private Timer findTimer;

	private volatile boolean runDevicePingBC;

	/**
	 * The method is synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized UdpComm getInstance() {
		if (instance == null) {
			instance = new UdpComm();
		}
		return instance;
	}

	public static int getSeqPlus() {
		return seq.incrementAndGet();
	}

	/**
	 * 向设备发送消息并等待应答，超时返回null
	 */
	public String send(UDPDevice dev, String msg, boolean flag) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// The wait for the reply is capped at 3000 ms. The reply is the first datagram that
			// reaches this short-lived socket.
			socket.setSoTimeout(REPLY_TIMEOUT);
			byte[] data = msg.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, dev.getInetAddress(), dev.getPort()));
			// A datagram longer than 8192 bytes is cut to that length on receive.
			DatagramPacket reply = new DatagramPacket(new byte[8192], 8192);
			socket.receive(reply);
			return new String(reply.getData(), 0, reply.getLength(), "UTF-8");
		} catch (SocketTimeoutException e) {
			Log.i(TAG, dev.getDeviceId() + " no reply");
		} catch (IOException e) {
			Log.e(TAG, "send failed", e);
		} finally {
			// The socket is closed on every path: reply, timeout or error.
			if (socket != null) {
				socket.close();
			}
		}
		// Returns null after a timeout or any I/O failure.
		return null;
	}

	public boolean isRunDevicePingBC() {
		return runDevicePingBC;
	}

	public void setRunDevicePingBC(boolean runDevicePingBC) {
		this.runDevicePingBC = runDevicePingBC;
	}

	private synchronized DatagramSocket getListenSocket() throws IOException {
		if (listenSocket == null) {
			// The socket is created unbound so that address reuse can be switched on before bind,
			// where it takes effect. It then binds LISTEN_PORT on all interfaces.
			listenSocket = new DatagramSocket(null);
			listenSocket.setReuseAddress(true);
			listenSocket.setBroadcast(true);
			listenSocket.bind(new InetSocketAddress(LISTEN_PORT));
		}
		return listenSocket;
	}

	/**
	 * 广播一次设备发现请求，设备的应答由监听线程接收
	 */
	public void doFindDeviceBroadcast() {
		try {
			// The ":::" placeholder becomes the next sequence number, giving for example seq="7".
			byte[] data = FIND_MSG.replace(":::", Integer.toString(getSeqPlus())).getBytes("UTF-8");
			// Sending from the listening socket gives the packet LISTEN_PORT as its source port,
			// so devices that answer the sender reach the listener thread.
			getListenSocket().send(new DatagramPacket(data, data.length,
					InetAddress.getByName(BROADCAST_ADDRESS), DEVICE_PORT));
		} catch (IOException e) {
			Log.e(TAG, "find broadcast failed", e);
		}
	}

	/**
	 * 启动监听线程(只启动一次)：设备发现应答生成UDPDevice，其他消息作为通知广播
	 */
	public synchronized void doListenerDeviceBroadcast() {
		// Only the first call starts a thread.
		if (listenThread != null) {
			return;
		}
		listenThread = new Thread(new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket;
				try {
					socket = getListenSocket();
				} catch (IOException e) {
					Log.e(TAG, "listen failed", e);
					return;
				}
				// The buffer is reused for every packet. Each message is copied into a String
				// before the next receive overwrites the buffer.
				byte[] buf = new byte[8192];
				while (true) {
					try {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);
						String msg = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
						if (msg.contains("<DevMAC>")) {
							UDPDevice.parseXmlToDevice(msg);
						} else if (CommFac.app != null) {
							Intent intent = new Intent("com.ralsadex.udp.UDP_NOTIFY_RECEIVER");
							intent.putExtra("IP", packet.getAddress().getHostAddress());
							intent.putExtra("Message", msg);
							CommFac.app.sendBroadcast(intent);
						}
					} catch (Exception e) {
						Log.e(TAG, "bad message", e);
					}
				}
			}
		}, TAG);
		// As a daemon thread it does not keep the process alive.
		listenThread.setDaemon(true);
		listenThread.start();
	}

	public synchronized void startFindDeviceBC() {
		if (findTimer == null) {
			findTimer = new Timer(true);
			findTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					doFindDeviceBroadcast();
				}
			}, FIND_INTERVAL, FIND_INTERVAL);
		}
	}

	public synchronized void stopFindDeviceBC() {
		if (findTimer != null) {
			findTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// start builds a new one.
			findTimer = null;
		}
	}

	public Map<String, UDPDevice> getDevices() {
		// Returns a snapshot, so later discoveries do not change a map that a caller already
		// holds.
		return new HashMap<String, UDPDevice>(UDPDevice.devicesMap);
	}
}
