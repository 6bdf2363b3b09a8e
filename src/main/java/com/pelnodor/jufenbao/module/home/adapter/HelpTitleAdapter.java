/*
 * Lists help-centre titles: each row's colour follows its model's check flag, and a tap reports
 * the row's position through the callback. The adapter never changes the flags itself, so
 * highlighting changes only when the models change and the list is redrawn.
 */
package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.ListBaseAdapter;
import com.pelnodor.jufenbao.module.home.model.HelpTitleModel;

/**
 * 帮助中心标题，选中的标题高亮，点击回传位置
 */
public class HelpTitleAdapter extends ListBaseAdapter<HelpTitleModel> {

	private BackCall call;

	public HelpTitleAdapter(Context context) {
		super(context);
	}

	public void setCall(BackCall call) {
		this.call = call;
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
		// A new listener is set on every bind, so a recycled view reports its current position
		// rather than the position it was first built for.
		convertView.findViewById(R.id.rl_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCall must run before any tap, since call is used here without a null check.
				call.deal(R.id.rl_pay, position);
			}
		});
		return convertView;
	}
}
