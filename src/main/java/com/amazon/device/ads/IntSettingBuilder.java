package com.amazon.device.ads;

/**
 * Class used to configure how to parse a given setting as an integer.
 */
public final class IntSettingBuilder {
	/**
	 * Stays 0 until setDefaultValue is called.
	 */
	private int defaultValue;
	private String fieldName;
	private String tag;

	/**
	 * By default an unparseable integer will return 0.
	 * 
	 * @param defaultValue
	 *            Value to be used when an integer cannot be found in the
	 *            settings for this field.
	 * @return Instance of IntSettingBuilder
	 */
	public final IntSettingBuilder setDefaultValue(final int defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	/**
	 * @param tag
	 *            Tag logged when parsing fails.
	 * @return Instance of IntSettingBuilder
	 */
	public final IntSettingBuilder setTag(final String tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * @param fieldName
	 *            Name of the field or property this IntegerSetting is
	 *            responsible for.
	 * @return Instance of IntSettingBuilder
	 */
	public final IntSettingBuilder setFieldName(final String fieldName) {
		this.fieldName = fieldName;
		return this;
	}

	/**
	 * Uses the data set in this builder to attempt to parse an integer value
	 * from {@code value}. If the parsing fails, then this will use the default
	 * value specified, or a default value of 0 if no other default is
	 * specified.
	 * 
	 * @param value
	 *            The {@link String} containing an integer
	 * @return An integer representation of {@code value} or the configured
	 *         default value if not able to parse
	 */
	public final int parseInt(final String value) {
		int parsedValue = defaultValue;
		// Null or empty input returns the default without parsing or logging.
		if (!StringUtils.isNullOrEmpty(value)) {
			try {
				// Overflow such as "2147483648" and surrounding spaces also fail, so the default
				// is returned.
				parsedValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// Failures are logged only when both field name and tag are set, and only the tag
				// text is logged.
				if (fieldName != null && tag != null) {
					Logger.error(tag);
				}
			}
		}

		return parsedValue;
	}
}
