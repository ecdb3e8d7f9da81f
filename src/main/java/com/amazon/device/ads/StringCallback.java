/*
 * Single-method callback that receives one String result value.
 */
package com.amazon.device.ads;

interface StringCallback {
	void onResult(String value);
}
