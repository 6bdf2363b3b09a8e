package com.pelnodor.jufenbao.module.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.module.center.model.CouponModel;
import com.pelnodor.jufenbao.module.center.model.GoldModel;

import java.util.List;

/**
 * 金币明细：按月分组，每组列出收支
 */
public class MyGoldAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<CouponModel> list;

	public MyGoldAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<CouponModel> getList() {
		return list;
	}

	public void setList(List<CouponModel> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponModel model = list.get(position);
		holder.tv_group_title.setText(model.getTitle());
		holder.ll_group_rows.removeAllViews();
		if (model.getList() != null) {
			for (GoldModel gold : model.getList()) {
				View row = inflater.inflate(R.layout.item_group_row, holder.ll_group_rows, false);
				((TextView) row.findViewById(R.id.tv_row_title)).setText(gold.getTitle());
				((TextView) row.findViewById(R.id.tv_row_time)).setText(gold.getTime());
				((TextView) row.findViewById(R.id.tv_row_amount)).setText(gold.getNum() + "枚");
				holder.ll_group_rows.addView(row);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.tv_group_title)
		private TextView tv_group_title;
		@ViewInject(R.id.ll_group_rows)
		private LinearLayout ll_group_rows;
	}
}
