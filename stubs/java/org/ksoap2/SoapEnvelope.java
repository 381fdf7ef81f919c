// Stand-in for kSOAP2 (org.ksoap2.SoapEnvelope), which no registry serves: the SOAP 1.1 envelope
// around a request body and a reply body.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the Envelope and Body elements around writeBody's output, and reads a reply up to its
 * Body, handing the Body's first element to parseBody. A Fault there becomes an IOException.
 */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Only SOAP 1.1 (VER11) is spoken. */
	protected SoapEnvelope(int version) {
	}

	/** Writes the body's content (the request element). */
	protected abstract void writeBody(StringBuilder xml);

	/** Reads the body's first element; the parser stands on its start tag. */
	protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">")
				.append("<soap:Body>");
		writeBody(xml);
		return xml.append("</soap:Body></soap:Envelope>").toString();
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
			skip(parser);	// a Header
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("empty SOAP body", parser, null);
		}
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			String faultString = null;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("faultstring".equals(parser.getName())) {
					faultString = parser.nextText();
				} else {
					skip(parser);
				}
			}
			throw new IOException("SOAP fault: " + faultString);
		}
		parseBody(parser);
	}

	/** Skips the element whose start tag the parser stands on. */
	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0;) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}

	/** Escapes text for an XML element's content or a quoted attribute. */
	protected static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
