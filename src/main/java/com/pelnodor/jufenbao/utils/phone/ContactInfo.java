/*
 * Read-only pair of one contact's display name and mobile number, as ContactService writes them to
 * the address book.
 */
package com.pelnodor.jufenbao.utils.phone;

/**
 * 联系人：姓名与手机号
 */
public class ContactInfo {
	private String name;
	private String mobile;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}
}
