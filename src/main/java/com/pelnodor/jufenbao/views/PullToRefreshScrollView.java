/*
 * Puts a ScrollView into PullToRefreshBase. Pulling down is allowed at scroll position 0, and
 * pulling up once the end of the content is in view. Every scroll change also lets the base decide
 * whether to load more automatically.
 */
package com.pelnodor.jufenbao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// The base loads only when scroll loading is on, the end is reached and the footer
				// isn't already refreshing.
				onScrolledToEnd();
			}
		};
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// With no child, the view counts as at the bottom. Otherwise scrollY 600 plus height 400
		// against a 1000 px child means the end is showing.
		return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
	}
}
