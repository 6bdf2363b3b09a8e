/*
 * Shows rebate records as groups: each AssetModel becomes one group titled by the model, with one
 * row per AssetDetial entry.
 */
package com.pelnodor.jufenbao.module.center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.base.ListBaseAdapter;
import com.pelnodor.jufenbao.module.center.model.AssetDetial;
import com.pelnodor.jufenbao.module.center.model.AssetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 返利列表：按月分组，每组列出明细
 */
public class MyAssetsAdapter extends ListBaseAdapter<AssetModel> {

	public MyAssetsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssetModel model = list.get(position);
		List<String[]> rows = new ArrayList<String[]>();
		// A null detail list gives a group with a title and no rows.
		if (model.getList() != null) {
			for (AssetDetial detial : model.getList()) {
				// The amount gets a yuan sign prefix, so money "12.50" shows as "¥12.50".
				rows.add(new String[] { detial.getTitle(), detial.getTime(), "¥" + detial.getMoney() });
			}
		}
		return groupView(convertView, model.getTitle(), rows);
	}
}
