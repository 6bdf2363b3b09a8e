package com.pelnodor.jufenbao.module.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.module.home.model.NeedTypeModel;

import java.util.List;

/**
 * 需求类型下拉列表
 */
public class SelectNeedTitleAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<NeedTypeModel> list;

	public SelectNeedTitleAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<NeedTypeModel> getList() {
		return list;
	}

	public void setList(List<NeedTypeModel> list) {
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
			convertView = inflater.inflate(R.layout.textview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(list.get(position).getTitle());
		return convertView;
	}
}
