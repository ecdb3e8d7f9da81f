/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): a request property.
 */
package org.b.a;

public class i {
	/** Name. */
	public String h;
	/** Type. */
	public Object l;
	public Object value;

	/** Sets the value. */
	public void a(Object value) {
		this.value = value;
	}
}
