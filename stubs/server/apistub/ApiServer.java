/*
 * Stand-in for the remote open API that the app reads (token, cities, filter conditions, districts, houses for sale
 * and rent, estimates, trend charts, search, feedback, reports, favourites), for the cell-tower geolocation service
 * ("loc/json") and for the image hosts. Every answer is computed from the request over the data in data.json.
 * The app reaches it only through the phone's proxy setting: a front socket takes proxy-style requests (absolute
 * URLs, any host name) and CONNECT tunnels to the https host names of the code (TLS with a self-signed certificate
 * made by the JDK's keytool), and hands each request to an internal com.sun.net.httpserver server on loopback.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

	private static final String KEYSTORE_PASSWORD = "apistub";
	private static final String[] TLS_HOSTS = { "open.api.example", "open.houseprice.example", "api.housing.example",
			"open.estate-data.example" };
	private static final String IMAGE_HOST = "http://img.housing.example";

	private final JSONObject data;
	private final List<JSONObject> cities = new ArrayList<JSONObject>();
	private final List<JSONObject> districts = new ArrayList<JSONObject>();
	private final List<JSONObject> sellHouses = new ArrayList<JSONObject>();
	private final List<JSONObject> rentHouses = new ArrayList<JSONObject>();
	private final List<String> requestLog = new CopyOnWriteArrayList<String>();
	private final Map<String, String> favorites = new ConcurrentHashMap<String, String>();
	private final AtomicInteger favoriteSeq = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();

	private HttpServer http;
	private ExecutorService executor;
	private ServerSocket front;
	private SSLContext ssl;
	private String keyStorePath;

	private ApiServer() throws Exception {
		InputStream in = ApiServer.class.getResourceAsStream("data.json");
		data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		addAll(cities, data.getJSONArray("cities"));
		addAll(districts, data.getJSONArray("districts"));
		addAll(sellHouses, data.getJSONArray("sellHouses"));
		addAll(rentHouses, data.getJSONArray("rentHouses"));
		// a house takes region, block, city and address from its district where it has none of its own
		for (List<JSONObject> houses : List.of(sellHouses, rentHouses)) {
			for (JSONObject h : houses) {
				for (JSONObject d : districts) {
					if (d.getString("name").equals(h.getString("districtName"))) {
						for (String k : new String[] { "region", "block", "city", "address" }) {
							if (!h.has(k)) {
								h.put(k, d.getString(k));
							}
						}
					}
				}
			}
		}
	}

	private static void addAll(List<JSONObject> list, JSONArray array) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}

	public static ApiServer start(int port) throws Exception {
		ApiServer server = new ApiServer();
		server.open(port);
		return server;
	}

	private void open(int port) throws Exception {
		File keyStore = new File("target", "apistub-keystore.jks").getAbsoluteFile();
		keyStorePath = keyStore.getPath();
		if (!keyStore.exists()) {
			keyStore.getParentFile().mkdirs();
			StringBuilder san = new StringBuilder("SAN=");
			for (String host : TLS_HOSTS) {
				san.append(san.length() > 4 ? ",dns:" : "dns:").append(host);
			}
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "apistub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + TLS_HOSTS[0], "-ext", san.toString(), "-storetype", "JKS",
					"-keystore", keyStorePath, "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
					.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed for " + keyStorePath);
			}
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);

		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "apistub-http");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();

		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept, "apistub-proxy").start();
	}

	public int getPort() {
		return front.getLocalPort();
	}

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public String getKeyStorePassword() {
		return KEYSTORE_PASSWORD;
	}

	public List<String> getRequestLog() {
		return requestLog;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API stand-in on 127.0.0.1:" + server.getPort() + ", keystore " + server.getKeyStorePath()
				+ " (password " + server.getKeyStorePassword() + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- proxy front

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket s = front.accept();
				daemon(() -> connection(s), "apistub-connection").start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One request per connection: plain requests are relayed at once, CONNECT first gets its TLS tunnel. */
	private void connection(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			if (line == null) {
				return;
			}
			if (!line.startsWith("CONNECT ")) {
				relay(line, in, s.getOutputStream());
				return;
			}
			String header;
			while ((header = readLine(in)) != null && !header.isEmpty()) {
				// the tunnel's headers are not needed
			}
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			s.getOutputStream().flush();
			String host = line.split(" ")[1].replaceAll(":\\d+$", "");
			try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
				tls.setUseClientMode(false);
				tls.startHandshake();
				String inner = readLine(tls.getInputStream());
				if (inner != null) {
					relay(inner, tls.getInputStream(), tls.getOutputStream());
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/**
	 * Passes one request to the internal HTTP server. Bytes the JDK's URI parser refuses (raw UTF-8 from unencoded
	 * Chinese, blanks) are percent-escaped in the request target first.
	 */
	private void relay(String line, InputStream in, OutputStream out) throws IOException {
		int firstSpace = line.indexOf(' ');
		int lastSpace = line.lastIndexOf(' ');
		if (firstSpace < 0 || lastSpace <= firstSpace) {
			return;
		}
		StringBuilder req = new StringBuilder(line.substring(0, firstSpace + 1));
		for (char c : line.substring(firstSpace + 1, lastSpace).toCharArray()) {
			if (c >= 0x80 || c <= ' ' || "\"<>\\^`{|}".indexOf(c) >= 0) {
				req.append('%').append(String.format("%02X", (int) c));
			} else {
				req.append(c);
			}
		}
		req.append(line.substring(lastSpace)).append("\r\n");
		int length = 0;
		String header;
		while ((header = readLine(in)) != null && !header.isEmpty()) {
			String name = header.substring(0, Math.max(header.indexOf(':'), 0)).trim().toLowerCase();
			if (name.equals("content-length")) {
				length = Integer.parseInt(header.substring(header.indexOf(':') + 1).trim());
			}
			if (!name.equals("connection") && !name.equals("proxy-connection") && !name.equals("keep-alive")) {
				req.append(header).append("\r\n");
			}
		}
		req.append("Connection: close\r\n\r\n");
		try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			OutputStream innerOut = inner.getOutputStream();
			innerOut.write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
			innerOut.write(in.readNBytes(length));
			innerOut.flush();
			inner.getInputStream().transferTo(out);
			out.flush();
		}
	}

	/** A header line as ISO-8859-1 text (one char per byte), without its line end; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	// ---------------------------------------------------------------- request handling

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String raw = uri.getRawQuery();
			requestLog.add(ex.getRequestMethod() + " " + path + (raw == null ? "" : "?" + decode(raw)));
			Map<String, String> q = query(raw);
			if (path.endsWith(".png")) {
				send(ex, "image/png", image(path, q));
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, "application/json; charset=UTF-8", answer(path, q, body).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, "application/json; charset=UTF-8",
					"{\"code\":\"500\",\"errorcode\":\"SERVER_ERROR\",\"errorMessage\":\"服务器错误\",\"message\":\"ERROR\"}"
							.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	private String answer(String path, Map<String, String> q, String body) throws Exception {
		if (path.equals("/loc/json")) {
			return location(body).toString();
		}
		if (path.equals("/fetchToken")) {
			JSONObject account = data.getJSONObject("account");
			if (!account.getString("username").equals(q.get("username"))
					|| !account.getString("password").equals(q.get("password"))
					|| !account.getString("appKey").equals(q.get("appKey"))) {
				return error("401", "INVALID_ACCOUNT", "帐号或密码错误").toString();
			}
			return new JSONObject().put("token", token(String.format("%08x", random.nextInt()))).toString();
		}
		if (!validToken(q.get("token"))) {
			return error("401", "INVALID_TOKEN", "token无效,请重新获取").toString();
		}
		String cityName = cityName(q);
		JSONObject city = null;
		for (JSONObject c : cities) {
			if (c.getString("name").equals(cityName)) {
				city = c;
			}
		}
		switch (path) {
		case "/city/list":
			JSONArray list = new JSONArray();
			for (JSONObject c : cities) {
				list.put(new JSONObject().put("name", c.getString("name")).put("spell", c.getString("spell"))
						.put("firstLetter", c.getString("firstLetter")).put("lat", c.getDouble("lat"))
						.put("lng", c.getDouble("lng")).put("supportDistrict", c.getBoolean("supportDistrict")));
			}
			return list.toString();
		case "/city/condition":
			if (city == null) {
				return error("404", "CITY_NOT_FOUND", "城市不存在").toString();
			}
			JSONArray regions = new JSONArray();
			JSONArray cityRegions = city.getJSONArray("regions");
			for (int i = 0; i < cityRegions.length(); i++) {
				JSONObject r = cityRegions.getJSONObject(i);
				JSONArray blocks = new JSONArray();
				JSONArray regionBlocks = r.getJSONArray("blocks");
				for (int j = 0; j < regionBlocks.length(); j++) {
					blocks.put(place(regionBlocks.getJSONObject(j)));
				}
				regions.put(place(r).put("blocks", blocks));
			}
			return new JSONObject().put("city", cityName)
					.put("district", new JSONObject().put("avgPrices", city.getJSONArray("avgPrices"))
							.put("kinds", data.getJSONArray("kinds")))
					.put("regions", regions).put("sell", data.getJSONObject("sell"))
					.put("rent", data.getJSONObject("rent")).toString();
		case "/city/avgPriceRange":
			if (city == null) {
				return error("404", "CITY_NOT_FOUND", "城市不存在").toString();
			}
			return new JSONObject().put("point", city.getJSONArray("point")).toString();
		case "/district/list":
			return districtPage(findDistricts(q), q, null, null).toString();
		case "/district/show":
			JSONObject d = findDistrict(cityName, q.get("region"), q.get("name"));
			return d == null ? error("404", "NOT_FOUND", "小区不存在").toString() : district(d).toString();
		case "/district/fetchByKeyword":
			d = byKeyword(cityName, q.get("keyword"));
			return d == null ? error("404", "NOT_FOUND", "未找到相关小区").toString() : district(d).toString();
		case "/map/sellHouse":
			return houseMap(q, sellHouses, "sellCount").toString();
		case "/map/rentHouse":
			return houseMap(q, rentHouses, "rentCount").toString();
		case "/sellHouse/list":
			return housePage(findHouses(q, sellHouses), q).toString();
		case "/rentHouse/list":
			return housePage(findHouses(q, rentHouses), q).toString();
		case "/sellHouse/show":
			return show(sellHouses, q.get("id"));
		case "/rentHouse/show":
			return show(rentHouses, q.get("id"));
		case "/evaluation/evaluate":
			d = findDistrict(cityName, q.get("region"), q.get("districtName"));
			double area = num(q.get("area"));
			if (d == null) {
				return error("404", "NOT_FOUND", "小区均价不存在").toString();
			}
			if (!(area > 0)) {
				return error("400", "INVALID_AREA", "面积不合法").toString();
			}
			return district(d).put("totalPrice", Math.round(d.getInt("avgPrice") * area)).toString();
		case "/chart/districtTrend":
			d = findDistrict(cityName, q.get("region"), q.get("name"));
			if (d == null) {
				return error("404", "NOT_FOUND", "小区不存在").toString();
			}
			String id = "d" + (districts.indexOf(d) + 1);
			return chart(id, q, id + " avg price").toString();
		case "/chart/cityTrend":
			if (city == null) {
				return error("404", "CITY_NOT_FOUND", "城市不存在").toString();
			}
			return chart(city.getString("spell"), q, city.getString("spell") + " avg price").toString();
		case "/sou/autocomplete":
			return new JSONArray(suggestions(cityName, q.get("keyword"))).toString();
		case "/sou/list":
			return new JSONArray()
					.put(new JSONObject().put("category", "district").put("count", String.valueOf(findDistricts(q).size())))
					.put(new JSONObject().put("category", "sell").put("count", String.valueOf(findHouses(q, sellHouses).size())))
					.put(new JSONObject().put("category", "rent").put("count", String.valueOf(findHouses(q, rentHouses).size())))
					.toString();
		case "/mobileUserStat/feedback":
			if (q.get("content").isEmpty()) {
				return error("400", "EMPTY_CONTENT", "反馈内容不能为空").toString();
			}
			// Only an empty content is refused. Any other feedback is neither stored nor
			// forwarded, and each one gets this same fixed thanks.
			return new JSONObject().put("code", "200").put("message", "OK").put("errorMessage", "感谢您的反馈").toString();
		case "/mobileUserStat/complaint":
			if (!List.of("sell", "rent", "District").contains(q.get("catgory")) || q.get("type").isEmpty()) {
				return error("400", "INVALID_COMPLAINT", "举报信息不完整").toString();
			}
			// A complaint with a known category and a non-empty type is accepted without being
			// kept anywhere, so nothing later can read it back.
			return new JSONObject().put("message", "OK").toString();
		case "/mobileUserStat/favorite":
			if (q.get("type").isEmpty() || q.get("id").isEmpty()) {
				return error("400", "INVALID_FAVORITE", "收藏信息不完整").toString();
			}
			String serverId = String.valueOf(favoriteSeq.incrementAndGet());
			favorites.put(serverId, q.get("imei") + "/" + q.get("type") + "/" + q.get("id") + "/" + cityName);
			return new JSONObject().put("id", serverId).toString();
		case "/mobileUserStat/removeFavorite":
			if (favorites.remove(q.get("id")) == null) {
				return error("404", "NOT_FOUND", "收藏不存在").toString();
			}
			return new JSONObject().put("result", "ok").toString();
		default:
			return error("404", "NOT_FOUND", "接口不存在").toString();
		}
	}

	private static JSONObject error(String code, String errorcode, String text) throws Exception {
		return new JSONObject().put("code", code).put("errorcode", errorcode).put("errorMessage", text)
				.put("message", "ERROR");
	}

	/** A token is a nonce followed by a digest of the account's secret and that nonce, so it stays checkable. */
	private String token(String nonce) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(
				(data.getJSONObject("account").getString("secret") + nonce).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(nonce);
		for (int i = 0; i < 12; i++) {
			sb.append(String.format("%02x", digest[i]));
		}
		return sb.toString();
	}

	private boolean validToken(String t) throws Exception {
		return t.length() == 32 && t.equals(token(t.substring(0, 8)));
	}

	// ---------------------------------------------------------------- query values

	/** Splits the raw query; a value "null" counts as empty and, for a repeated key, the last non-empty wins. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null ? "" : v;
			}
		};
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1)).trim();
			if (value.equals("null")) {
				value = "";
			}
			if (!value.isEmpty() || !q.containsKey(key)) {
				q.put(key, value);
			}
		}
		return q;
	}

	/** Lenient form decoding as UTF-8: '+' is a blank, a '%' not followed by two hex digits stays as it is. */
	private static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				bytes.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A number in any of the client's forms ("81", "3645000.0", "1.1E7", "399,042,000,000"); NaN if none. */
	private static double num(String s) {
		String digits = s.replaceAll("[^0-9.eE+-]", "");
		try {
			return digits.isEmpty() ? Double.NaN : Double.parseDouble(digits);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static boolean inRange(double v, String start, String end) {
		double lo = num(start);
		double hi = num(end);
		return (Double.isNaN(lo) || v >= lo) && (Double.isNaN(hi) || v <= hi);
	}

	private String cityName(Map<String, String> q) throws Exception {
		String name = q.get("city").replace("市", "");
		return name.isEmpty() ? data.getString("defaultCity") : name;
	}

	/** Region names are compared without their suffix: "东城区" and "东城" are the same region. */
	private static boolean sameRegion(String param, String region) {
		return param.isEmpty() || norm(param).equals(norm(region));
	}

	private static String norm(String region) {
		return region.replaceAll("新区|区|县|\\(.*\\)", "").trim();
	}

	private static boolean matches(String param, String value) {
		return param.isEmpty() || param.equals(value);
	}

	private static boolean contains(String keyword, JSONObject o, String... keys) throws Exception {
		if (keyword.isEmpty()) {
			return true;
		}
		for (String k : keys) {
			if (o.has(k) && o.getString(k).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> page(List<JSONObject> all, Map<String, String> q) {
		double size = num(q.get("pageSize"));
		double index = num(q.get("pageIndex"));
		int n = size >= 1 ? (int) size : 20;
		int from = (index >= 1 ? (int) index - 1 : 0) * n;
		return all.subList(Math.min(from, all.size()), Math.min(from + n, all.size()));
	}

	// ---------------------------------------------------------------- districts

	private List<JSONObject> findDistricts(Map<String, String> q) throws Exception {
		String city = cityName(q);
		double latA = num(q.get("latA")) / 1e10, lngA = num(q.get("lngA")) / 1e10;
		double latB = num(q.get("latB")) / 1e10, lngB = num(q.get("lngB")) / 1e10;
		boolean box = !Double.isNaN(latA + lngA + latB + lngB);
		double lat = num(q.get("lat")) / 1e10, lng = num(q.get("lng")) / 1e10, radius = num(q.get("radius"));
		boolean circle = !box && !Double.isNaN(lat + lng + radius);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : districts) {
			double dLat = d.getDouble("lat"), dLng = d.getDouble("lng");
			if (d.getString("city").equals(city) && sameRegion(q.get("region"), d.getString("region"))
					&& matches(q.get("block"), d.getString("block")) && matches(q.get("kind"), d.getString("kind"))
					&& contains(q.get("keyword"), d, "name", "address", "block", "region")
					&& d.getString("name").contains(q.get("name"))
					&& inRange(d.getInt("avgPrice"), q.get("avgPriceStart"), q.get("avgPriceEnd"))
					&& (!box || (dLat >= Math.min(latA, latB) && dLat <= Math.max(latA, latB)
							&& dLng >= Math.min(lngA, lngB) && dLng <= Math.max(lngA, lngB)))
					&& (!circle || metres(lat, lng, dLat, dLng) <= radius)) {
				found.add(d);
			}
		}
		// a name asks for that district where one has it exactly, otherwise for the names that contain it
		List<JSONObject> exact = new ArrayList<JSONObject>();
		for (JSONObject d : found) {
			if (d.getString("name").equals(q.get("name"))) {
				exact.add(d);
			}
		}
		if (!exact.isEmpty()) {
			found = exact;
		}
		if (circle) {
			found.sort(Comparator.comparingDouble(d -> metres(lat, lng, d.optDouble("lat"), d.optDouble("lng"))));
		}
		return found;
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private JSONObject findDistrict(String city, String region, String name) throws Exception {
		for (JSONObject d : districts) {
			if (d.getString("city").equals(city) && d.getString("name").equals(name)
					&& sameRegion(region, d.getString("region"))) {
				return d;
			}
		}
		return null;
	}

	/** The district whose name is the keyword, else whose name contains it, else whose address, block or region does. */
	private JSONObject byKeyword(String city, String keyword) throws Exception {
		JSONObject best = null;
		int bestScore = 0;
		for (JSONObject d : districts) {
			String name = d.getString("name");
			int score = keyword.isEmpty() || !d.getString("city").equals(city) ? 0
					: name.equals(keyword) ? 3 : name.contains(keyword) ? 2
							: contains(keyword, d, "address", "block", "region") ? 1 : 0;
			if (score > bestScore) {
				best = d;
				bestScore = score;
			}
		}
		return best;
	}

	/** The district as the parsers read it: coordinates x 1e10, one stat entry, counts of its houses. */
	private JSONObject district(JSONObject d) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "name", "city", "region", "block", "kind", "address", "description", "developer",
				"estateCompany", "buildArea", "allArea" }) {
			o.put(k, d.getString(k));
		}
		o.put("lat", Math.round(d.getDouble("lat") * 1e10)).put("lng", Math.round(d.getDouble("lng") * 1e10));
		o.put("pics", d.getJSONArray("pics"));
		String avg = String.valueOf(d.getInt("avgPrice"));
		o.put("stat", new JSONArray().put(new JSONObject().put("avgPrice", avg).put("defaultAvgPrice", avg)
				.put("defaultMarkup", d.getString("markup")).put("defaultWeekMarkup", d.getString("weekMarkup"))
				.put("weekMarkup", d.getString("weekMarkup")).put("weekend", data.getString("weekend"))));
		o.put("sellCount", String.valueOf(housesOf(sellHouses, d).size()));
		o.put("rentCount", String.valueOf(housesOf(rentHouses, d).size()));
		return o;
	}

	private static List<JSONObject> housesOf(List<JSONObject> houses, JSONObject d) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject h : houses) {
			if (h.getString("districtName").equals(d.getString("name")) && h.getString("city").equals(d.getString("city"))) {
				found.add(h);
			}
		}
		return found;
	}

	private JSONObject districtPage(List<JSONObject> all, Map<String, String> q, List<JSONObject> houses,
			String countKey) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject d : page(all, q)) {
			JSONObject o = district(d);
			if (countKey != null) {
				o.put(countKey, String.valueOf(housesOf(houses, d).size()));
			}
			array.put(o);
		}
		return new JSONObject().put("totleSize", String.valueOf(all.size())).put("districts", array);
	}

	/** Districts in the box or circle that have houses under the price, area and room filters, with their count. */
	private JSONObject houseMap(Map<String, String> q, List<JSONObject> houses, String countKey) throws Exception {
		List<JSONObject> matching = findHouses(q, houses);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : findDistricts(q)) {
			if (!housesOf(matching, d).isEmpty()) {
				found.add(d);
			}
		}
		return districtPage(found, q, matching, countKey);
	}

	private static JSONObject place(JSONObject p) throws Exception {
		return new JSONObject().put("name", p.getString("name"))
				.put("lat", String.valueOf(Math.round(p.getDouble("lat") * 1e10)))
				.put("lng", String.valueOf(Math.round(p.getDouble("lng") * 1e10)));
	}

	// ---------------------------------------------------------------- houses

	private List<JSONObject> findHouses(Map<String, String> q, List<JSONObject> houses) throws Exception {
		String city = cityName(q);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject h : houses) {
			double room = num(q.get("room"));
			if (h.getString("city").equals(city) && sameRegion(q.get("region"), h.getString("region"))
					&& matches(q.get("block"), h.getString("block"))
					&& matches(q.get("districtName"), h.getString("districtName"))
					&& contains(q.get("keyword"), h, "name", "districtName", "address", "block", "region")
					&& inRange(h.getInt("totalPrice"), q.get("totalPriceStart"), q.get("totalPriceEnd"))
					&& inRange(h.getInt("area"), q.get("areaStart"), q.get("areaEnd"))
					&& (Double.isNaN(room) || room == h.getInt("room"))) {
				found.add(h);
			}
		}
		return found;
	}

	private static JSONObject housePage(List<JSONObject> all, Map<String, String> q) throws Exception {
		return new JSONObject().put("totalCount", String.valueOf(all.size())).put("houses", new JSONArray(page(all, q)));
	}

	private static String show(List<JSONObject> houses, String id) throws Exception {
		for (JSONObject h : houses) {
			if (h.getString("id").equals(id)) {
				return h.toString();
			}
		}
		return error("404", "NOT_FOUND", "房源不存在").toString();
	}

	// ---------------------------------------------------------------- search, charts, images, location

	/** District names of the city that contain the keyword, those starting with it first. */
	private List<String> suggestions(String city, String keyword) throws Exception {
		Set<String> first = new LinkedHashSet<String>();
		Set<String> rest = new LinkedHashSet<String>();
		if (!keyword.isEmpty()) {
			List<JSONObject> all = new ArrayList<JSONObject>(districts);
			all.addAll(sellHouses);
			all.addAll(rentHouses);
			for (JSONObject o : all) {
				String name = o.has("districtName") ? o.getString("districtName") : o.getString("name");
				if (o.getString("city").equals(city) && name.contains(keyword)) {
					(name.startsWith(keyword) ? first : rest).add(name);
				}
			}
		}
		first.addAll(rest);
		return new ArrayList<String>(first).subList(0, Math.min(10, first.size()));
	}

	/** The chart URL ends in "&chdl=" and a plain legend: the client encodes the text after that marker. */
	private static JSONObject chart(String name, Map<String, String> q, String legend) throws Exception {
		double w = num(q.get("width")), h = num(q.get("height"));
		return new JSONObject().put("chart", IMAGE_HOST + "/chart/" + name + ".png?width=" + (w > 0 ? (int) w : 280)
				+ "&height=" + (h > 0 ? (int) h : 160) + "&chdl=" + legend);
	}

	/** A plain placeholder: one solid colour, blue for charts, grey-green for photos. */
	private static byte[] image(String path, Map<String, String> q) throws IOException {
		double w = num(q.get("width")), h = num(q.get("height"));
		BufferedImage img = new BufferedImage(w >= 1 && w <= 1000 ? (int) w : 120, h >= 1 && h <= 1000 ? (int) h : 90,
				BufferedImage.TYPE_INT_RGB);
		// Only the path prefix picks the colour, so every chart comes back as one flat blue
		// rectangle and every photo as one flat grey-green rectangle. The legend, name and other
		// query values in the URL change nothing in the picture; only width and height set its
		// size.
		int rgb = path.startsWith("/chart/") ? 0x9FC5E8 : 0xB6C7A9;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Cell-tower geolocation: the first tower of the request, looked up in the data's cells; unknown gives {}. */
	private JSONObject location(String body) throws Exception {
		JSONObject tower;
		try {
			tower = new JSONObject(body).getJSONArray("cell_towers").getJSONObject(0);
		} catch (Exception e) {
			return new JSONObject();
		}
		JSONArray cells = data.getJSONArray("cells");
		for (int i = 0; i < cells.length(); i++) {
			JSONObject c = cells.getJSONObject(i);
			if (c.getInt("cid") == tower.optInt("cell_id", -1) && c.getInt("lac") == tower.optInt("location_area_code", -1)
					&& c.getInt("mcc") == tower.optInt("mobile_country_code", -1)
					&& c.getInt("mnc") == tower.optInt("mobile_network_code", -1)) {
				JSONObject address = new JSONObject();
				for (String k : new String[] { "country", "country_code", "region", "city", "street", "street_number" }) {
					address.put(k, c.getString(k));
				}
				// The position is the cell's stored latitude and longitude, and the accuracy is
				// fixed at 800 metres for every known cell. Signal strength, timing and any other
				// towers in the request play no part in the answer.
				return new JSONObject().put("location", new JSONObject().put("latitude", c.getDouble("lat"))
						.put("longitude", c.getDouble("lng")).put("accuracy", 800.0).put("address", address))
						.put("access_token", "2:" + token(String.format("%08x", random.nextInt())));
			}
		}
		return new JSONObject();
	}
}
