/*
 * Stand-in for the push server (the .NET SOAP service ddns_service.asmx that the app's
 * MyEvviDorWebService calls), not a real one: a plain HTTP server on 127.0.0.1 that keeps handsets
 * and their subscriptions in memory and answers the methods the app calls. start() points the JVM's
 * http.proxyHost/http.proxyPort at it, so the requests to the host the app names reach it as proxy
 * requests; it listens on http.proxyPort when that is set, else on a free port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public final class PushServer {

	private static PushServer sRunning;

	/** Registered handsets (their GCM registration ids). */
	private final Set<String> mHandsets = ConcurrentHashMap.newKeySet();
	/** Per handset: device name to serial (UID) of each subscribed device. */
	private final Map<String, Map<String, String>> mSubscriptions = new ConcurrentHashMap<>();

	/** Starts the server once per JVM and returns it. */
	public static synchronized PushServer start() throws IOException {
		if (sRunning == null) {
			HttpServer http = HttpServer.create(
					new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 0)), 0);
			PushServer server = new PushServer();
			http.createContext("/ddns_service.asmx", server::handle);
			http.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
			sRunning = server;
		}
		return sRunning;
	}

	public boolean holds(String androidId) {
		return mHandsets.contains(androidId);
	}

	/** The serials (UIDs) the handset is subscribed to. */
	public Collection<String> subscriptions(String androidId) {
		Map<String, String> devices = mSubscriptions.get(androidId);
		return devices == null ? Collections.<String>emptySet() : devices.values();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = null;
		String result = null;
		try {
			Element body = (Element) DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement()
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element call = firstElement(body.getFirstChild());
			method = call.getLocalName();
			Map<String, String> args = new HashMap<>();
			for (Element arg = firstElement(call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
				args.put(arg.getLocalName(), arg.getTextContent());
			}
			System.out.println("push server stand-in: " + method + " " + args);
			result = answer(method, args);
		} catch (Exception e) {
			result = null;
		}
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ (result == null
						? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown request "
								+ method + "</faultstring></soap:Fault>"
						: "<" + method + "Response xmlns=\"cq-video.cn\"><" + method + "Result>" + result
								+ "</" + method + "Result></" + method + "Response>")
				+ "</soap:Body></soap:Envelope>";
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(result == null ? 500 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The method's result text ("true"/"false"), or null for a method this server does not have. */
	private String answer(String method, Map<String, String> args) {
		String id = args.get("androidid");
		boolean known = mHandsets.contains(id);
		switch (method) {
		case "Login_Status_Android":
			mHandsets.add(id);
			return "true";
		case "Android_Unregister":
			mSubscriptions.remove(id);
			return String.valueOf(mHandsets.remove(id));
		case "Android_Add":
			if (known) {
				mSubscriptions.computeIfAbsent(id, k -> new ConcurrentHashMap<>())
						.put(args.get("devicename"), args.get("serialnum"));
			}
			return String.valueOf(known);
		case "Android_Delete":
			Map<String, String> devices = mSubscriptions.get(id);
			return String.valueOf(devices != null && devices.remove(args.get("devicename")) != null);
		case "Android_DeleteAll":
			mSubscriptions.remove(id);
			return String.valueOf(known);
		default:
			return null;
		}
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
