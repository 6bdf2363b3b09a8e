/*
 * Shows every adapter item side by side in one LinearLayout inside a horizontal scroll. It
 * rebuilds all the children whenever the adapter reports a change, and no views are reused.
 */
package com.pelnodor.jufenbao.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向列表，随notifyDataSetChanged刷新
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout container;
	private BaseAdapter adapter;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		addView(container);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fill();
			}
		});
		// Fills at once, so data already in the adapter shows without waiting for a change notice.
		fill();
	}

	private void fill() {
		// Clearing first makes a refresh replace the items rather than add duplicates. Passing a
		// null convertView makes the adapter build each view anew.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
