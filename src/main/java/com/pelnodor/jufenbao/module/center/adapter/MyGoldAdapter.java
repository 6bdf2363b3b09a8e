/*
 * Builds the gold-coin ledger: each CouponModel becomes one group titled by the model, with one
 * row per GoldModel entry.
 */
package com.pelnodor.jufenbao.module.center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.base.ListBaseAdapter;
import com.pelnodor.jufenbao.module.center.model.CouponModel;
import com.pelnodor.jufenbao.module.center.model.GoldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币明细：按月分组，每组列出收支
 */
public class MyGoldAdapter extends ListBaseAdapter<CouponModel> {

	public MyGoldAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponModel model = list.get(position);
		List<String[]> rows = new ArrayList<String[]>();
		// A null entry list gives a titled group with no rows.
		if (model.getList() != null) {
			for (GoldModel gold : model.getList()) {
				// The count gets a coin-unit suffix, so num "5" shows as "5枚".
				rows.add(new String[] { gold.getTitle(), gold.getTime(), gold.getNum() + "枚" });
			}
		}
		return groupView(convertView, model.getTitle(), rows);
	}
}
