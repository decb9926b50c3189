/*
 * Abstract serializable device record holding an id, name, type, communication-type code and
 * online and lock flags, with subclasses supplying send and sendForRusult. Renaming does not touch
 * the stored name. Instead it builds an XML SetMessage control message carrying a sequence value
 * from UdpComm and the escaped name. It then hands that message to the subclass's send on a new
 * thread, so the caller does not wait.
 */
package com.ralsadex.smart_home.communication_lib.interfaces;

import com.ralsadex.smart_home.communication_lib.impl.UdpComm;

import java.io.Serializable;

public abstract class TCLDevice implements Serializable {
	private static final long serialVersionUID = -428668648507171333L;
	private String deviceId;
	private String deviceName;
	private String deviceType;
	private int commType;

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isDeviceLock() {
		return deviceLock;
	}

	public void setDeviceLock(boolean deviceLock) {
		this.deviceLock = deviceLock;
	}

	private boolean isOnline;

	private boolean deviceLock;

	public TCLDevice(String deviceId, String deviceName, String deviceType, int commType) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.commType = commType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getCommType() {
		return commType;
	}

	public void setCommType(int commType) {
		this.commType = commType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public abstract String send(String msg);

	public abstract String sendForRusult(String msg);

	/**
	 * Null or blank names, such as "   ", are ignored; deviceName is never updated here, only the
	 * message is sent.
	 */
	public void setFreindName(String name) {
		if (name != null && !name.trim().equals("")) {
			// The sequence value is taken on the calling thread before the worker starts.
			final String msg = "<msg  msgid=\"SetMessage\" \u3000type=\"Control\" seq=\"" + Integer.toString(UdpComm.getSeqPlus()) + "\" ><SetMessage><DeviceName>" + escapeXml(name)
					+ "</DeviceName></SetMessage></msg>";
			// The value returned by send is discarded and the thread is never joined.
			new Thread(new Runnable() {
				@Override
				public void run() {
					TCLDevice.this.send(msg);
				}
			}).start();
		}
	}

	/**
	 * Only &, < and > are replaced, so quotes pass through unchanged; for example "A&B" becomes
	 * "A&amp;B".
	 */
	private static String escapeXml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
