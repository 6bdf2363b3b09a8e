/*
 * Places a scrollable child between a header and a footer LoadingLayout, both kept at zero height
 * until pulled. onInterceptTouchEvent takes over a gesture when the child reports it is at the top
 * while dragging down, or at the bottom while dragging up. onTouchEvent then grows that layout by
 * half the finger travel and lets it choose its state. On release, a layout in RELEASE_TO_REFRESH
 * enters REFRESHING at full height and the listener is called; otherwise it collapses. Callers end
 * a refresh with onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.pelnodor.jufenbao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载：在顶部下拉或在底部上拉超过头部（底部）高度后松开，通知监听者
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final T refreshableView;
	private OnRefreshListener<T> listener;
	/**
	 * Pull-down refresh is on by default; pull-up loading and loading on scroll to the end stay
	 * off until enabled.
	 */
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	/**
	 * Y of the latest down event; both touch methods measure travel from it.
	 */
	private float downY;
	/**
	 * The layout dragged in the current gesture, or null. It is cleared on down and after release.
	 */
	private LoadingLayout pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context, true);
		footer = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Zero height with weight 1 gives the child all the space that the header and footer
		// leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Called from the constructor, before subclass field initialisers have run, so implementations
	 * can't rely on their own fields.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setLastUpdatedLabel(label);
		footer.setLastUpdatedLabel(label);
	}

	public void onPullDownRefreshComplete() {
		reset(header);
	}

	public void onPullUpRefreshComplete() {
		reset(footer);
	}

	/** 滚动到底部时自动加载下一页 */
	protected void onScrolledToEnd() {
		// Skips while already refreshing, so repeated scroll callbacks at the bottom start one
		// load, not one per callback.
		if (scrollLoadEnabled && isReadyForPullUp() && footer.getState() != ILoadingLayout.State.REFRESHING) {
			startRefreshing(footer);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Down is never intercepted, so taps still reach the child; it only records the starting
		// point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = null;
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - downY;
			// A later move can switch to the other layout, but a set value is not cleared until
			// the next down or a release.
			if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
				pulling = header;
			} else if (dy < 0 && pullLoadEnabled && isReadyForPullUp()) {
				pulling = footer;
			}
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the layout is refreshing, drags go to default handling, so the layout stays at
		// full height.
		if (pulling == null || pulling.getState() == ILoadingLayout.State.REFRESHING) {
			return super.onTouchEvent(event);
		}
		// Halving adds resistance. 240 px of travel gives a 120 px layout; with a 180 px content
		// size, onPull gets about 0.67, which is still PULL_TO_REFRESH.
		float distance = Math.abs(event.getY() - downY) / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeight(pulling, (int) distance);
			pulling.onPull(distance / pulling.getContentSize());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like release, so an interrupted pull past the threshold still
			// refreshes.
			if (pulling.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing(pulling);
			} else {
				reset(pulling);
			}
			pulling = null;
			return true;
		default:
			return true;
		}
	}

	private void startRefreshing(LoadingLayout layout) {
		layout.setState(ILoadingLayout.State.REFRESHING);
		// Holds the layout open at its content height until the matching complete method resets
		// it.
		setHeight(layout, layout.getContentSize());
		if (listener != null) {
			if (layout == header) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	private void reset(LoadingLayout layout) {
		layout.setState(ILoadingLayout.State.RESET);
		setHeight(layout, 0);
	}

	/**
	 * Assumes the view was added with LinearLayout params, as the constructor does for header and
	 * footer.
	 */
	private void setHeight(View view, int height) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}
