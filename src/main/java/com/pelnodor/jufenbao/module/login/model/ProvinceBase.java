/*
 * A province name with its city list; toString returns the name, so a default ArrayAdapter shows
 * it.
 */
package com.pelnodor.jufenbao.module.login.model;

import java.util.List;

/**
 * 省
 */
public class ProvinceBase {
	private String name;
	private List<city> city;

	public String getName() {
		return name;
	}

	public List<city> getCity() {
		return city;
	}

	@Override
	public String toString() {
		return name;
	}
}
