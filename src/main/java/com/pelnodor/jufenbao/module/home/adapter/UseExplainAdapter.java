/*
 * Shows usage-guide articles as article rows by passing each model's title and add time to the
 * base adapter's shared builder.
 */
package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.base.ListBaseAdapter;
import com.pelnodor.jufenbao.module.home.model.UseExplainModel;

/**
 * 使用说明文章列表
 */
public class UseExplainAdapter extends ListBaseAdapter<UseExplainModel> {

	public UseExplainAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return articleView(convertView, parent, list.get(position).getTitle(), list.get(position).getAddtime());
	}
}
