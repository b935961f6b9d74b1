/*
 * Stand-in for the ksoap2 library's PropertyInfo: one named request parameter. The envelope writes
 * its value as text, so the type is not kept.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
	}
}
