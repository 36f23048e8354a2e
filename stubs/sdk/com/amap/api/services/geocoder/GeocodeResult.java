/*
 * Stand-in for the amap search SDK's forward-geocoding answer: the app never asks for one, so
 * it is only the type of the listener's parameter.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

	GeocodeResult() {
	}
}
