/*
 * Holds a count string and a list of ContactInfo entries, read and written through accessors whose
 * names differ from the field names.
 */
package com.pelnodor.jufenbao.module.home.model;

import com.pelnodor.jufenbao.utils.phone.ContactInfo;

import java.util.List;

public class PhoneModel {
	String counts;
	List<ContactInfo> phone;
	
	
	public String getCouts() {
		return counts;
	}
	public void setCouts(String couts) {
		this.counts = couts;
	}
	public List<ContactInfo> getMobilelist() {
		return phone;
	}
	public void setMobilelist(List<ContactInfo> mobilelist) {
		this.phone = mobilelist;
	}
	
	
	
	
}
