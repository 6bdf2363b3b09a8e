package com.pelnodor.jufenbao.views;

/**
 * Define a single method for loading Layout which is some animation.
 */
public interface ILoadingLayout {

	/**
	 * These are the states a loading layout moves through during pull-to-refresh. The current one
	 * is read with getState and changed with setState.
	 */
	enum State {

		/**
		 * Initial
		 */
		NONE,

		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh. Triggered by: user will pull to refresh.
		 */
		RESET,
		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh. Triggered by: user will pull to refresh.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is currently in the Pull-to-Refresh OVER_SCROLLING state
		 * and the user will not see the refreshing view presently. This state
		 * is exactly same as PULL_TO_REFRESH but with different UI. Triggered
		 * by: user will release to refresh.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * Actual Refreshing. Triggered by: programmer invoke refreshing.
		 */
		REFRESHING,

		/**
		 * Deprecated; new code should use the other states.
		 */
		@Deprecated
		LOADING,

		/**
		 * No more data, no animation and disabled for user scroll
		 */
		NO_MORE_DATA,
	}

	/**
	 * call the onPull event
	 * @param pullScale the percent that pull(0.0 - 1.0)
	 */
	void onPull(float pullScale);


	int getContentSize();


	State getState();

	/**
	 * set the loadingLayout state
	 */
	void setState(State state);
}
