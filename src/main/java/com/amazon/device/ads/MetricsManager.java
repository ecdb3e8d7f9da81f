package com.amazon.device.ads;

class MetricsManager {
	/**
	 * The tag for logging
	 */
	static final String TAG = MetricsManager.class.getSimpleName();

	// The singleton instance for the MetricsManager
	private static MetricsManager instance = new MetricsManager();

	// The metrics to collect
	private MetricsCollector metrics;

	MetricsManager() {
		metrics = new MetricsCollector();
	}

	/**
	 * @return the singleton instance of {@link MetricsManager}
	 */
	public static MetricsManager getInstance() {
		return instance;
	}

	/**
	 * Send a metrics request if the given {@link AdRequest} is eligible for
	 * reporting. After the request is made, the metrics collector is reset and
	 * ready to collect new metrics.
	 */
	public final void submitAndReset(final AdRequest request) {
		Logger.debug("METRIC Submit and Reset");
		MetricsSubmitter metricsRequest = new MetricsSubmitter(request);
		if (metricsRequest.canSubmit()) {
			// The collector is swapped out before submitting. Metrics recorded after this point go
			// to the new collector, not the one being sent.
			MetricsCollector metrics = this.metrics;
			this.metrics = new MetricsCollector();

			metricsRequest.setMetrics(metrics);

			final WebRequest params = metricsRequest.buildRequest();
			ThreadUtils.executeOnBackgroundThread(new MetricsSubmitTask(this, params));

		} else {
			// An ineligible request drops its own metrics, and the manager's collector keeps
			// accumulating.
			request.clearMetrics();
		}
	}

	public final MetricsCollector getMetrics() {
		return metrics;
	}
}
