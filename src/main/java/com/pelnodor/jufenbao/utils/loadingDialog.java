/*
 * Builds the app's loading dialog from the dialog_loading layout, and the private constructor
 * makes createDialog the only way to get one.
 */
package com.pelnodor.jufenbao.utils;

import android.app.Dialog;
import android.content.Context;

import com.pelnodor.jufenbao.R;

/**
 * 加载中对话框
 */
public class loadingDialog extends Dialog {

	private loadingDialog(Context context) {
		super(context);
	}

	public static loadingDialog createDialog(Context context) {
		loadingDialog dialog = new loadingDialog(context);
		dialog.setContentView(R.layout.dialog_loading);
		// The back key can't cancel it, so whoever shows it must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
