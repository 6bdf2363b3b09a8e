/*
 * Holds a titled group: a title string and a list of GoldModel entries, with accessors and a
 * toString that prints both.
 */
package com.pelnodor.jufenbao.module.center.model;

import java.util.List;

public class CouponModel {

	private String title;
	private List<GoldModel> list;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<GoldModel> getList() {
		return list;
	}

	public void setList(List<GoldModel> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "CouponModel [title=" + title + ", list=" + list + "]";
	}

}
