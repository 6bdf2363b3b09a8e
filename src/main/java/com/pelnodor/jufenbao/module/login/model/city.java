/*
 * A city name with its list of area entries, the middle level under a province.
 */
package com.pelnodor.jufenbao.module.login.model;

import java.util.List;

/**
 * 市
 */
public class city {
	private String name;
	private List<area> area;

	public String getName() {
		return name;
	}

	public List<area> getArea() {
		return area;
	}
}
