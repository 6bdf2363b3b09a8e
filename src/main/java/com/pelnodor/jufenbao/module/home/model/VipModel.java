/*
 * Plain data holder for five strings (pt_vip, zs_vip, order_no, alipay_url and weixin_url), each
 * stored and returned through its own setter and getter without any checks.
 */
package com.pelnodor.jufenbao.module.home.model;

public class VipModel {
	private String pt_vip;
	private String zs_vip;
	private String order_no;
	private String alipay_url;
	private String weixin_url;
	
	
	public String getPt_vip() {
		return pt_vip;
	}
	public void setPt_vip(String pt_vip) {
		this.pt_vip = pt_vip;
	}
	public String getZs_vip() {
		return zs_vip;
	}
	public void setZs_vip(String zs_vip) {
		this.zs_vip = zs_vip;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getAlipay_url() {
		return alipay_url;
	}
	public void setAlipay_url(String alipay_url) {
		this.alipay_url = alipay_url;
	}
	public String getWeixin_url() {
		return weixin_url;
	}
	public void setWeixin_url(String weixin_url) {
		this.weixin_url = weixin_url;
	}
	/**
	 * Prints every field by name for logging, with null fields shown as "null".
	 */
	@Override
	public String toString() {
		return "VipModel [pt_vip=" + pt_vip + ", zs_vip=" + zs_vip
				+ ", order_no=" + order_no + ", alipay_url=" + alipay_url
				+ ", weixin_url=" + weixin_url + "]";
	}
	
	
	
}
