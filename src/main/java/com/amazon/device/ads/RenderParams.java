/*
 * Pairs a ViewState, fixed at construction, with string key-value pairs. put returns this so calls
 * can be chained, and a repeated key overwrites the earlier value. get returns null for an absent
 * key.
 */
package com.amazon.device.ads;

import java.util.HashMap;

final class RenderParams {
	private final HashMap params;
	private final ViewState state;

	public RenderParams(final ViewState state) {
		this.params = new HashMap();
		this.state = state;
	}

	public final RenderParams put(final String key, final String value) {
		params.put(key, value);
		return this;
	}

	public final ViewState getState() {
		return this.state;
	}

	public final String get(final String key) {
		return (String) params.get(key);
	}
}
