/*
 * Supplies "latitude,longitude" only when the geolocation debug property is enabled and the
 * request options allow geolocation; otherwise it returns null.
 */
package com.amazon.device.ads;

import android.location.Location;

/**
 * A {@link RequestParameter} for the device's geolocation.
 */
final class GeoLocationProperty extends RequestParameter {

	/**
	 * Creates a {@link GeoLocationProperty}.
	 */
	GeoLocationProperty() {
		super("geoloc", "debug.geoloc");
	}

	@Override
	protected final Object getValue(final RequestContext context) {
		DebugProperties.getInstance();
		if (DebugProperties.isEnabled(DebugPropertyKey.ALLOW_GEOLOCATION_DEBUG_PROPERTY)
				&& context.request.getOptions().isGeoLocationEnabled()) {
			Location location = new LocationProvider().getLocation();

			if (location != null) {
				// Latitude 47.6 and longitude -122.3 become "47.6,-122.3".
				return "" + location.getLatitude() + "," + location.getLongitude();
			}
		}

		return null;
	}
}
