/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): the HTTP transport. It stands for the licence server and always
 * refuses: a() opens no connection and throws, so nothing leaves the process.
 */
package org.b.b;

import java.net.ConnectException;

public class b {
	private final String url;

	public b(String url) {
		this.url = url;
	}

	/** Calls the service with a SOAP action and an envelope. */
	public void a(String soapAction, org.b.a.l envelope) throws ConnectException {
		throw new ConnectException("Licence server refused the connection: " + url);
	}
}
