/*
 * STAND-IN for the shortened SOAP client library LicenseGenerateTask names (org.b.*, ksoap2-like;
 * served by no registry): a response object holding properties.
 */
package org.b.a;

public interface f {
	/** Property count. */
	int g_();

	/** Property at an index. */
	Object a(int index);
}
