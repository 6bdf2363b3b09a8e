/*
 * Holds a titled group: a title string and a list of AssetDetial entries, with accessors and a
 * toString that prints both.
 */
package com.pelnodor.jufenbao.module.center.model;

import java.util.List;

public class AssetModel {

	private String title;
	private List<AssetDetial> list;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<AssetDetial> getList() {
		return list;
	}

	public void setList(List<AssetDetial> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "AssetModel [title=" + title + ", list=" + list + "]";
	}

}
