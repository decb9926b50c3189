/*
 * Checks MyDate with three kept days. A date stamp from today or three days back counts as recent,
 * four days back counts as old, and text that is not a date does not count as old.
 */
package com.norvidor.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class MyDateTest {

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	@Test
	public void logFilesOlderThanTheKeptDaysAreOld() {
		MyDate.SAVE_FILE_DAYS = 3;
		// Ten characters is the length of a yyyy-MM-dd stamp, the same format daysAgo builds.
		assertEquals(10, MyDate.getFileName().length());
		assertFalse(MyDate.beforeThreeDays(daysAgo(0)));
		assertFalse(MyDate.beforeThreeDays(daysAgo(3)));
		assertTrue(MyDate.beforeThreeDays(daysAgo(4)));
		assertFalse(MyDate.beforeThreeDays("TclAirLog-"));
	}
}
