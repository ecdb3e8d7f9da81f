/*
 * Mutable holder for orientation settings that starts with allowOrientationChange true and
 * ForceOrientation.NONE. toString writes them as a JSON-shaped string.
 */
package com.amazon.device.ads;

import java.util.Locale;

final class OrientationProperties {
	private Boolean allowOrientationChange;
	private ForceOrientation forceOrientation;

	public OrientationProperties() {
		allowOrientationChange = true;
		forceOrientation = ForceOrientation.NONE;
	}

	public final Boolean getAllowOrientationChange() {
		return allowOrientationChange;
	}

	public final void setForceOrientation(final ForceOrientation forceOrientation) {
		this.forceOrientation = forceOrientation;
	}

	public final void setAllowOrientationChange(final Boolean allowOrientationChange) {
		this.allowOrientationChange = allowOrientationChange;
	}

	public final ForceOrientation getForceOrientation() {
		return forceOrientation;
	}

	@Override
	public final String toString() {
		// Locale.US keeps the output independent of the device locale. %s leaves the boolean
		// unquoted, giving "allowOrientationChange":true, while the orientation is wrapped in
		// quotes. A null in either field throws NullPointerException here.
		return String.format(Locale.US, "{\"allowOrientationChange\":%s,\"forceOrientation\":\"%s\"}",
				allowOrientationChange.toString(), forceOrientation.toString());
	}
}
