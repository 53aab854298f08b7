/*
 * Stand-in for the shop's server, which can't be had here: the app POSTs JSON {"request":NAME,"param":{...}}
 * as the raw body to its PHP addresses. This frame answers every path, routes by the request name to the
 * handlers the parts register, keeps its state in memory (seeded from stubs/server/data), and serves files:
 * pictures, the skin zip, the upgrade package, web pages, and OSS objects the app uploads.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopServer {

	/** Answers one request: gets its param object, returns the whole reply ({"code":..., ...}). */
	public interface Handler {
		JsonObject handle(JsonObject param) throws Exception;
	}

	/** A GET answer: {content type, text}, or null for none. */
	public interface Page {
		Object[] get(String path, String base) throws Exception;
	}

	/** One app user; money and points are shared by the parts (wallet, points ledger). */
	public static class User {
		public String phone, pwd, logo = "", token;
		public BigDecimal money = BigDecimal.ZERO;
		public int points;
		/** one-buy wins not yet announced to the user (HINT answers 1000 once and clears it) */
		public int newWins;
		/** points ledger, newest first: {addtime, type "1" in / "2" out, num, balance} */
		public final List<JsonObject> pointsLog = new ArrayList<JsonObject>();
		/** wallet log, newest first (server2 fills it): {id, type (text), count, addtime} */
		public final List<JsonObject> moneyLog = new ArrayList<JsonObject>();

		/** Adds (or, negative, takes) points and writes the ledger row. */
		public void addPoints(int num) {
			points += num;
			JsonObject row = new JsonObject();
			row.addProperty("addtime", now());
			row.addProperty("type", num >= 0 ? "1" : "2");
			row.addProperty("num", Math.abs(num));
			row.addProperty("balance", points);
			pointsLog.add(0, row);
		}
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final File home;
	public final JsonObject shop;
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
	/** SMS codes MSGCODE made, by phone + "/" + type ("1" register, "4" forgotten password) */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** bytes served by GET, by path (uploads, pictures, skin zip, package, video) */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private HttpServer http;
	private ExecutorService pool;

	public ShopServer() throws Exception {
		home = new File(System.getProperty("shop.home", "stubs/server"));
		shop = data("shop.json");
		Home.install(this);
		Account.install(this);
		Trade.install(this);
		OneBuy.install(this);
	}

	public static void main(String[] args) throws Exception {
		ShopServer s = new ShopServer();
		System.out.println("shop server on port " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	/** Binds 127.0.0.1:port (0 = a free port) and returns the bound port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	/** Registers the handler of a request name. "UAD.address" is UAD carrying a token or id. */
	public void register(String request, Handler h) {
		handlers.put(request, h);
	}

	/** Registers a GET answer for paths that contain the given text. */
	public void page(String pathPart, Page p) {
		pages.put(pathPart, p);
	}

	/** Reads a JSON object from stubs/server/data. */
	public JsonObject data(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(home, "data/" + name).toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** Creates a user (phone, MD5 password hash as the app sends it). */
	public User addUser(String phone, String pwd) {
		User u = new User();
		u.phone = phone;
		u.pwd = pwd.toLowerCase();
		users.put(phone, u);
		return u;
	}

	/** Gives the user a new token (older tokens stay valid: the app never handles expiry). */
	public String login(User u) {
		u.token = md5(u.phone + nextId() + System.nanoTime());
		tokens.put(u.token, u);
		return u.token;
	}

	/** The user of the param's token, or null. */
	public User user(JsonObject p) {
		return tokens.get(str(p, "token"));
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (ex.getRequestMethod().equals("PUT")) {
				files.put(path, body);
				String md5 = md5(body).toUpperCase();
				ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
				ex.getResponseHeaders().set("x-oss-request-id", nextId());
				log("PUT " + path + " " + body.length + " bytes");
				ex.sendResponseHeaders(200, -1);
			} else if (ex.getRequestMethod().equals("POST") && body.length > 0 && body[0] == '{') {
				JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				String name = str(req, "request");
				JsonObject param = req.has("param") && req.get("param").isJsonObject()
						? req.getAsJsonObject("param") : new JsonObject();
				if (name.equals("UAD") && (param.has("token") || param.has("id"))) {
					name = "UAD.address";
				}
				Handler h = handlers.get(name);
				JsonObject reply = h == null ? code(1001) : h.handle(param);
				String text = GSON.toJson(reply).replace("{base}", base);
				log(path + " " + name + " " + param + " -> " + (text.length() > 300 ? text.substring(0, 300) + "…" : text)
						+ (h == null ? " (no handler)" : ""));
				send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] b = files.get(path);
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip"
						: path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
				if (b == null && path.startsWith("/pic/")) {
					b = png(path);
					type = "image/png";
				}
				for (Map.Entry<String, Page> e : pages.entrySet()) {
					if (b == null && path.contains(e.getKey())) {
						Object[] r = e.getValue().get(path, base);
						if (r != null) {
							type = (String) r[0];
							b = ((String) r[1]).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
						}
					}
				}
				log(ex.getRequestMethod() + " " + path + (b == null ? " -> 404" : " -> " + b.length + " bytes"));
				if (b == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					send(ex, 200, type, b);
				}
			}
		} catch (Exception e) {
			log("error on " + path + ": " + e);
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	// ---- replies ----

	/** {"code":n} */
	public static JsonObject code(int n) {
		JsonObject o = new JsonObject();
		o.addProperty("code", n);
		return o;
	}

	/** {"code":1000,"result":result} with every scalar of result a string. */
	public static JsonObject ok(JsonElement result) {
		JsonObject o = code(1000);
		o.add("result", strings(result));
		return o;
	}

	/** A copy of e with every scalar a JSON string: integers as plain digits, null as "". */
	public static JsonElement strings(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return new JsonPrimitive("");
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(strings(x));
			}
			return a;
		}
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				o.add(x.getKey(), strings(x.getValue()));
			}
			return o;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isNumber()) {
			BigDecimal d = p.getAsBigDecimal();
			return new JsonPrimitive(d.stripTrailingZeros().scale() <= 0 && d.scale() <= 1
					? d.toBigInteger().toString() : d.toPlainString());
		}
		return new JsonPrimitive(p.getAsString());
	}

	/**
	 * Cursor paging as the app pages: without action "DOWN" the first rows, with it the rows after the row
	 * whose key equals the param's cursor (none after an unknown cursor). No rows left answers {"code":1001}.
	 */
	public static JsonObject cursor(List<JsonObject> rows, JsonObject p, String key, String cursorParam, int size) {
		int from = 0;
		if (str(p, "action").equals("DOWN")) {
			String last = str(p, cursorParam);
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (str(rows.get(i), key).equals(last)) {
					from = i + 1;
				}
			}
		}
		return slice(rows, from, size);
	}

	/** Page paging by the param "p" ("1", "2", …); past the end {"code":1001}. */
	public static JsonObject pages(List<JsonObject> rows, JsonObject p, int size) {
		String n = str(p, "p");
		return slice(rows, ((n.isEmpty() ? 1 : Integer.parseInt(n)) - 1) * size, size);
	}

	private static JsonObject slice(List<JsonObject> rows, int from, int size) {
		if (from >= rows.size()) {
			return code(1001);
		}
		JsonArray a = new JsonArray();
		for (JsonObject r : rows.subList(from, Math.min(rows.size(), from + size))) {
			a.add(r);
		}
		return ok(a);
	}

	// ---- small helpers ----

	/** The param's value as text, "" when absent or null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The objects of an array. */
	public static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void log(String s) {
		System.out.println("[shop] " + s);
	}

	/** A 48x48 PNG of one colour made from the path, so each picture looks different. */
	static byte[] png(String path) throws IOException {
		int c = path.hashCode() | 0x404040, w = 48;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (c >> 16);
				raw[i + 1] = (byte) (c >> 8);
				raw[i + 2] = (byte) c;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[raw.length + 64];
		int zn = d.deflate(z);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", java.util.Arrays.copyOf(z, zn));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
	}
}
