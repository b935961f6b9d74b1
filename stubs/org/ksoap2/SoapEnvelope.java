/*
 * Stand-in for the ksoap2 library's SoapEnvelope (not served by a registry): only the members
 * this app calls. The SOAP 1.1 envelope; bodyIn holds the parsed answer.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapEnvelope(int version) {
	}
}
