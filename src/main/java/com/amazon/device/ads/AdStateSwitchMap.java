/*
 * Builds two int tables, indexed by enum ordinal, that turn AdState and ViewState constants into
 * small case numbers counting from 1. Any constant that is never assigned keeps 0. Each assignment
 * sits in its own try block, so a constant missing at run time raises NoSuchFieldError and skips
 * only that entry instead of failing class setup.
 */
package com.amazon.device.ads;

/**
 * Switch lookup tables for {@link AdState} and {@link ViewState}.
 */
final class AdStateSwitchMap {
	static final int[] $SwitchMap$com$amazon$device$ads$AdState = new int[AdState.values().length];
	static final int[] $SwitchMap$com$amazon$device$ads$ViewState;

	static {
		try {
			$SwitchMap$com$amazon$device$ads$AdState[AdState.EXPANDED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$AdState[AdState.SHOWING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$AdState[AdState.RENDERED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// The table is sized from ViewState.values(), so it has nine slots. Slots 0, 1, 4, 6, 2, 3
		// and 7 receive 1 to 7. READY, at ordinal 5, and BACK_BUTTON_PRESSED, at ordinal 8, stay
		// 0.
		$SwitchMap$com$amazon$device$ads$ViewState = new int[ViewState.values().length];
		try {
			$SwitchMap$com$amazon$device$ads$ViewState[ViewState.RENDERED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ViewState[ViewState.VISIBLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ViewState[ViewState.CLOSED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ViewState[ViewState.RESIZED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ViewState[ViewState.HIDDEN.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ViewState[ViewState.DESTROYED.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ViewState[ViewState.BRIDGE_ADDED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
	}
}
