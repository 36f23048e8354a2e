/*
 * Stand-in for the amap search SDK's discount offer of a POI: the places file has none.
 */
package com.amap.api.services.poisearch;

public class Discount {

	private final String detail;

	Discount(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
