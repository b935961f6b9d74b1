/*
 * Stand-in for the ksoap2 library's SoapObject: an element with child properties, used for the
 * request (method name and parameters) and for the parsed answer.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append("{");
		for (PropertyInfo p : properties) {
			s.append(p.name).append("=").append(p.value).append("; ");
		}
		return s.append("}").toString();
	}
}
