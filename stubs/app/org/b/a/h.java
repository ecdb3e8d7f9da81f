/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): the base64 marshal for byte arrays.
 */
package org.b.a;

public class h {
	/** The byte-array type it marshals. */
	public static final Class a_3 = byte[].class;

	/** Registers itself with an envelope. */
	public void a(l envelope) {
		envelope.marshals.add(this);
	}
}
