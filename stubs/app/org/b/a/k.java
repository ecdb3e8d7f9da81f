/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): a primitive response value.
 */
package org.b.a;

public class k {
	private final String text;

	public k(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
