/*
 * Getter-only data for one guide article; the list shows its title and addtime.
 */
package com.pelnodor.jufenbao.module.home.model;

/**
 * 使用说明文章
 */
public class UseExplainModel {
	private String id;
	private String title;
	private String addtime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddtime() {
		return addtime;
	}
}
