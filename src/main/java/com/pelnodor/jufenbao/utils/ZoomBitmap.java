/*
 * Scales a bitmap to a target width and height through a filtered matrix copy.
 */
package com.pelnodor.jufenbao.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ZoomBitmap {

	/** 缩放到给定宽高 */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		// Targets below 1 become 1; a 200-wide bitmap with newWidth 100 scales by 0.5.
		matrix.postScale((float) (Math.max(1, newWidth) / bitmap.getWidth()),
				(float) (Math.max(1, newHeight) / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
