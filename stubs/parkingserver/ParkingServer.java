/*
 * A small stand-in for the app's settings server (www.parkingapp.example) and for Google's
 * directions service, for running the app and its tests on this machine. The settings answers
 * come from the data files beside this class; the directions answers are computed.
 */
package parkingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ParkingServer {
	static final String XML = "text/xml; charset=UTF-8";
	static final String IMAGE_PATH = "/upload/APPupload/images/background.png";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ParkingServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			if (!method.equals("GET") && !method.equals("POST")) {
				send(ex, 405, "text/plain; charset=UTF-8", "method not allowed");
				return;
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			if (path.equals("/upload/APPupload/xml/language/")) {
				send(ex, 200, XML, resource("languages.xml"));
			} else if (path.equals("/upload/APPupload/xml/timeintervals/")) {
				send(ex, 200, XML, resource("timeintervals.xml"));
			} else if (path.equals("/upload/APPupload/xml/text/")) {
				String id = query.get("languageid");
				byte[] text = id != null && id.matches("[0-9]+") ? resource("text-" + id + ".xml") : null;
				send(ex, 200, XML, text == null ? new byte[0] : text);
			} else if (path.equals("/upload/APPupload/xml/frontpage/")) {
				String host = ex.getRequestHeaders().getFirst("Host");
				if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
				String page = new String(resource("frontpage.xml"), StandardCharsets.UTF_8);
				send(ex, 200, XML, page.replace("{base}", "http://" + host));
			} else if (path.equals(IMAGE_PATH)) {
				send(ex, 200, "image/png", resource("background.png"));
			} else if (path.equals("/maps/api/directions/json")) {
				directions(ex, query);
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/**
	 * Stands in for Google's directions service: one route, one leg, one step, whose polyline is
	 * the straight line from origin to destination.
	 */
	private static void directions(HttpExchange ex, Map<String, String> query) throws IOException {
		double[] from = latLng(query.get("origin"));
		double[] to = latLng(query.get("destination"));
		if (from == null || to == null) {
			send(ex, 400, "application/json; charset=UTF-8", "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
			return;
		}
		String points = encode(from, to).replace("\\", "\\\\");
		send(ex, 200, "application/json; charset=UTF-8", "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":"
				+ "[{\"polyline\":{\"points\":\"" + points + "\"}}]}]}]}");
	}

	/** Parses "LAT,LNG"; null when missing or malformed. */
	private static double[] latLng(String s) {
		if (s == null) return null;
		String[] parts = s.split(",");
		if (parts.length != 2) return null;
		try {
			double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
			if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
			return new double[] { lat, lng };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Encodes points in Google's encoded polyline format. */
	static String encode(double[]... points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(sb, lat - lastLat);
			encodeValue(sb, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(StringBuilder sb, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			try {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// A malformed escape leaves the parameter out.
			}
		}
		return map;
	}

	/** Reads a data file beside this class; null when there is none. */
	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ParkingServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (body == null) throw new IllegalStateException("missing data file");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
