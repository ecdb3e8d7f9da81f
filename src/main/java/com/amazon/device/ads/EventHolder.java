/*
 * Base for the metric event records; holds the final MetricType each subclass carries.
 */
package com.amazon.device.ads;

class EventHolder {
	public final MetricType event;

	public EventHolder(final MetricType event) {
		this.event = event;
	}
}
