/*
 * Getter-only pair of an id and an industry name.
 */
package com.pelnodor.jufenbao.module.login.model;

/**
 * 行业
 */
public class HangyeModel {
	private String id;
	private String industry;

	public String getId() {
		return id;
	}

	public String getIndustry() {
		return industry;
	}
}
