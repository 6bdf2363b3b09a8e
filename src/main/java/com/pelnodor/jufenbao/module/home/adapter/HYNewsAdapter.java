/*
 * Shows each VIP-area article as an article row by passing the model's title and creation time to
 * the base adapter's shared builder.
 */
package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.base.ListBaseAdapter;
import com.pelnodor.jufenbao.module.home.model.HYNewsModel;

/**
 * VIP专区文章列表
 */
public class HYNewsAdapter extends ListBaseAdapter<HYNewsModel> {

	public HYNewsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return articleView(convertView, parent, list.get(position).getArticle_title(), list.get(position).getArticle_cteatetime());
	}
}
