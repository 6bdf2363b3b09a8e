/*
 * Getter-only holder whose three strings the gold list adapter shows as one row.
 */
package com.pelnodor.jufenbao.module.center.model;

/**
 * 金币明细：事项、时间、数量
 */
public class GoldModel {
	private String title;
	private String time;
	private String num;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getNum() {
		return num;
	}
}
