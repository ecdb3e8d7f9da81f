/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): the serialization envelope.
 */
package org.b.a;

import java.util.ArrayList;
import java.util.List;

public class l {
	/** .NET style. */
	public boolean o;
	/** Body out (the request). */
	public Object b;
	/** Body in (the response or a fault); stays null while nothing answers. */
	public Object a;
	final List<h> marshals = new ArrayList<h>();
}
