/*
 * Single-method callback that is handed render parameters and an AdController.
 */
package com.amazon.device.ads;

interface RenderCallback {
	void onRender(RenderParams params, AdController adController);
}
