/*
 * Banner that flips every 3000 ms. setImageResources replaces all pages with one cropped ImageView
 * per Img. It leaves loading each picture to the listener and passes taps back with the page's
 * position.
 */
package com.pelnodor.jufenbao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pelnodor.jufenbao.base.Img;

import java.util.List;

/**
 * 首页轮播图：每张图一页，自动翻页
 */
public class ImageCycleView extends ViewFlipper {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
	}

	public void setImageResources(List<Img> list, final ImageCycleViewListener listener, String tag) {
		// Stopping and clearing first lets repeated calls replace the pages rather than add to
		// them.
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// Copied to a final local so each click handler reports its own index.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(tag);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			addView(imageView);
			// The view is added before the listener loads into it, so the loader gets a view that
			// is already attached.
			listener.displayImage(list.get(i).getImg_url(), imageView);
		}
		// A single image or an empty list never flips; with two or more images the pages rotate.
		if (list.size() > 1) {
			startFlipping();
		}
	}
}
