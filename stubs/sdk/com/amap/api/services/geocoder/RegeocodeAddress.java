/*
 * Stand-in for the amap search SDK's reverse-geocoding address: the full address found.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	/** E.g. "北京市朝阳区建国路88号". */
	public String getFormatAddress() {
		return formatAddress;
	}
}
