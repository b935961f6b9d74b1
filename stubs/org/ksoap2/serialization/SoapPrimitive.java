/* Stand-in for the ksoap2 library's SoapPrimitive: an element of the answer that holds text. */
package org.ksoap2.serialization;

public class SoapPrimitive {
	final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
