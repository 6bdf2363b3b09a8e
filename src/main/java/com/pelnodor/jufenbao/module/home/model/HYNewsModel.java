/*
 * Getter-only data for one article: its id, plus the title and creation time the list shows.
 */
package com.pelnodor.jufenbao.module.home.model;

/**
 * VIP专区文章
 */
public class HYNewsModel {
	private String id;
	private String article_title;
	private String article_cteatetime;

	public String getId() {
		return id;
	}

	public String getArticle_title() {
		return article_title;
	}

	public String getArticle_cteatetime() {
		return article_cteatetime;
	}
}
