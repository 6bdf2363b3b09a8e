/*
 * An id and a title; the title fills a row of the need-type dropdown.
 */
package com.pelnodor.jufenbao.module.home.model;

/**
 * 需求类型
 */
public class NeedTypeModel {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
