/*
 * Header or footer for pull-to-refresh, made of two centred text lines. The upper line is a hint
 * that follows the State, and the lower line shows the last update time. The header flag only
 * chooses between pull-down and pull-up wording.
 */
package com.pelnodor.jufenbao.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部和上拉加载的底部：显示状态和上次更新时间
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final boolean header;
	private final TextView hint;
	private final TextView label;
	private State state = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		hint = new TextView(context);
		label = new TextView(context);
		addView(hint);
		addView(label);
		// Sets the first hint; RESET falls to the default pull prompt.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence text) {
		label.setText("上次更新：" + text);
	}

	@Override
	public void onPull(float pullScale) {
		// pullScale is pull distance over content size, so 1 or more means the pull has reached
		// full height; at 0.5 the hint still says to pull.
		setState(pullScale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	@Override
	public int getContentSize() {
		// 60 dp in pixels, for example 180 at density 3; this is both the release threshold and
		// the height held while refreshing.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		this.state = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			hint.setText(header ? "松开立即刷新" : "松开加载更多");
			break;
		case REFRESHING:
		case LOADING:
			hint.setText("正在加载...");
			break;
		case NO_MORE_DATA:
			hint.setText("没有更多数据了");
			break;
		// Any other state, such as RESET or PULL_TO_REFRESH, shows the pull prompt.
		default:
			hint.setText(header ? "下拉可以刷新" : "上拉加载更多");
			break;
		}
	}
}
