package com.pelnodor.jufenbao.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnodor.jufenbao.utils.PreferenceUtils;

/**
 * 应用：保存登录的user_id，初始化图片加载
 */
public class ExitApplication extends Application {

	private static String user_id = "";

	@Override
	public void onCreate() {
		super.onCreate();
		user_id = PreferenceUtils.getPrefString(this, "user_id", "");
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static String getUser_id() {
		return user_id;
	}

	public static void setUser_id(String id) {
		user_id = id;
	}
}
