package com.norvidor.log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the log files: names start with getFileName()'s yyyy-MM-dd, and a file is old once
 * its date lies more than SAVE_FILE_DAYS days back.
 */
public class MyDate {
	public static int SAVE_FILE_DAYS = 3;

	public static String getFileName() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getDateEN() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * True when the yyyy-MM-dd date lies more than SAVE_FILE_DAYS days before today; false for
	 * text that is not such a date.
	 */
	public static boolean beforeThreeDays(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.DAY_OF_MONTH, -SAVE_FILE_DAYS);
		try {
			format.parse(date);
		} catch (ParseException e) {
			return false;
		}
		// The fixed-width format sorts as text in date order.
		return date.compareTo(format.format(limit.getTime())) < 0;
	}
}
