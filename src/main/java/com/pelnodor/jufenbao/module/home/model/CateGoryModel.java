/*
 * Data for one recommended app: an image address, a title, a description and a purchase address,
 * with getters only.
 */
package com.pelnodor.jufenbao.module.home.model;

/**
 * 推荐软件
 */
public class CateGoryModel {
	private String img_url;
	private String title;
	private String content;
	private String buy_url;

	public String getImg_url() {
		return img_url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getBuy_url() {
		return buy_url;
	}
}
