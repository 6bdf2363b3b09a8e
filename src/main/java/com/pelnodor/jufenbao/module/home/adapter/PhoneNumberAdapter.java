/*
 * Shows each found contact as a single text row holding only its mobile number, through the base
 * adapter's one-line builder.
 */
package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.base.ListBaseAdapter;
import com.pelnodor.jufenbao.utils.phone.ContactInfo;

/**
 * 搜索到的手机号
 */
public class PhoneNumberAdapter extends ListBaseAdapter<ContactInfo> {

	public PhoneNumberAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return textView(convertView, parent, list.get(position).getMobile());
	}
}
