// Stand-in for kSOAP2 (org.ksoap2.serialization.SoapSerializationEnvelope), which no registry
// serves: writes a SoapObject request and reads back the value of the reply's result element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * With .NET services the properties are in the method's namespace; otherwise they are
	 * unqualified.
	 */
	public boolean dotNet;

	private SoapObject request;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		request = (SoapObject) soapObject;
	}

	/** The text of the reply's result element, or null when the reply has none. */
	public Object getResponse() {
		return response;
	}

	@Override
	protected void writeBody(StringBuilder xml) {
		String prefix = dotNet ? "" : "n0:";
		xml.append('<').append(prefix).append(request.name)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.propertyNames.size(); i++) {
			String name = request.propertyNames.get(i);
			Object value = request.propertyValues.get(i);
			xml.append('<').append(name).append('>');
			if (value != null) {
				xml.append(escape(value.toString()));
			}
			xml.append("</").append(name).append('>');
		}
		xml.append("</").append(prefix).append(request.name).append('>');
	}

	/** The parser stands on the method's response element; its first child is the result. */
	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		response = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			response = parser.nextText();
		}
	}
}
