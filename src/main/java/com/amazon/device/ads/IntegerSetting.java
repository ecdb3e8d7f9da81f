package com.amazon.device.ads;

/**
 * A simple {@link Integer} based {@link Setting} implementation.
 */
class IntegerSetting extends Setting {

	/**
	 * Constructor for IntegerSetting.
	 */
	IntegerSetting(final String fieldName, final String tag) {
		super(fieldName, tag);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.amazon.device.ads.Setting#parseValue(java.lang.String)
	 */
	@Override
	protected final Object parseValue(final String str) {
		// Non-numeric, null or overflowing input throws NumberFormatException, and nothing here
		// catches it.
		return Integer.parseInt(str);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.amazon.device.ads.Setting#getDebugValue()
	 */
	@Override
	protected final Object getDebugValue() {

		// Passes null as the default for a missing debug value.
		return DebugSettings.getInteger(getDebugName(), null);
	}

}
