/*
 * Keeps one authenticated XMPP connection for all requests. login replaces that connection and
 * calls listen, which attaches roster, message and connection listeners. Those listeners keep the
 * devices cache current and report changes as app broadcasts through CommFac.app. Registration
 * uses its own short-lived connection. Requests find their reply by matching the packet ID.
 * getInstance must receive the server before login, and the request methods return nothing until a
 * login has succeeded.
 */
package com.ralsadex.smart_home.communication_lib.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * XMPP通信：账号注册、登录，花名册中的设备，与设备或服务器的请求/应答
 */
public class XmppComm {

	private static final String TAG = "XmppComm";

	/**
	 * This is the standard XMPP client port.
	 */
	private static final int PORT = 5222;

	private static final int REPLY_TIMEOUT = 5000;

	private static XmppComm instance;

	private String server;

	/**
	 * The field is volatile so request methods can read it without the lock. They copy it to a
	 * local first, so a concurrent logout cannot clear it midway through a call.
	 */
	private volatile XMPPConnection connection;

	/** 花名册设备缓存：VCard的加载会阻塞，不在UI线程中进行 */
	private final Map<String, XmppDevice> devices = new HashMap<String, XmppDevice>();

	/**
	 * 唯一实例；参数为null时返回已有实例(服务器未定时不连接)
	 */
	public static synchronized XmppComm getInstance(String user) {
		if (instance == null) {
			instance = new XmppComm();
		}
		// The argument is stored as the server host; null keeps the host already set.
		if (user != null) {
			instance.server = user;
		}
		return instance;
	}

	private XMPPConnection connect() throws XMPPException {
		// The server string serves as both host and service name. TLS is off, and automatic
		// reconnection is disabled, so a dropped link stays down and is reported only through the
		// XMPP_ERROR_CLOSED broadcast.
		ConnectionConfiguration config = new ConnectionConfiguration(server, PORT, server);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		return conn;
	}

	/**
	 * 登录(先退出已有的登录)，成功返回1
	 */
	public int login(Context ctx, String user, String pwd) {
		// The application context is stored so that later broadcasts do not hold on to an
		// activity.
		CommFac.app = ctx.getApplicationContext();
		synchronized (this) {
			// The old connection is closed and the cache emptied before connecting. If the new
			// login fails, the instance is left logged out.
			logout();
			XMPPConnection conn = null;
			try {
				conn = connect();
				conn.login(user, pwd);
			} catch (Exception e) {
				Log.e(TAG, "login failed", e);
				// conn is non-null here when the connect succeeded but authentication failed.
				if (conn != null) {
					conn.disconnect();
				}
				return 0;
			}
			// The connection is published only after authentication. listen then fills the cache
			// from the roster.
			connection = conn;
			listen(conn);
		}
		CommFac.userName = user;
		return 1;
	}

	/**
	 * 在单独的连接上注册账号，成功返回1，否则返回错误码(409 用户已存在等)
	 */
	public int regist(Context ctx, String user, String pwd, String email, String phone, String flag) {
		CommFac.app = ctx.getApplicationContext();
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("email", email);
		attributes.put("phone", phone);
		XMPPConnection conn = null;
		try {
			// A separate connection keeps registration apart from any logged-in session, and
			// finally disconnects it whether creation succeeded or failed.
			conn = connect();
			conn.getAccountManager().createAccount(user, pwd, attributes);
			return 1;
		} catch (XMPPException e) {
			Log.e(TAG, "regist failed", e);
			// errorCode turns a missing error stanza into 0.
			return errorCode(e.getXMPPError());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 服务器未给出旧式错误码时(如prosody)，按错误条件取其标准错误码
	 */
	private static int errorCode(XMPPError error) {
		if (error == null) {
			return 0;
		}
		// A server that still sends the legacy numeric code has that code returned as it is.
		if (error.getCode() > 0) {
			return error.getCode();
		}
		// Each public field of Condition is tried in turn. A field that cannot be read or cast is
		// logged and skipped.
		for (Field field : XMPPError.Condition.class.getFields()) {
			try {
				XMPPError.Condition condition = (XMPPError.Condition) field.get(null);
				if (condition.toString().equals(error.getCondition())) {
					// The XMPPError built from the matched condition carries the numeric code
					// Smack assigns to it, for example 409 for an existing user.
					return new XMPPError(condition).getCode();
				}
			} catch (Exception e) {
				Log.e(TAG, "condition", e);
			}
		}
		return 0;
	}

	public synchronized void logout() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		// The devices lock is taken inside the instance lock here. updateDevices takes only the
		// devices lock, so the two are never acquired in the opposite order.
		synchronized (devices) {
			devices.clear();
		}
	}

	public synchronized boolean isLogin() {
		return connection != null && connection.isAuthenticated();
	}

	/**
	 * 向设备(device为null时向服务器)发送消息并等待应答，未登录或超时返回null
	 */
	public String sendMessageForResult(String msg, XmppDevice device) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return null;
		}
		// The message goes to the device's roster JID, or to the service domain when no device is
		// given.
		Message message = new Message(device != null ? device.getRosterEntry().getUser() : conn.getServiceName());
		// ":::" is replaced with the next sequence number shared with UdpComm.
		message.setBody(msg.replace(":::", Integer.toString(UdpComm.getSeqPlus())));
		// The collector is registered before sending so that a fast reply cannot arrive unseen. It
		// accepts only packets whose ID matches this message's ID.
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(message.getPacketID()));
		conn.sendPacket(message);
		// Waits up to 5000 ms. cancel removes the collector whether or not a reply arrived.
		Message reply = (Message) collector.nextResult(REPLY_TIMEOUT);
		collector.cancel();
		// A reply of error type is treated the same as no reply.
		return reply == null || reply.getType() == Message.Type.error ? null : reply.getBody();
	}

	/**
	 * 从花名册中删除设备
	 */
	public void removeDevice(String deviceId) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return;
		}
		// The device's JID is built as deviceId@service.
		RosterEntry entry = conn.getRoster().getEntry(deviceId + "@" + conn.getServiceName());
		if (entry != null) {
			try {
				// A successful removal fires entriesDeleted, which drops the device from the cache
				// and broadcasts the change.
				conn.getRoster().removeEntry(entry);
			} catch (XMPPException e) {
				Log.e(TAG, "remove device failed", e);
			}
		}
	}

	public Map<String, XmppDevice> getDevices(Context ctx) {
		CommFac.app = ctx.getApplicationContext();
		synchronized (devices) {
			// The caller receives a copy, so roster events cannot change the map while it is
			// iterated.
			return new HashMap<String, XmppDevice>(devices);
		}
	}

	private void broadcast(String action, String deviceId, String message) {
		// Does nothing until a login, registration or getDevices call has stored an application
		// context.
		if (CommFac.app != null) {
			Intent intent = new Intent(action);
			intent.putExtra("DEVICE_ID", deviceId);
			intent.putExtra("Message", message);
			CommFac.app.sendBroadcast(intent);
		}
	}

	private void updateDevices(XMPPConnection conn, Collection<String> users) {
		// Ignores roster events from a connection that logout or a later login has replaced.
		if (conn != connection) {
			return;
		}
		for (String user : users) {
			RosterEntry entry = conn.getRoster().getEntry(user);
			synchronized (devices) {
				// A user without a roster entry has been deleted. Any other user gets a fresh
				// XmppDevice in place of the old one.
				if (entry == null) {
					devices.remove(user);
				} else {
					devices.put(user, new XmppDevice(conn, entry));
				}
			}
			// The broadcast is sent outside the devices lock, once for each user.
			broadcast("com.ralsadex.xmpp.XMPP_DEVICE_CHANGED", user, null);
		}
	}

	/**
	 * 登录后：花名册变化更新设备缓存，设备消息和连接断开以广播通知界面
	 */
	private void listen(final XMPPConnection conn) {
		final Roster roster = conn.getRoster();
		roster.addRosterListener(new RosterListener() {
			public void entriesAdded(Collection<String> users) {
				updateDevices(conn, users);
			}

			public void entriesUpdated(Collection<String> users) {
				updateDevices(conn, users);
			}

			public void entriesDeleted(Collection<String> users) {
				updateDevices(conn, users);
			}

			public void presenceChanged(Presence presence) {
				// A presence change only notifies listeners of the bare JID; the cache is left
				// unchanged.
				broadcast("com.ralsadex.xmpp.XMPP_DEVICE_CHANGED", StringUtils.parseBareAddress(presence.getFrom()), null);
			}
		});
		// The cache is loaded from the current entries after the listener is attached, so changes
		// that arrive during loading are also handled.
		Collection<String> users = new ArrayList<String>();
		for (RosterEntry entry : roster.getEntries()) {
			users.add(entry.getUser());
		}
		updateDevices(conn, users);
		conn.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				// Only messages of normal type that carry a body are forwarded to the interface.
				if (message.getBody() != null) {
					broadcast("com.ralsadex.xmpp.XMPP_NOTIFY_RECEIVER", message.getFrom(), message.getBody());
				}
			}
		}, new MessageTypeFilter(Message.Type.normal));
		conn.addConnectionListener(new ConnectionListener() {
			public void connectionClosed() {
			}

			// Only closing on an error is broadcast, so the disconnect in logout produces no
			// notice.
			public void connectionClosedOnError(Exception e) {
				broadcast("com.ralsadex.xmpp.XMPP_ERROR_CLOSED", null, null);
			}

			public void reconnectingIn(int seconds) {
			}

			public void reconnectionSuccessful() {
			}

			public void reconnectionFailed(Exception e) {
			}
		});
	}
}
