/*
 * Holds the API endpoints as string constants, each built by appending a method name to the one
 * shared host prefix, so changing the host moves every endpoint. Every endpoint ends in "?" except
 * REGIST. All fields are final except REC_URL_PAL, which starts null and keeps that value until
 * some code assigns it.
 */
package com.pelnodor.jufenbao.utils;

/**
 * 接口地址
 */
public class Constant {

	/**
	 * Ends with a slash because each name below is appended without one; the constants are built
	 * once, when the class loads.
	 */
	public static final String HOST = "http://www.api.example:8001/api/User/";

	// 登录
	public static final String LOGIN = HOST + "Login?";
	// 注册验证码
	public static final String REGIST_CODE = HOST + "GetRegistCode?";
	// 注册
	public static final String REGIST = HOST + "Regist";
	// 忘记密码验证码
	public static final String FORGET_CODE = HOST + "GetForgetCode?";
	// 重置密码
	public static final String FORGET_PWD = HOST + "ForgetPwd?";
	// 行业
	public static final String Hangye = HOST + "GetHangye?";
	// 用户信息
	public static final String USER_INFO = HOST + "GetUserInfo?";
	// 修改密码
	public static final String update_PWD = HOST + "UpdatePwd?";
	// 修改资料，其后接 user_id=..&sign=..
	public static final String UPDATE_USER_INFO = HOST + "UpdateUserInfo?";
	// 资金
	public static final String MONEY = HOST + "GetMoney?";
	// 返利列表，无参数时为返利规则
	public static final String GetMyFanli = HOST + "GetMyFanli?";
	// 金币兑换
	public static final String GOLD_CHANGE = HOST + "GoldChange?";
	// 金币收入
	public static final String GOLD_GET = HOST + "GetGoldGet?";
	// 金币支出
	public static final String GOLD_OUT = HOST + "GetGoldOut?";
	// 首页滚动图
	public static final String GetHomeImg = HOST + "GetHomeImg?";
	// 签到
	public static final String GetSignIn = HOST + "GetSignIn?";
	// 签到记录
	public static final String GetSignRecord = HOST + "GetSignRecord?";
	// 是否可导入粉丝
	public static final String GetXFANS = HOST + "GetXFANS?";
	// 粉丝
	public static final String GetFANS = HOST + "GetFANS?";
	// 扣除加粉名额
	public static final String GetCutUserFANS = HOST + "GetCutUserFANS?";
	// VIP专区
	public static final String GetNews = HOST + "GetNews?";
	/**
	 * Sits with GetNews under the VIP-area comment and, like it, ends in "?".
	 */
	public static final String GetNewsDetial = HOST + "GetNewsDetial?";
	// 使用说明
	public static final String GetUseExplain = HOST + "GetUseExplain?";
	public static final String GetUseDetial = HOST + "GetUseDetial?";
	// 帮助中心
	public static final String GetHelpList = HOST + "GetHelpList?";
	// 推荐软件
	public static final String GetSofts = HOST + "GetSofts?";
	// VIP服务说明
	public static final String GetUserVIP = HOST + "GetUserVIP?";
	// 版本更新
	public static final String VERSION = HOST + "GetVersion?";

	// 支付宝异步通知地址，由 GetBuyVip 给出
	public static String REC_URL_PAL = null;
}
