/*
 * Turns a content Uri into a file path by querying the media DATA column; a Uri of any other
 * scheme returns its own path part.
 */
package com.pelnodor.jufenbao.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由Uri取得文件绝对路径
 */
public class GetAbserlutePath {

	public static String getPath(Context context, Uri uri) {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			// A null cursor and an empty result both give an empty string, not null.
			return "";
		}
		return uri.getPath();
	}
}
