/*
 * Checks UdpComm's LAN discovery and messaging against a TclAcStandIn that is started before each
 * test and stopped after it. discover() turns on the broadcast listener, then repeats the find
 * broadcast until the shared device map holds the MAC. The first test sends a status query and a
 * set command through TCLSendUnit, then checks the parsed reply and the device's state map. The
 * second test silences the device, turns on the ping broadcast and waits until the map drops it.
 */
package com.ralsadex.smart_home.communication_lib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.aircondition.tools.TCLSendUnit;

import standin.TclAcStandIn;

@RunWith(RobolectricTestRunner.class)
public class UdpCommTest {

	private TclAcStandIn ac = new TclAcStandIn("0a1b2c3d4e5f", "AC1");

	@Before
	public void setUp() throws Exception {
		ac.start();
	}

	@After
	public void tearDown() {
		ac.stop();
		// UdpComm is one shared instance across tests, so a ping broadcast that a test turned on
		// must be switched off here, or it keeps running into the next test.
		UdpComm.getInstance().setRunDevicePingBC(false);
	}

	/** Discovers the stand-in as DeviceListActivity does; returns it once getDevices holds it. */
	static UDPDevice discover(String mac) throws InterruptedException {
		UdpComm.getInstance().doListenerDeviceBroadcast();
		// Runs up to 50 rounds of 100 ms, about five seconds. If the MAC never appears, the map
		// lookup below yields null and the caller's assertion fails.
		for (int i = 0; i < 50 && !UdpComm.getInstance().getDevices().containsKey(mac); i++) {
			UdpComm.getInstance().doFindDeviceBroadcast();
			Thread.sleep(100);
		}
		return UdpComm.getInstance().getDevices().get(mac);
	}

	@Test
	public void discoveredDeviceAnswersQueryAndCommands() throws Exception {
		UDPDevice device = discover("0a1b2c3d4e5f");
		assertEquals("AC1", device.getDeviceName());

		TCLInfo info = TclDeviceSendTool.getQueryStatus(new TCLInfo(),
				TCLSendUnit.send(device, TclDeviceSendTool.queryStatus(1)));
		assertEquals(3, info.mode);
		assertEquals(31 - 26, info.temp);

		// Both the queried info and the changed one go to transSendXml below. The changes show up
		// in the device's state as TurnOn "on" and WindSpeed "High".
		TCLInfo on = TCLDataParse.cloneTCLInfo(info);
		on.power = 1;
		on.wind = 5;
		assertEquals("ok", TclDeviceSendTool.getSetMessageResult(
				TCLSendUnit.send(device, TclDeviceSendTool.transSendXml(info, on))));
		assertEquals("on", ac.state.get("TurnOn"));
		assertEquals("High", ac.state.get("WindSpeed"));
	}

	@Test
	public void silentDeviceDropsOutAfterMissedHeartbeats() throws Exception {
		assertTrue(discover("0a1b2c3d4e5f") != null);
		ac.silent = true;
		UdpComm.getInstance().setRunDevicePingBC(true);
		// Polls once a second for up to 60 seconds, so UdpComm must drop a silent device within
		// that window for the assertion to hold.
		for (int i = 0; i < 60 && UdpComm.getInstance().getDevices().containsKey("0a1b2c3d4e5f"); i++) {
			Thread.sleep(1000);
		}
		assertFalse(UdpComm.getInstance().getDevices().containsKey("0a1b2c3d4e5f"));
	}
}
