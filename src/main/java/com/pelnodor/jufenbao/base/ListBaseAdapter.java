/*
 * Base for list adapters: a subclass gets its data through setList and implements getView, usually
 * by calling one of three row builders. Each builder reuses the recycled view or inflates a new
 * one, then fills its texts. groupView builds a titled block with one child row per string triple,
 * articleView a title and a time, and textView a single line.
 */
package com.pelnodor.jufenbao.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;

import java.util.List;

/**
 * 列表适配器的公共部分：数据列表、行数，以及分组明细、文章和文字的行
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final LayoutInflater inflater;
	protected List<T> list;

	public ListBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		// Only swaps the reference; the list view refreshes when notifyDataSetChanged is called.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the adapter can be attached before data
		// arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 一个分组：标题和每行的（事项、时间、数额） */
	protected View groupView(View convertView, String title, List<String[]> rows) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_title)).setText(title);
		LinearLayout group = (LinearLayout) convertView.findViewById(R.id.ll_group_rows);
		// A recycled view still holds the previous group's rows; without clearing, the rows would
		// pile up.
		group.removeAllViews();
		for (String[] row : rows) {
			// Each array needs at least three strings: item, time and amount, in that order.
			View item = inflater.inflate(R.layout.item_group_row, group, false);
			((TextView) item.findViewById(R.id.tv_row_title)).setText(row[0]);
			((TextView) item.findViewById(R.id.tv_row_time)).setText(row[1]);
			((TextView) item.findViewById(R.id.tv_row_amount)).setText(row[2]);
			group.addView(item);
		}
		return convertView;
	}

	/** 一篇文章：标题和时间 */
	protected View articleView(View convertView, ViewGroup parent, String title, String time) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_article, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_article_title)).setText(title);
		((TextView) convertView.findViewById(R.id.tv_article_time)).setText(time);
		return convertView;
	}

	/** 一行文字 */
	protected View textView(View convertView, ViewGroup parent, String text) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.textview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(text);
		return convertView;
	}
}
