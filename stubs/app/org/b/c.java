/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): a SOAP fault.
 */
package org.b;

import java.io.IOException;

public class c extends IOException {
	public c(String message) {
		super(message);
	}
}
