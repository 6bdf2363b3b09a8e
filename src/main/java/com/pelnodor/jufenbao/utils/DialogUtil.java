/*
 * Builds each dialog as a title-less Dialog with a given layout, then wires its buttons. report
 * gives each listed id a listener that may dismiss the dialog and passes the clicked id to the
 * callback. The gold and VIP dialogs set their own listeners instead, so they can pass extra
 * values. Every method returns the dialog without showing it, so callers must call show().
 */
package com.pelnodor.jufenbao.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.module.home.model.SignInModel;
import com.pelnodor.jufenbao.module.home.model.VipModel;

/**
 * 各类弹框，按钮的id经BackCall回传
 */
public class DialogUtil {

	private static Dialog create(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * dismiss decides whether a tap closes the dialog before the callback runs; with a null call
	 * the button only closes the dialog.
	 */
	private static void report(final Dialog dialog, final boolean dismiss, final BackCall call, int... ids) {
		for (int id : ids) {
			dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dismiss) {
						dialog.dismiss();
					}
					if (call != null) {
						call.deal(v.getId());
					}
				}
			});
		}
	}

	private static Dialog info(Context context, String title, String msg, String confirm, String cancel) {
		Dialog dialog = create(context, R.layout.dialog_info);
		((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_dialog_msg)).setText(msg);
		((TextView) dialog.findViewById(R.id.confirm)).setText(confirm);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.cancel);
		// A null cancel text hides the button with GONE, so it takes no space either.
		if (cancel == null) {
			tvCancel.setVisibility(View.GONE);
		} else {
			tvCancel.setText(cancel);
		}
		return dialog;
	}

	/** 提示框，确定后关闭 */
	public static Dialog showInfoDialog(Context context, String title, String msg) {
		return showInfoDialog2(context, title, msg, null);
	}

	/** 确定、取消两个按钮 */
	public static Dialog showInfoDialog1(Context context, String title, String msg, String confirm, String cancel,
			BackCall call) {
		Dialog dialog = info(context, title, msg, confirm, cancel);
		// dismiss is false, so the dialog stays open after either button unless the callback
		// closes it.
		report(dialog, false, call, R.id.confirm, R.id.cancel);
		return dialog;
	}

	/** 只有确定按钮 */
	public static Dialog showInfoDialog2(Context context, String title, String msg, BackCall call) {
		Dialog dialog = info(context, title, msg, "确定", null);
		report(dialog, true, call, R.id.confirm);
		return dialog;
	}

	/** 拍照或相册 */
	public static Dialog ShowPhotoDialog(Context context, BackCall call) {
		Dialog dialog = create(context, R.layout.dialog_photo);
		report(dialog, true, call, R.id.tv_camera, R.id.tv_photos);
		// The cancel button gets a null callback, so it only closes the dialog.
		report(dialog, true, null, R.id.tv_photo_cancel);
		return dialog;
	}

	/** 金币兑换，obj[0]为输入的数量 */
	public static Dialog ShowGoldExchangeDialog(Context context, int gold, final BackCall call) {
		Dialog dialog = create(context, R.layout.dialog_gold_exchange);
		((TextView) dialog.findViewById(R.id.tv_gold_have)).setText("您现有" + gold + "枚金币");
		final EditText num = (EditText) dialog.findViewById(R.id.et_gold_num);
		// The typed text, which may be empty, goes to the callback unchanged, and the dialog stays
		// open.
		dialog.findViewById(R.id.tv_exchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.deal(R.id.tv_exchange, num.getText().toString());
			}
		});
		return dialog;
	}

	/** 购买VIP，obj[0]为等级（"1" VIP，"2" 钻石VIP），obj[1]为价格 */
	public static Dialog ShowBuyVipDialog(Context context, final VipModel vip, String userType, final BackCall call) {
		Dialog dialog = create(context, R.layout.dialog_buy_vip);
		final RadioButton rbVip = (RadioButton) dialog.findViewById(R.id.rb_vip);
		RadioButton rbZs = (RadioButton) dialog.findViewById(R.id.rb_zs_vip);
		rbVip.setText("VIP ¥" + vip.getPt_vip());
		rbZs.setText("钻石VIP ¥" + vip.getZs_vip());
		// For user type "1" the diamond option is preselected; any other type, including null,
		// gets plain VIP.
		if ("1".equals(userType)) {
			rbZs.setChecked(true);
		} else {
			rbVip.setChecked(true);
		}
		// The explain link reports only its id and leaves the dialog open.
		report(dialog, false, call, R.id.vip_explain);
		dialog.findViewById(R.id.tv_vip_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked button picks the level and price; with plain VIP checked the
				// callback gets tv_vip_pay, "1" and getPt_vip().
				if (rbVip.isChecked()) {
					call.deal(R.id.tv_vip_pay, "1", vip.getPt_vip());
				} else {
					call.deal(R.id.tv_vip_pay, "2", vip.getZs_vip());
				}
			}
		});
		return dialog;
	}

	/** 分享平台 */
	public static Dialog ShowShareDialog(Context context, BackCall call) {
		Dialog dialog = create(context, R.layout.dialog_share);
		report(dialog, true, call, R.id.ll_wx_friends, R.id.ll_wx_friend, R.id.ll_sina_wb, R.id.ll_qq_friend,
				R.id.ll_qq_friends, R.id.ll_copy);
		return dialog;
	}

	/** 签到结果 */
	public static Dialog ShowSignDialog(Context context, SignInModel sign, String title) {
		// With values 5, 3, 10 and 1, the message shows them on three lines in that order.
		return showInfoDialog(context, title, "获得" + sign.getGet_integral() + "积分\n已连续签到" + sign.getCumulative_sign()
				+ "天，累计签到" + sign.getSign_count() + "天\n活动奖励¥" + sign.getHd_money());
	}
}
