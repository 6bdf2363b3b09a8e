/*
 * Getter-only profile data, plus a static slot that holds one shared instance. setUser replaces
 * that instance and getUser reads it from anywhere in the process. getUser returns null until
 * setUser has run, and the static field does not survive the process.
 */
package com.pelnodor.jufenbao.module.center.model;

/**
 * 用户资料；type "0" 普通会员，"1" VIP，"2" 钻石VIP；place 剩余加粉名额
 */
public class UserInfoModel {

	private static UserInfoModel user;

	private String head_portrait;
	private String username;
	private String mobile;
	private String city;
	private String sex;
	private String age;
	private String industry;
	private String type;
	private String place;

	public static UserInfoModel getUser() {
		return user;
	}

	public static void setUser(UserInfoModel info) {
		user = info;
	}

	public String getHead_portrait() {
		return head_portrait;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCity() {
		return city;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getIndustry() {
		return industry;
	}

	public String getType() {
		return type;
	}

	public String getPlace() {
		return place;
	}
}
