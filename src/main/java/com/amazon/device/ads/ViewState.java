/*
 * Nine view states; their declaration order fixes the ordinals AdStateSwitchMap indexes by.
 */
package com.amazon.device.ads;

public enum ViewState {
	RENDERED, VISIBLE, HIDDEN, DESTROYED, CLOSED, READY, RESIZED, BRIDGE_ADDED, BACK_BUTTON_PRESSED
}
