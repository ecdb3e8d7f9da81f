/*
 * Builds an adapter for a given ad controller, pairing it with a fresh AdapterContract on each
 * call.
 */
package com.amazon.device.ads;

final class AdapterFactory implements AdAdapterFactory {
	@Override
	public final AdAdapter createAdapter(final AdController adController) {
		AdapterContract contract = new AdapterContract();
		return new AdControllerAdapter(adController, contract);
	}
}
