/*
 * Checks mobile and email formats, both false on null, and formats prices.
 */
package com.pelnodor.jufenbao.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * A leading 1, then a digit from 3 to 9, then nine digits: eleven digits in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 11位大陆手机号 */
	public static boolean isMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 保留两位小数 */
	public static String format(double price) {
		// Locale.US fixes the decimal point; 3.456 gives "3.46".
		return String.format(Locale.US, "%.2f", price);
	}
}
