/*
 * Metric event record whose value is always 1, fixed by the constructor.
 */
package com.amazon.device.ads;

final class IntEvent extends EventHolder {
	public final int value;

	public IntEvent(final MetricType event) {
		super(event);
		this.value = 1;
	}
}
