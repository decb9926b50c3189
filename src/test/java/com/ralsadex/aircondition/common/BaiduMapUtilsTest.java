/*
 * Checks that GetShortDistance, called with longitude then latitude for each point, returns
 * metres, and returns zero for the same point.
 */
package com.ralsadex.aircondition.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaiduMapUtilsTest {
	@Test
	public void distanceIsInMetres() {
		// 0.01° of latitude is about 1112 m anywhere
		assertEquals(1112, BaiduMapUtils.GetShortDistance(116.40, 39.90, 116.40, 39.91), 2);
		assertEquals(0, BaiduMapUtils.GetShortDistance(116.40, 39.90, 116.40, 39.90), 0.001);
	}
}
