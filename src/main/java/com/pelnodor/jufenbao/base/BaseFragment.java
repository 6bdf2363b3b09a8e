/*
 * Support-library Fragment that logs each lifecycle callback name through Loger.i, after calling
 * the superclass. Subclasses get this tracing by extending it. They must supply their own view,
 * since onCreateView only defers to the default.
 */
package com.pelnodor.jufenbao.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.utils.Loger;

public class BaseFragment extends Fragment 
{
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Loger.i("onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Loger.i("onCreate");
	}
	/**
	 * The support Fragment default returns null, so a subclass that shows a UI must override this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Loger.i("onActivityCreated");
	}
	@Override
	public void onStart() {
		super.onStart();
		Loger.i("onStart");
	}
	@Override
	public void onResume() {
		super.onResume();
		Loger.i("onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		Loger.i("onPause");
	}
	@Override
	public void onStop() {
		super.onStop();
		Loger.i("onStop");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Loger.i("onDestroyView");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Loger.i("onDestroy");
	}
	@Override
	public void onDetach() {
		// Logs last, after super, so the log line appears once detachment has completed.
		super.onDetach();
		Loger.i("onDetach");
	}
	
}
