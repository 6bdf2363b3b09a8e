/*
 * An activity that only calls the base onCreate and sets no layout or views of its own.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.os.Bundle;

import com.pelnodor.jufenbao.base.BaseActivity;

public class AssetsDetailActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
