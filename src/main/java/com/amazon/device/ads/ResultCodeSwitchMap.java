/*
 * Maps result codes to case numbers 1 to 4 in an int table indexed by the code minus one, so codes
 * count from 1. Slots never assigned keep 0, and NoSuchFieldError skips only the entry it hits.
 */
package com.amazon.device.ads;

/**
 * Switch lookup table for the {@link ResultCode} constants.
 */
final class ResultCodeSwitchMap {
	static final int[] $SwitchMap$com$amazon$device$ads$ResultCode = new int[ResultCode.values().length];

	static {
		try {
			$SwitchMap$com$amazon$device$ads$ResultCode[ResultCode.NETWORK_ERROR - 1] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ResultCode[ResultCode.SUCCESS - 1] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ResultCode[ResultCode.NO_FILL - 1] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$amazon$device$ads$ResultCode[ResultCode.INTERNAL_ERROR - 1] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
