package com.ralsadex.aircondition.common;

/**
 * Fahrenheit on the AC's setpoint encoding: temp is 31 - °C, and fahrenheit = 1 adds half a
 * degree Celsius. getFahrenheit(getTempSet(f)) gives f back for 61..88 °F.
 */
public class FahrenheitTranser {

	public static int getFahrenheit(int temp, int fahrenheit) {
		double celsius = 31 - temp + (fahrenheit == 1 ? 0.5 : 0);
		return (int) Math.round(celsius * 9 / 5 + 32);
	}

	/**
	 * @return {temp, fahrenheit} for the °F value, rounded to the nearest half degree Celsius
	 */
	public static int[] getTempSet(int fahrenheit) {
		long halves = Math.round((fahrenheit - 32) * 10 / 9.0);
		return new int[] { (int) (31 - halves / 2), (int) (halves % 2) };
	}
}
