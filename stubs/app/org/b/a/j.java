/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): the request object (namespace, method name, properties).
 */
package org.b.a;

import java.util.ArrayList;
import java.util.List;

public class j {
	public final String namespace;
	public final String name;
	public final List<i> properties = new ArrayList<i>();

	public j(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property. */
	public j a(i property) {
		properties.add(property);
		return this;
	}
}
