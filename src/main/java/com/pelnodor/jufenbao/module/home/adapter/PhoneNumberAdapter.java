package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.utils.phone.ContactInfo;

import java.util.List;

/**
 * 搜索到的手机号
 */
public class PhoneNumberAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<ContactInfo> list;

	public PhoneNumberAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<ContactInfo> list) {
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
		((TextView) convertView.findViewById(R.id.text)).setText(list.get(position).getMobile());
		return convertView;
	}
}
