/*
 * One static helper whose DEFAULT flags also end the output with a newline.
 */
package com.pelnodor.jufenbao.utils;

import android.util.Base64;

public class Base64Coder {

	/** Base64，每76个字符换行 */
	public static String encodeLines(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
