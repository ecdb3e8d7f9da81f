/*
 * Metric event record that pairs a MetricType with an arbitrary long value.
 */
package com.amazon.device.ads;

final class LongEvent extends EventHolder {
	public final long value;

	public LongEvent(final MetricType event, final long value) {
		super(event);
		this.value = value;
	}
}
