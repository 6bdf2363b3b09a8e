/*
 * Keeps the logged-in user id in a static field that onCreate loads from default shared
 * preferences and setUser_id writes back, and sets up the image loader with default settings.
 */
package com.pelnodor.jufenbao.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnodor.jufenbao.utils.PreferenceUtils;

/**
 * 应用：保存登录的user_id（同时存入偏好设置），初始化图片加载
 */
public class ExitApplication extends Application {

	private static String user_id = "";
	private static ExitApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		user_id = PreferenceUtils.getPrefString(this, "user_id", "");
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static String getUser_id() {
		return user_id;
	}

	public static void setUser_id(String id) {
		user_id = id;
		// Persists through the instance stored in onCreate, so it needs onCreate to have run
		// first.
		PreferenceUtils.setPrefString(app, "user_id", id);
	}
}
