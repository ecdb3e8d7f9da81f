/*
 * Fans every metrics call out to each MetricsCollector in the given list, in list order and with
 * the same arguments. An empty list turns each call into a no-op. An exception from one listener
 * stops the loop, so later listeners miss that call.
 */
package com.amazon.device.ads;

import java.util.ArrayList;

/**
 * A listener that forwards all metrics calls to its list of listeners.
 */
final class CompositeMetricListener extends MetricsCollector {
	private final ArrayList listeners;

	public CompositeMetricListener(final ArrayList listeners) {
		// The list is stored by reference, so entries the caller adds or removes later change who
		// receives calls. A null list makes each call throw NullPointerException.
		this.listeners = listeners;
	}

	@Override
	public final void incrementMetric(final MetricType key) {
		// Each element is cast to MetricsCollector as it is read, so an element of another type
		// throws ClassCastException here.
		for (MetricsCollector listener : (ArrayList<MetricsCollector>) this.listeners) {
			listener.incrementMetric(key);
		}
	}

	@Override
	public final void publishMetric(final MetricType key, final long time) {
		for (MetricsCollector listener : (ArrayList<MetricsCollector>) this.listeners) {
			listener.publishMetric(key, time);
		}
	}

	@Override
	public final void setMetricString(final MetricType key, final String value) {
		for (MetricsCollector listener : (ArrayList<MetricsCollector>) this.listeners) {
			listener.setMetricString(key, value);
		}
	}

	@Override
	public final void startMetric(final MetricType key) {
		for (MetricsCollector listener : (ArrayList<MetricsCollector>) this.listeners) {
			listener.startMetric(key);
		}
	}

	@Override
	public final void startMetricAt(final MetricType key, final long time) {
		for (MetricsCollector listener : (ArrayList<MetricsCollector>) this.listeners) {
			listener.startMetricAt(key, time);
		}
	}

	@Override
	public final void stopMetric(final MetricType key) {
		for (MetricsCollector listener : (ArrayList<MetricsCollector>) this.listeners) {
			listener.stopMetric(key);
		}
	}

	@Override
	public final void stopMetricAt(final MetricType key, final long value) {
		for (MetricsCollector listener : (ArrayList<MetricsCollector>) this.listeners) {
			listener.stopMetricAt(key, value);
		}
	}
}
