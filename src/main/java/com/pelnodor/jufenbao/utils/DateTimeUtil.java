/*
 * Gives the current epoch milliseconds, and formats such a value to minute precision in the
 * device's default time zone.
 */
package com.pelnodor.jufenbao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	public static long getCurrTimestamp() {
		return System.currentTimeMillis();
	}

	public static String getFormatDateTime(long timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timestamp));
	}
}
