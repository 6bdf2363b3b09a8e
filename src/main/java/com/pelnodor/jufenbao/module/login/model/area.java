/*
 * Getter-only holder for one district name, the bottom level under a city.
 */
package com.pelnodor.jufenbao.module.login.model;

/**
 * 区
 */
public class area {
	private String name;

	public String getName() {
		return name;
	}
}
