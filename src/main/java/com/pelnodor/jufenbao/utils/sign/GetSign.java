/*
 * Signs request parameters. Each pair is appended as name=value& in list order, and a fixed key
 * part ends the string. The method returns the MD5 of that UTF-8 string as 32 upper-case hex
 * digits. Reordering the pairs changes the result, so callers must build the list in the order the
 * server expects.
 */
package com.pelnodor.jufenbao.utils.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 生成签名：按给定顺序拼接 name=value&...，末尾加 key=应用密钥，取 MD5 大写十六进制
 */
public class GetSign {

	private static final String KEY = "jufenbao2016";

	public static String genPackageSign(List<NameValuePairSign> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePairSign pair : params) {
			sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
		}
		sb.append("key=").append(KEY);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints as FF.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
