/*
 * Checks that every whole Fahrenheit setpoint from 61 to 88 round-trips through getTempSet's
 * two-int pair and getFahrenheit, and pins the pairs at both ends.
 */
package com.ralsadex.aircondition.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FahrenheitTranserTest {

	@Test
	public void everyFahrenheitSetpointComesBack() {
		// A full round trip also proves that no two setpoints map to the same pair.
		for (int f = 61; f <= 88; f++) {
			int[] set = FahrenheitTranser.getTempSet(f);
			assertEquals(f, FahrenheitTranser.getFahrenheit(set[0], set[1]));
		}
		// the ends of the range: 16 °C and 31 °C, no half degree
		assertArrayEquals(new int[] { 15, 0 }, FahrenheitTranser.getTempSet(61));
		assertArrayEquals(new int[] { 0, 0 }, FahrenheitTranser.getTempSet(88));
	}
}
