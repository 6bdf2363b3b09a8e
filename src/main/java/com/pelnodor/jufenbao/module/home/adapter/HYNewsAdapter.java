package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.module.home.model.HYNewsModel;

import java.util.List;

/**
 * VIP专区文章列表
 */
public class HYNewsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<HYNewsModel> list;

	public HYNewsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<HYNewsModel> getList() {
		return list;
	}

	public void setList(List<HYNewsModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_article, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_article_title)).setText(list.get(position).getArticle_title());
		((TextView) convertView.findViewById(R.id.tv_article_time)).setText(list.get(position).getArticle_cteatetime());
		return convertView;
	}
}
