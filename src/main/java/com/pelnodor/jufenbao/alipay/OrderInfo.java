/*
 * Builds the unsigned parameter string for an Alipay mobile payment and makes order numbers for
 * it. getOrderInfo joins key="value" pairs with &, in the order shown. The partner, seller, notify
 * URL and the service, charset, timeout and return values are fixed, and only subject, order
 * number and price come from the caller. Pay_Pay signs the result and sends it, and getOutTradeNo
 * can supply its order number.
 */
package com.pelnodor.jufenbao.alipay;

import com.pelnodor.jufenbao.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class OrderInfo {

	/**
	 * The subject fills both subject and body, and price goes into total_fee exactly as passed,
	 * with no formatting or checks.
	 */
	public static String getOrderInfo(String subject,String order_no,String price) {
		 
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";
 
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";
 
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + order_no + "\"";
 
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
 
		// 商品详情
		orderInfo += "&body=" + "\"" + subject + "\"";
 
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
 
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Constant.REC_URL_PAL + "\"";
 
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
 
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
 
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
 
		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";
 
		// 支付成功后同步跳转的页面
		orderInfo += "&return_url=\"m.alipay.com\"";
		 
		// This string carries no signature yet; Pay_Pay appends sign and sign_type after it.
		return orderInfo;
	}
	/**
	 * 生成订单号：当前时间(MMddHHmmss)加随机数，截取前15位
	 */
	public static String getOutTradeNo() {
	SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
	Locale.getDefault());
	Date date = new Date();
	String key = format.format(date);

	Random r = new Random();
	// nextInt may be negative, in which case a '-' follows the ten date digits.
	key = key + r.nextInt();
	// Keeps the first 15 characters, for example "0315142530" + "123456789" gives
	// "031514253012345".
	key = key.substring(0, 15);
	return key;
	}
}
