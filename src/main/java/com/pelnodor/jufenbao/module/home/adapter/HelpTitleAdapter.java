package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.module.home.model.HelpTitleModel;

import java.util.List;

/**
 * 帮助中心标题，选中的标题高亮，点击回传位置
 */
public class HelpTitleAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private List<HelpTitleModel> list;
	private BackCall call;

	public HelpTitleAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setCall(BackCall call) {
		this.call = call;
	}

	public void setList(List<HelpTitleModel> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_help_title, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_help_title);
		title.setText(list.get(position).getTitle());
		title.setTextColor(context.getResources().getColor(
				list.get(position).isCheck() ? R.color.tv_yellow5 : R.color.tv_gray));
		convertView.findViewById(R.id.rl_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.deal(R.id.rl_pay, position);
			}
		});
		return convertView;
	}
}
