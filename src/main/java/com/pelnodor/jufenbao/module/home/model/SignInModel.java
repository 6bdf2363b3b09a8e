/*
 * Plain data holder for five string fields (get_integral, cumulative_sign, sign_count,
 * head_portrait and hd_money), each with a getter and a setter. No value is checked or converted.
 */
package com.pelnodor.jufenbao.module.home.model;

public class SignInModel {
	private String get_integral;
	private String cumulative_sign;
	private String sign_count;
	private String head_portrait;
	private String hd_money;
	public String getGet_integral() {
		return get_integral;
	}
	public void setGet_integral(String get_integral) {
		this.get_integral = get_integral;
	}
	public String getCumulative_sign() {
		return cumulative_sign;
	}
	public void setCumulative_sign(String cumulative_sign) {
		this.cumulative_sign = cumulative_sign;
	}
	public String getSign_count() {
		return sign_count;
	}
	public void setSign_count(String sign_count) {
		this.sign_count = sign_count;
	}
	public String getHead_portrait() {
		return head_portrait;
	}
	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}
	public String getHd_money() {
		return hd_money;
	}
	public void setHd_money(String hd_money) {
		this.hd_money = hd_money;
	}
	/**
	 * Lists all five fields by name for logging; a null field prints as "null".
	 */
	@Override
	public String toString() {
		return "SignInModel [get_integral=" + get_integral
				+ ", cumulative_sign=" + cumulative_sign + ", sign_count="
				+ sign_count + ", head_portrait=" + head_portrait
				+ ", hd_money=" + hd_money + "]";
	}
	
	

}
