/*
 * Represents a device reached over UDP at an IP and port, kept in a static map keyed by its MAC so
 * that a later XML description of the same MAC updates the existing object instead of creating
 * another. Construction reads the on/off string flags, registers the device in the map, reports it
 * to the server over the XMPP connection on a background thread, broadcasts a device-changed
 * intent and starts a heartbeat timer. Both send and the heartbeat count consecutive missing
 * replies in timeoutTimes. Once that count passes the limit, checkTimeout stops the timer, drops
 * the device from the map and broadcasts the change.
 */
package com.ralsadex.smart_home.communication_lib.impl;

import android.content.Intent;
import android.util.Log;

import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UDPDevice extends TCLDevice implements Serializable {

	private static final String TAG = "UDPDevice";

	private static final long serialVersionUID = 1493646618404950788L;

	/**
	 * Registry shared by all instances and keyed by device ID. parseXmlToDevice creates devices
	 * while holding this map's lock, so on that path the constructor's put runs under the lock
	 * too.
	 */
	public volatile static Map<String, UDPDevice> devicesMap = new HashMap<String, UDPDevice>();

	private InetAddress inetAddress;

	private int port;

	/**
	 * Consecutive sends or pings with no reply; any reply resets it to zero, and so does
	 * clearTimeoutTimes when the device is described again.
	 */
	public volatile int timeoutTimes;

	/**
	 * Being transient, it is null after deserialization, and no heartbeat runs then because only
	 * the constructor calls devicePing.
	 */
	private transient Timer timer;

	/**
	 * checkTimeout tests strictly greater than this, so misses 1 and 2 keep the device and the
	 * third consecutive miss removes it.
	 */
	private final int TIMEOUT_LIMIT = 2;

	/**
	 * Used both as the heartbeat period and as the minimum quiet time: a ping round is skipped if
	 * any send happened within the last 10 seconds.
	 */
	private final int PING_INTERVAL = 1000 * 10;

	private long sendTime = System.currentTimeMillis();

	private boolean presence;

	private boolean devHidden;

	/**
	 * The lock, hidden and presence flags are true only for the exact text "on"; null or any other
	 * text gives false. port must be a decimal integer string or Integer.valueOf throws
	 * NumberFormatException. An unresolvable ip leaves the address null.
	 */
	public UDPDevice(String mac, String name, String type, int commType,
			String ip, String port, String lock, String hidden, String presence) {
		super(mac, name, type, commType);
		super.setOnline(true);
		try {
			this.inetAddress = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		this.port = Integer.valueOf(port);
		if (lock != null) {
			this.setDeviceLock("on".equals(lock));
		} else {
			setDeviceLock(false);
		}

		if (hidden != null) {
			this.devHidden = "on".equals(hidden);
		} else {
			this.devHidden = false;
		}

		if (presence != null) {
			// A new device starts with presence false, so setPresence can never take its on-to-off
			// branch here and no removal request is sent.
			this.setPresence("on".equals(presence));
		} else {
			this.presence = false;
		}

		// Registering before the broadcast lets receivers find the device in devicesMap by the
		// DEVICE_ID extra.
		devicesMap.put(mac, this);
		bindDeviceByThread();

		if (CommFac.app != null) {
			Intent intent = new Intent("com.ralsadex.udp.UDP_DEVICE_CHANGED");
			intent.putExtra("DEVICE_ID", mac);
			CommFac.app.sendBroadcast(intent);
		}

		// 建立UDP子设备心跳定时监听机制
		devicePing();
	}

	/**
	 * Only a change from true to false asks the server, over the XMPP connection, to remove this
	 * device; every other change just stores the value.
	 */
	public void setPresence(boolean presence) {
		// presence由开启变为关闭时,从服务器删除该设备
		if (this.presence && !presence) {
			CommFac.getXmppConnection(null).removeDevice(this.getDeviceId());
		}
		this.presence = presence;
	}

	public boolean isDevHidden() {
		return devHidden;
	}

	public void setDevHidden(boolean devHidden) {
		this.devHidden = devHidden;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void clearTimeoutTimes() {
		this.timeoutTimes = 0;
	}

	@Override
	public String send(String msg) {
		// Each ":::" in the message becomes a fresh sequence number, e.g. seq=":::" with sequence
		// 42 becomes seq="42".
		String seq = Integer.toString(UdpComm.getSeqPlus());
		msg = msg.replace(":::", seq);
		// Recording the send time makes the heartbeat skip its next round if that round falls
		// within ten seconds of this send.
		sendTime = System.currentTimeMillis();
		String recv = UdpComm.getInstance().send(this, msg, true);
		// A null reply counts as a timeout, so three null replies with no reply between them
		// unregister the device through checkTimeout.
		if (recv == null) {
			timeoutTimes++;
			checkTimeout();
		} else {
			timeoutTimes = 0;
		}

		// 广播收到的UDP消息
		doMessageBroadcast(recv);
		return recv;
	}

	private void doMessageBroadcast(String message) {
		if (CommFac.app != null) {
			Intent intent = new Intent("com.ralsadex.udp.UDP_NOTIFY_RECEIVER");
			intent.putExtra("IP", inetAddress.getHostAddress());
			intent.putExtra("Message", message);
			CommFac.app.sendBroadcast(intent);
		}
	}

	/**
	 * Reads the text of the DevName, DevType, DevMAC, DevIP, DevPort, DevLock, DevHidden and
	 * Presence elements and ignores all others. Without DevMAC it returns null. An unknown MAC
	 * creates and registers a new device. A known MAC without "@" updates the registered device
	 * and resets its timeout count. A known MAC containing "@" yields null.
	 */
	public static UDPDevice parseXmlToDevice(String xml) throws Exception {
		String user = null;
		String name = null;
		String type = null;
		String ip = null;
		String port = null;
		String lock = null;
		String hidden = null;
		String presence = null;

		UDPDevice udpDevice = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
		parser.setInput(is, "UTF-8");
		int eventType = parser.next();
		String tag = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// tag keeps this start tag's name until the next start tag, so a text event that
				// comes after this element's end tag is still matched to this element.
				tag = parser.getName();

				// 属性不做处理
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				String text = parser.getText();
				if (tag.equals("DevName")) {
					name = text;
				} else if (tag.equals("DevType")) {
					type = text;
				} else if (tag.equals("DevMAC")) {
					user = text;
				} else if (tag.equals("DevIP")) {
					ip = text;
				} else if (tag.equals("DevPort")) {
					port = text;
				} else if (tag.equals("DevLock")) {
					lock = text;
				} else if (tag.equals("DevHidden")) {
					hidden = text;
				} else if (tag.equals("Presence")) {
					presence = text;
				}
				break;
			}
			eventType = parser.next();
		}

		if (user != null) {
			// Holding the lock across the check and the construction stops two concurrent calls
			// for the same MAC from both creating a device.
			synchronized (devicesMap) {
			if (!devicesMap.containsKey(user)) {

				Log.i(TAG, "Mac : " + user + " , type : " + type + " , ip : "
						+ ip + " , port : " + port + " , name : " + name
						+ " , lock : " + lock + " , hidden : " + hidden
						+ " , presence :" + presence);

				udpDevice = new UDPDevice(user, name, type, 1,
						ip, port, lock, hidden, presence);
			} else {
				if (user != null && !user.contains("@")) {
					udpDevice = devicesMap.get(user);
					udpDevice.setParams(name, ip, port, lock, hidden, presence);
					udpDevice.clearTimeoutTimes();
				}
			}
			}
		}
		return udpDevice;
	}

	/**
	 * UDP子设备心跳检测
	 */
	private void devicePing() {

		// The null check keeps a second call from starting another timer.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					String res = "";
					// Example: if the last send was 4 seconds ago, interval is 4000 ms, which is
					// below 10000, so this round logs 4 and sends nothing.
					long interval = System.currentTimeMillis() - sendTime;
					if (interval < PING_INTERVAL) {
						Log.i("UDPDevice", getDeviceId() + " ping time not enough! " + (interval/1000));
						return;
					}
					String seq = Integer.toString(UdpComm.getSeqPlus());
					// Pings go out only while UdpComm reports the device-ping broadcast as
					// running; otherwise the miss count is left as it is.
					if (UdpComm.getInstance().isRunDevicePingBC()) {
						res = UdpComm.getInstance().send(UDPDevice.this,	UdpComm.syncMsg.replace(":::", seq), false);
						Log.i("UDPDevice", getDeviceId() + " UDP_ping: " + res
								+ " - " + seq + " - " + timeoutTimes);
						if (res != null) {
							if (CommFac.app != null
									&& CommFac.currDevice != null
									&& CommFac.currDevice instanceof UDPDevice) {
								// The comparison with the current device only writes a log line
								// and changes no state.
								UDPDevice currDev = ((UDPDevice) CommFac.currDevice);
								if (!currDev.getInetAddress().getHostAddress()
										.equalsIgnoreCase(inetAddress.getHostAddress())) {
									Log.i("UDPDevice", inetAddress.getHostAddress() + "  not currDevice!!!!!!!!!!!!!");
								}
							}
							timeoutTimes = 0;
						} else {
							timeoutTimes++;
						}
						// Here checkTimeout runs on the timer's own thread, and cancelling the
						// timer from inside its task stops all later rounds.
						checkTimeout();
					}
				}
			}, PING_INTERVAL, PING_INTERVAL);
		}

	}

	/**
	 * Unregisters the device once misses exceed TIMEOUT_LIMIT. The object stays usable, and
	 * parseXmlToDevice then creates a new instance for the same MAC because containsKey is false.
	 */
	private void checkTimeout() {
		if (timeoutTimes > TIMEOUT_LIMIT) {
			Log.i("UDPDevice", this.getDeviceId() + " is out!");
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			synchronized (devicesMap) {
				devicesMap.remove(this.getDeviceId());
			}

			if (CommFac.app != null) {
				Intent broadcastIntent = new Intent(new Intent(
						"com.ralsadex.udp.UDP_DEVICE_CHANGED"));
				broadcastIntent.putExtra("DEVICE_ID", this.getDeviceId());
				CommFac.app.sendBroadcast(broadcastIntent);
			}
		}
	}

	/**
	 * Applies the constructor's flag rules to a device that is already registered. Unlike the
	 * constructor, it does not report to the server, broadcast or restart the heartbeat, and it
	 * leaves the device type unchanged.
	 */
	public void setParams(String name, String ip, String currPort,
			String lock, String hidden, String presence) {
		this.setDeviceName(name);
		try {
			this.inetAddress = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		this.port = Integer.valueOf(currPort);
		if (lock != null) {
			this.setDeviceLock("on".equals(lock));
		} else {
			setDeviceLock(false);
		}

		if (hidden != null) {
			this.devHidden = "on".equals(hidden);
		} else {
			this.devHidden = false;
		}

		if (presence != null) {
			this.setPresence("on".equals(presence));
		} else {
			this.presence = false;
		}
	}

	/**
	 * Unregisters the device and stops its heartbeat without the device-changed broadcast that
	 * checkTimeout sends.
	 */
	public void removeSelf() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		synchronized (devicesMap) {
			devicesMap.remove(this.getDeviceId());
		}
	}

	@Override
	public boolean isDeviceLock() {
		return super.isDeviceLock();
	}

	@Override
	public String sendForRusult(String msg) {
		// Delegates to send, so the reply, the timeout counting and the broadcast are the same.
		return send(msg);
	}

	/**
	 * 在后台线程中向服务器上报该子设备
	 */
	public void bindDeviceByThread() {
		// Runs on a new thread so the caller, here the constructor, does not wait on the server
		// round trip; the result is discarded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 向服务器发送子设备表
				StringBuilder temp = new StringBuilder();
				temp.append("<msg  msgid=\"reportDeviceTab\" type=\"Notify\"　seq=\"xxx\">");
				temp.append("<reportDeviceTab>");
				temp.append("<UserMAC>" + CommFac.userName + "</UserMAC>");
				temp.append("<DeviceTab>");
				temp.append("<DevMAC  idx=\"xx\" type=\"xx\">"
						+ getDeviceId() + "</DevMAC>");
				temp.append("</DeviceTab>");
				temp.append("</reportDeviceTab>");
				temp.append("</msg>");
				CommFac
						.getXmppConnection(null)
						.sendMessageForResult(temp.toString(), null);
			}
		}).start();
	}

}
