/*
 * Metric event record that pairs a MetricType with a text value.
 */
package com.amazon.device.ads;

final class StringEvent extends EventHolder {
	public final String text;

	public StringEvent(final MetricType event, final String text) {
		super(event);
		this.text = text;
	}
}
