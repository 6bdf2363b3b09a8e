/*
 * Carries one scrolling banner's image address; it has only a getter.
 */
package com.pelnodor.jufenbao.base;

/**
 * 滚动图
 */
public class Img {
	private String img_url;

	public String getImg_url() {
		return img_url;
	}
}
