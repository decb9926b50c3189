/*
 * Builds a 20-byte frame of packed decimal fields and checks the voltage, current, power and total
 * use that ElectricInfo reads from it. It also checks that byte 5 sets the static
 * AirConstant.Electric_Check_NOTLESS_VERSION4 flag.
 */
package com.ralsadex.aircondition.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElectricInfoTest {

	@Test
	public void decodesBcdFrameAndVersionFlag() {
		byte[] b = new byte[20];
		b[5] = 4;
		// Each byte holds two decimal digits, lowest pair first: 0x25 gives .25, 0x12 gives 12 and
		// 0x03 gives 300, for 312.25.
		b[8] = 0x25; b[9] = 0x12; b[10] = 0x03;   // 0.25 + 12 + 300
		b[12] = 0x20; b[13] = 0x02;               // 220 V
		b[14] = 0x50; b[15] = 0x01;               // 1.5 A
		b[16] = 0x00; b[17] = 0x50; b[18] = 0x30; b[19] = 0x01; // 0.5 + 130
		ElectricInfo info = new ElectricInfo(b);
		assertEquals(220, info.getElectric_voltage());
		assertEquals(1.5f, info.getElectric_current(), 0.001f);
		assertEquals(130.5f, info.getElectric_power(), 0.001f);
		assertEquals(312.25f, info.getElectric_usetotal(), 0.001f);
		// The flag is a static global, so building an ElectricInfo changes state that is read
		// elsewhere.
		assertTrue(AirConstant.Electric_Check_NOTLESS_VERSION4);

		// A version byte below 4 clears the flag; this second object is built only for that
		// effect.
		b[5] = 3;
		new ElectricInfo(b);
		assertFalse(AirConstant.Electric_Check_NOTLESS_VERSION4);
	}
}
