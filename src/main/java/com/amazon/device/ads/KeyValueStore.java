/*
 * Wraps a HashMap keyed by string. get returns null for an absent key, and put replaces any value
 * already stored under that key.
 */
package com.amazon.device.ads;

import java.util.HashMap;

final class KeyValueStore {
	private final HashMap map;

	public KeyValueStore() {
		map = new HashMap();
	}

	public final Object get(final String key) {
		return map.get(key);
	}

	public final void put(final String key, final Object value) {
		map.put(key, value);
	}
}
