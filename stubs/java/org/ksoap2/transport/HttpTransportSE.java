// Stand-in for kSOAP2 (org.ksoap2.transport.HttpTransportSE), which no registry serves: posts a SOAP
// 1.1 envelope over HTTP with HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply)
// and reads the reply into it.
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

	private static final String TAG = "HttpTransportSE";
	private static final int TIMEOUT_MS = 20000;

	private final String url;

	/** When set, the request and the reply status are logged. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Posts the envelope with the given SOAPAction and parses the reply into it. A transport failure,
	 * an HTTP error or a SOAP fault throws IOException; a 200 reply that is not a SOAP envelope throws
	 * XmlPullParserException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
		if (debug) {
			Log.d(TAG, "POST " + url + " SOAPAction " + soapAction + ": " + new String(request, StandardCharsets.UTF_8));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			if (debug) {
				Log.d(TAG, "HTTP " + status + " from " + url);
			}
			if (status == HttpURLConnection.HTTP_OK) {
				parse(envelope, connection.getInputStream());
				return;
			}
			// A .NET service sends its SOAP faults with status 500; parse throws those.
			InputStream error = connection.getErrorStream();
			if (error != null) {
				try {
					parse(envelope, error);
				} catch (XmlPullParserException notSoap) {
					// not a fault: the status is reported below
				}
			}
			throw new IOException("HTTP " + status + " from " + url);
		} finally {
			connection.disconnect();
		}
	}

	private static void parse(SoapEnvelope envelope, InputStream in) throws IOException, XmlPullParserException {
		try {
			envelope.parse(in);
		} finally {
			in.close();
		}
	}
}
