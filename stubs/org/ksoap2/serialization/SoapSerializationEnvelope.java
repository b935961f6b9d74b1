/*
 * Stand-in for the ksoap2 library's SoapSerializationEnvelope: writes the request object as a
 * SOAP 1.1 envelope and reads the answer's body into bodyIn (SoapObject / SoapPrimitive).
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The answer's first property: the method's result. */
	public Object getResponse() {
		return getResult();
	}

	public Object getResult() {
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
			return null;
		}
		return ((SoapObject) bodyIn).getProperty(0);
	}

	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		// .NET style (dotNet): the parameters in the method's namespace, untyped
		xml.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
		for (PropertyInfo p : request.properties) {
			xml.append('<').append(p.name).append('>').append(escape(p.value)).append("</").append(p.name).append('>');
		}
		xml.append("</").append(request.name).append('>');
		return xml.append("</v:Body></v:Envelope>").toString();
	}

	private static String escape(Object value) {
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reads the envelope and puts the body's first element into bodyIn. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
				parser.nextTag();
				bodyIn = readElement(parser);
				return;
			}
		}
	}

	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				PropertyInfo child = new PropertyInfo();
				child.name = parser.getName();
				child.value = readElement(parser);
				object.addProperty(child);
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object != null ? object : new SoapPrimitive(text.toString());
	}
}
