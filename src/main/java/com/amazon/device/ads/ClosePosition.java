package com.amazon.device.ads;

import java.util.HashMap;

/**
 * Represents the location of the close affordance.
 * 
 */
enum ClosePosition {
	TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER;

	/**
	 * HashMap for looking up a ClosePosition from String.
	 */
	private static final HashMap LOOKUP;

	/*
	 * Initializes the LOOKUP table.
	 */
	static {
		// Keys are lower case and hyphenated, and lookup is case-sensitive, so "Top-Left" maps to
		// nothing. Every constant has exactly one key.
		LOOKUP = new HashMap();
		LOOKUP.put("top-left", TOP_LEFT);
		LOOKUP.put("top-right", TOP_RIGHT);
		LOOKUP.put("top-center", TOP_CENTER);
		LOOKUP.put("bottom-left", BOTTOM_LEFT);
		LOOKUP.put("bottom-right", BOTTOM_RIGHT);
		LOOKUP.put("bottom-center", BOTTOM_CENTER);
		LOOKUP.put("center", CENTER);
	}

	/**
	 * Converts a String to a ClosePosition.
	 * 
	 * @param string
	 *            A String that maps to a ClosePosition.
	 * @return The ClosePosition that <code>string</code> maps to. If
	 *         <code>string</code> does not have a valid mapping,
	 *         <code>null</code> will be returned.
	 */
	public static ClosePosition fromString(final String string) {
		// Unknown strings and null both return null.
		return (ClosePosition) LOOKUP.get(string);
	}
}
