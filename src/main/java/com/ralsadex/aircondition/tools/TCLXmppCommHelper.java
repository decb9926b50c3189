/*
 * Holds a single lazily created XMPP client for the fixed server host.
 */
package com.ralsadex.aircondition.tools;

import com.ralsadex.smart_home.communication_lib.impl.XmppComm;

public class TCLXmppCommHelper  {

    public static final String TCL_SERVER = "im.aircon.example";

    private static XmppComm mXmppComm;

    /**
     * Synchronized so concurrent first calls create only one client; later calls return the cached
     * one.
     */
    public static synchronized XmppComm getInstance() {
        if (mXmppComm == null) {
            mXmppComm = XmppComm.getInstance(TCL_SERVER);
        }

        return mXmppComm;
    }

}
