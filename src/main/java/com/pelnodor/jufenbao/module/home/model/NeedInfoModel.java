/*
 * Getter-only data for one post: the poster's portrait, name and time, the post's title, body and
 * mobile number, and a viewed value. Its images are three separate address fields rather than a
 * list, so code reads img_url1 to img_url3 one by one, and any of them may be null.
 */
package com.pelnodor.jufenbao.module.home.model;

/**
 * 微商需求帖子
 */
public class NeedInfoModel {
	private String id;
	private String head_portrait;
	private String username;
	private String add_time;
	private String title;
	private String content;
	private String mobile;
	private String viewed;
	private String img_url1;
	private String img_url2;
	private String img_url3;

	public String getId() {
		return id;
	}

	public String getHead_portrait() {
		return head_portrait;
	}

	public String getUsername() {
		return username;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getMobile() {
		return mobile;
	}

	public String getViewed() {
		return viewed;
	}

	public String getImg_url1() {
		return img_url1;
	}

	public String getImg_url2() {
		return img_url2;
	}

	public String getImg_url3() {
		return img_url3;
	}
}
