/*
 * Help title data; check has the only setter, so it is the only state a caller can change.
 */
package com.pelnodor.jufenbao.module.home.model;

/**
 * 帮助中心标题，check为当前选中
 */
public class HelpTitleModel {
	private String id;
	private String title;
	private boolean check;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
