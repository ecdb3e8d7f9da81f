/*
 * Metric event record that pairs a MetricType with a long timestamp set once.
 */
package com.amazon.device.ads;

final class TimestampEvent extends EventHolder {
	public final long timestamp;

	public TimestampEvent(final MetricType event, final long timestamp) {
		super(event);
		this.timestamp = timestamp;
	}
}
