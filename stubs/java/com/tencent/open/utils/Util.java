/* Stand-in for the Tencent SDK's Util. */
package com.tencent.open.utils;

public class Util {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
