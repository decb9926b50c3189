/*
 * Drives XmppComm, reached through TCLXmppCommHelper, against a running XMPP server, covering
 * registration, login and a device bound through the account. Each test instance builds its own
 * user name from System.nanoTime(), so one test's registration does not clash with another's. The
 * third test reuses UdpCommTest.discover for the LAN side and sends the bind message over XMPP. It
 * then waits for the device's JID to appear in getDevices and queries the device the same way the
 * LAN test does.
 */
package com.ralsadex.smart_home.communication_lib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.aircondition.tools.TCLSendUnit;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;

import standin.TclAcStandIn;

/** Against the prosody of stubs/prosody.cfg.lua on this machine (.ci/run starts it). */
@RunWith(RobolectricTestRunner.class)
public class XmppCommTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A fresh name per test instance matters because regist answers 409 for a name already taken.
	 */
	private final String user = "u" + System.nanoTime();

	@Test
	public void registeringATakenNameGives409() {
		XmppComm xmpp = TCLXmppCommHelper.getInstance();
		// regist returns 1 for a new name, and the identical second call returns 409.
		assertEquals(1, xmpp.regist(context, user, "secret", "a@mail.example", "123", ""));
		assertEquals(409, xmpp.regist(context, user, "secret", "a@mail.example", "123", ""));
	}

	@Test
	public void loginNeedsTheRightPassword() {
		XmppComm xmpp = TCLXmppCommHelper.getInstance();
		xmpp.regist(context, user, "secret", "a@mail.example", "123", "");
		assertNotEquals(1, xmpp.login(context, user, "wrong"));
		assertEquals(1, xmpp.login(context, user, "secret"));
		assertTrue(xmpp.isLogin());
		assertEquals(user, CommFac.userName);
		// XmppComm.getInstance(null) hands back the very object the helper returned, so both paths
		// share one instance.
		assertTrue(XmppComm.getInstance(null) == xmpp);
		xmpp.logout();
	}

	@Test
	public void boundDeviceJoinsTheRosterWithItsTypeAndAnswers() throws Exception {
		TclAcStandIn ac = new TclAcStandIn("0a1b2c3d4e70", "Study");
		ac.start();
		ac.loginXmpp();
		try {
			UDPDevice lan = UdpCommTest.discover("0a1b2c3d4e70");
			XmppComm xmpp = TCLXmppCommHelper.getInstance();
			xmpp.regist(context, user, "secret", "a@mail.example", "123", "");
			assertEquals(1, xmpp.login(context, user, "secret"));
			xmpp.sendMessageForResult(TclDeviceSendTool.bindDevice(user, Collections.singletonList(lan)), null);

			// The roster key is the device MAC at TclAcStandIn.XMPP_SERVER.
			String jid = "0a1b2c3d4e70@" + TclAcStandIn.XMPP_SERVER;
			// Waits up to 50 rounds of 100 ms for the bound device to join the roster.
			for (int i = 0; i < 50 && !xmpp.getDevices(context).containsKey(jid); i++) {
				Thread.sleep(100);
			}
			XmppDevice device = xmpp.getDevices(context).get(jid);
			assertNotNull(device);
			assertEquals("aircond", device.getDeviceType());
			assertEquals("Study", device.getDeviceName());

			ac.state.put("SetTemp", "20");
			TCLInfo info = TclDeviceSendTool.getQueryStatus(new TCLInfo(),
					TCLSendUnit.send(device, TclDeviceSendTool.queryStatus(1)));
			// With SetTemp put to 20 just before the query, the parsed temp must be 31 - 20 = 11.
			// That shows the reply came live from the device over XMPP.
			assertEquals(31 - 20, info.temp);
			xmpp.logout();
		} finally {
			// Stops the device even when an assertion inside the try fails.
			ac.stop();
		}
	}
}
