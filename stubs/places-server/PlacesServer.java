// Stand-in for Google's Places Nearby Search web service, which cannot be reached from here.
// Not part of the app. Run from the project root:  java stubs/places-server/PlacesServer.java [port] [datafile]
// (defaults 8089 and stubs/places-server/mosques.csv); it listens on 127.0.0.1 and answers
// GET <any path>?location=lat,lng&radius=metres[&types=..&key=..] with the mosques of the data file
// that lie within the radius: status OK with them, ZERO_RESULTS when none, INVALID_REQUEST when the
// location or radius is missing. Point the app at it with -Dplaces.url=http://127.0.0.1:8089/maps/api/place/nearbysearch/json
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String file = args.length > 1 ? args[1] : "stubs/places-server/mosques.csv";
		final List<String[]> mosques = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				mosques.add(line.split(";"));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> q = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null)
				for (String kv : query.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			String body;
			try {
				String[] loc = q.get("location").split(",");
				body = answer(mosques, Double.parseDouble(loc[0]), Double.parseDouble(loc[1]),
						Double.parseDouble(q.get("radius")));
			} catch (RuntimeException e) {
				body = "{\"html_attributions\":[],\"results\":[],\"status\":\"INVALID_REQUEST\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("Places stand-in on http://127.0.0.1:" + port + "/ with " + mosques.size() + " mosques from " + file);
	}

	static String answer(List<String[]> mosques, double lat, double lng, double radius) {
		StringBuilder results = new StringBuilder();
		for (int i = 0; i < mosques.size(); i++) {
			String[] m = mosques.get(i);
			double mLat = Double.parseDouble(m[2]), mLng = Double.parseDouble(m[3]);
			if (distance(lat, lng, mLat, mLng) > radius)
				continue;
			if (results.length() > 0)
				results.append(',');
			results.append("{\"geometry\":{\"location\":{\"lat\":").append(mLat).append(",\"lng\":").append(mLng)
					.append("}},\"name\":").append(str(m[0]))
					.append(",\"reference\":\"mosque-").append(i + 1)
					.append("\",\"types\":[\"mosque\",\"place_of_worship\",\"establishment\"],\"vicinity\":").append(str(m[1]))
					.append('}');
		}
		return "{\"html_attributions\":[],\"results\":[" + results + "],\"status\":\""
				+ (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "\"}";
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
