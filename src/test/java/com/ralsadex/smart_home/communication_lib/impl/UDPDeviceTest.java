/*
 * Feeds UDPDevice.parseXmlToDevice a searchDeviceAck reply and checks the fields read from it. It
 * checks that the device is registered in the static devicesMap under its MAC and that a second
 * reply with the same MAC updates that object instead of making a new one. A reply without DevMAC
 * gives null.
 */
package com.ralsadex.smart_home.communication_lib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UDPDeviceTest {

	/**
	 * Only the name and lock vary between calls; the MAC stays fixed so the second parse hits the
	 * existing map entry.
	 */
	private static String reply(String name, String lock) {
		return "<msg msgid=\"searchDeviceAck\" type=\"Notify\" seq=\"1\"><DevMAC>0a1b2c3d4e60</DevMAC><DevName>"
				+ name + "</DevName><DevType>aircond</DevType><DevIP>127.0.0.1</DevIP><DevPort>10074</DevPort>"
				+ "<DevLock>" + lock + "</DevLock><DevHidden>off</DevHidden><Presence>off</Presence></msg>";
	}

	@Test
	public void compactDiscoveryReplyMakesOrUpdatesTheDevice() throws Exception {
		UDPDevice device = UDPDevice.parseXmlToDevice(reply("AC1", "off"));
		assertEquals("0a1b2c3d4e60", device.getDeviceId());
		assertEquals("AC1", device.getDeviceName());
		assertEquals("aircond", device.getDeviceType());
		assertEquals("127.0.0.1", device.getInetAddress().getHostAddress());
		assertEquals(10074, device.getPort());
		// DevLock off reads as false and on reads as true.
		assertFalse(device.isDeviceLock());
		assertSame(device, UDPDevice.devicesMap.get("0a1b2c3d4e60"));

		assertSame(device, UDPDevice.parseXmlToDevice(reply("Bedroom", "on")));
		assertEquals("Bedroom", device.getDeviceName());
		assertTrue(device.isDeviceLock());

		// A reply carrying only DevName gives null.
		assertNull(UDPDevice.parseXmlToDevice("<msg msgid=\"x\" type=\"Notify\" seq=\"2\"><DevName>A</DevName></msg>"));
		// devicesMap is static and outlives the test, so removeSelf is called on the device before
		// the test ends.
		device.removeSelf();
	}
}
