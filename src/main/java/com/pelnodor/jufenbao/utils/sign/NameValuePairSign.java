/*
 * Immutable name and value that GetSign joins as name=value, in the order the caller puts them in
 * the list.
 */
package com.pelnodor.jufenbao.utils.sign;

/**
 * 参与签名的键值对
 */
public class NameValuePairSign {
	private final String name;
	private final String value;

	public NameValuePairSign(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
