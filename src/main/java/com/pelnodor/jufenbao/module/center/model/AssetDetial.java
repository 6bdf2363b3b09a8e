/*
 * Getter-only holder whose three strings the rebate list adapter shows as one row.
 */
package com.pelnodor.jufenbao.module.center.model;

/**
 * 返利明细：事项、时间、金额
 */
public class AssetDetial {
	private String title;
	private String time;
	private String money;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}
}
