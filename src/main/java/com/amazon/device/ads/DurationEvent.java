/*
 * Metric event record that pairs a MetricType with a fixed long duration.
 */
package com.amazon.device.ads;

final class DurationEvent extends EventHolder {
	public final long duration;

	public DurationEvent(final MetricType event, final long duration) {
		super(event);
		this.duration = duration;
	}
}
