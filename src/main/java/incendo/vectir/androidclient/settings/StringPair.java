/*
 * Serializable holder of two public, mutable strings, a key and a value.
 */
package incendo.vectir.androidclient.settings;

import java.io.Serializable;

public final class StringPair implements Serializable {
	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public String key;
	public String value;
}
