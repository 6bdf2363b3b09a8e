/*
 * Shows each need type as a single text row holding its title, through the base adapter's one-line
 * builder.
 */
package com.pelnodor.jufenbao.module.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.base.ListBaseAdapter;
import com.pelnodor.jufenbao.module.home.model.NeedTypeModel;

/**
 * 需求类型下拉列表
 */
public class SelectNeedTitleAdapter extends ListBaseAdapter<NeedTypeModel> {

	public SelectNeedTitleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return textView(convertView, parent, list.get(position).getTitle());
	}
}
