package com.amazon.device.ads;

import org.json.JSONObject;

/**
 * Does a server request for a new ad id for this device.
 */
final class GenerateDidRequest extends SISRequest {
	private static final MetricType latencyEvent = MetricType.SIS_LATENCY_REGISTER;

	public GenerateDidRequest() {
		setLatencyMetric(latencyEvent);
		setLogTag("SISGenerateDIDRequest");
		setPath("/generate_did");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.amazon.device.ads.SISRequest#processResponse(org.json.JSONObject)
	 */
	@Override
	public final void processResponse(final JSONObject response) {
		String adID = JsonUtils.getString(response, "adId", "");

		// A missing or empty adId is ignored, leaving any stored id unchanged.
		if (adID.length() > 0) {
			DeviceRegistry.getRegistrationInfo();
			RegistrationInfo.putAdId(adID, getDeviceInfo());
		}
	}
}
