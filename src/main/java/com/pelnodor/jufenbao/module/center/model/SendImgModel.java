/*
 * Holds an image either as an in-memory Bitmap or as an address; each constructor sets one field
 * and leaves the other null.
 */
package com.pelnodor.jufenbao.module.center.model;

import android.graphics.Bitmap;

/**
 * 图片：本地的Bitmap或网络地址
 */
public class SendImgModel {
	private Bitmap bitmap;
	private String img_url;

	public SendImgModel(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public SendImgModel(String img_url) {
		this.img_url = img_url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getImg_url() {
		return img_url;
	}
}
