/*
 * Static holder for the current device, context, application context, user name and
 * connection-type codes, plus a lookup that returns the XmppComm instance for a given user.
 */
package com.ralsadex.smart_home.communication_lib.interfaces;

import android.content.Context;

import com.ralsadex.smart_home.communication_lib.impl.XmppComm;

public class CommFac {

	public static TCLDevice currDevice;

	public static Context currContext;

	public final static int CONN_TYPE_UDP = 1;

	public final static int CONN_TYPE_XMPP = 2;

	public static Context app;

	public static XmppComm getXmppConnection(String user) {
		XmppComm connection = null;
		connection = XmppComm.getInstance(user);
		return connection;
	}

	public static String userName;
}
