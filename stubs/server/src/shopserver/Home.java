/*
 * Stand-in for the shop's server, which can't be had here: the launch, home page, browsing and personal
 * centre requests (ads, skin, version, store, goods lists, categories, events, nearby stores, messages,
 * warranty cards, about), answered from data/shop.json and the state; plus the files and web pages it serves.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.str;

public class Home {

	static final int PAGE = 10;

	public static void install(ShopServer s) throws Exception {
		JsonObject shop = s.shop;
		files(s);

		s.register("UAD", p -> shop.getAsJsonArray("ads").size() == 0 ? code(1001) : ok(shop.get("ads")));
		s.register("USELOG", p -> code(1000));
		s.register("UPDATE", p -> {
			JsonObject r = ok(shop.get("version"));
			r.add("jf", shop.get("jf"));
			return r;
		});
		s.register("SKIN", p -> ok(shop.get("skin")));
		s.register("SERVICE", p -> ok(shop.get("service")));
		s.register("SHOP", p -> ok(shop.get("store")));
		s.register("ABOUT", p -> ok(shop.get("about")));
		s.register("CLIST", p -> ok(shop.get("categories")));

		// goods lists, newest first, cursor paged by id
		s.register("INDEX", p -> goodsPage(s, p, g -> true));
		s.register("GOODL", p -> {
			if (str(p, "uid").equals(str(shop, "uid"))) {
				return goodsPage(s, p, g -> true);
			}
			for (JsonObject st : list(shop.getAsJsonArray("stores"))) {
				if (str(st, "uid").equals(str(p, "uid"))) {
					JsonObject r = goodsPage(s, p, g -> st.getAsJsonArray("goods").contains(g.get("id")));
					JsonObject app = new JsonObject();
					for (String k : new String[] {"brand", "app_name", "address", "phone"}) {
						app.add(k, st.get(k));
					}
					r.add("app", ShopServer.strings(app));
					return r;
				}
			}
			return code(1001);
		});
		s.register("DGLIST", p -> goodsPage(s, p, g -> !str(g, "dprice").equals("0")));
		s.register("PEOBUY", p -> goodsPage(s, p, g -> attr(g, "4")));
		s.register("GATTR", p -> goodsPage(s, p, g -> attr(g, str(p, "attr"))));
		s.register("GSEARCH", p -> {
			String wd = str(p, "wd").trim().toLowerCase();
			return wd.isEmpty() ? code(1001) : goodsPage(s, p, g -> str(g, "name").toLowerCase().contains(wd));
		});
		s.register("GCATE", p -> {
			Set<String> cids = new HashSet<String>();
			subtree(shop.getAsJsonArray("categories"), str(p, "cid"), false, cids);
			return goodsPage(s, p, g -> cids.contains(str(g, "cid")));
		});
		s.register("ATTR", p -> {
			JsonObject r = new JsonObject();
			String[] keys = {"today", "week", "ulike"};
			for (int i = 0; i < 3; i++) {
				JsonArray a = new JsonArray();
				for (JsonObject g : goods(s, attr(i + 1))) {
					if (a.size() < 6) {
						a.add(item(g));
					}
				}
				r.add(keys[i], a);
			}
			return ok(r);
		});
		s.register("NEWJIFEN", p -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			boolean exchange = str(p, "type").equals("1");
			for (JsonObject g : goods(s, g -> exchange ? str(g, "jifen").equals("1")
					: str(g, "jifen").equals("0") && !str(g, "balance").equals("0"))) {
				JsonObject r = item(g);
				if (exchange) {
					// the points-exchange rows carry the points price as price and the stock as balance
					r.add("price", g.get("balance"));
					r.add("balance", g.get("amount"));
				}
				rows.add(r);
			}
			return ShopServer.pages(rows, p, PAGE);
		});
		s.register("INFO", p -> {
			JsonObject g = goods(s, str(p, "id"));
			if (g == null) {
				return code(1001);
			}
			JsonObject r = g.deepCopy();
			r.remove("cid");
			r.remove("attr");
			r.addProperty("shopaddress", str(shop.getAsJsonObject("service"), "address"));
			r.addProperty("shopphone", str(shop.getAsJsonObject("service"), "phone"));
			if (g.has("pro")) {
				JsonObject pro = g.getAsJsonArray("pro").get(0).getAsJsonObject();
				for (JsonObject v : list(g.getAsJsonArray("pro"))) {
					if (str(v, "id").equals(str(p, "pid"))) {
						pro = v;
					}
				}
				JsonObject proM = new JsonObject();
				proM.add("id", pro.get("id"));
				proM.add("value", pro.get("value"));
				r.add("proM", proM);
				r.add(str(g, "dprice").equals("0") ? "price" : "dprice", pro.get("price"));
				r.add("amount", pro.get("inventory"));
			}
			return ok(r);
		});

		// events, newest first
		s.register("ACTIVITY", p -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject e : list(shop.getAsJsonArray("events"))) {
				JsonObject r = e.deepCopy();
				r.remove("goods");
				rows.add(r);
			}
			return ShopServer.cursor(rows, p, "id", "id", PAGE);
		});
		s.register("GETACT", p -> {
			for (JsonObject e : list(shop.getAsJsonArray("events"))) {
				if (str(e, "id").equals(str(p, "id"))) {
					JsonObject r = e.deepCopy();
					r.remove("goods");
					JsonArray good = new JsonArray();
					for (JsonElement id : e.getAsJsonArray("goods")) {
						good.add(item(goods(s, id.getAsString())));
					}
					r.add("good", good);
					return ok(r);
				}
			}
			return code(1001);
		});

		// nearby stores: by distance from the given place (else the shop's), paged by distance
		s.register("AROUND", p -> {
			JsonObject at = shop.getAsJsonObject("location");
			double lng = str(p, "longi").isEmpty() ? at.get("lng").getAsDouble() : Double.parseDouble(str(p, "longi"));
			double lat = str(p, "lati").isEmpty() ? at.get("lat").getAsDouble() : Double.parseDouble(str(p, "lati"));
			String name = str(p, "name").toLowerCase();
			double after = str(p, "action").equals("DOWN") ? Double.parseDouble(str(p, "length")) : -1;
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject st : list(shop.getAsJsonArray("stores"))) {
				double km = km(lng, lat, st.get("lng").getAsDouble(), st.get("lat").getAsDouble());
				String length = String.format(Locale.ROOT, "%.2f", km);
				if (str(st, "app_name").toLowerCase().contains(name) && Double.parseDouble(length) > after) {
					JsonObject r = new JsonObject();
					for (String k : new String[] {"uid", "app_name", "address", "picture"}) {
						r.add(k, st.get(k));
					}
					r.addProperty("length", length);
					rows.add(r);
				}
			}
			rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(str(r, "length"))));
			return ShopServer.cursor(rows, new JsonObject(), "", "", PAGE);
		});

		// messages: the shop's, and the user's questions with the shop's answers
		List<JsonObject> asked = new ArrayList<JsonObject>();
		s.register("UASK", p -> {
			ShopServer.User u = s.user(p);
			if (u == null || str(p, "ask").trim().isEmpty()) {
				return code(1001);
			}
			JsonObject q = new JsonObject();
			q.addProperty("id", "q" + s.nextId());
			q.addProperty("phone", u.phone);
			q.addProperty("content", str(p, "ask"));
			q.addProperty("addtime", ShopServer.now());
			q.addProperty("an_content", str(shop, "autoanswer"));
			q.addProperty("an_time", ShopServer.now());
			synchronized (asked) {
				asked.add(q);
			}
			return code(1000);
		});
		s.register("MLIST", p -> {
			ShopServer.User u = s.user(p);
			JsonArray my = new JsonArray();
			synchronized (asked) {
				for (JsonObject q : asked) {
					if (u != null && str(q, "phone").equals(u.phone)) {
						JsonObject r = q.deepCopy();
						r.remove("phone");
						my.add(r);
					}
				}
			}
			JsonArray all = shop.getAsJsonArray("messages");
			JsonObject r = code(all.size() + my.size() == 0 ? 1001 : 1000);
			r.add("all", ShopServer.strings(all));
			r.addProperty("mine", my.size() == 0 ? 1001 : 1000);
			r.add("my", ShopServer.strings(my));
			return r;
		});

		// warranty cards: the user's, or the one whose serial a scanned code gives
		s.register("UFIXS", p -> {
			ShopServer.User u = s.user(p);
			JsonArray a = new JsonArray();
			for (JsonObject c : list(shop.getAsJsonArray("cards"))) {
				if (str(p, "code").isEmpty() ? u != null && str(c, "phone").equals(u.phone)
						: str(c, "good_unique").equals(str(p, "code"))) {
					JsonObject r = c.deepCopy();
					r.remove("phone");
					a.add(r);
				}
			}
			return a.size() == 0 ? code(1001) : ok(a);
		});

		s.register("HINT", p -> {
			ShopServer.User u = s.user(p);
			if (u == null || u.newWins == 0) {
				return code(1001);
			}
			u.newWins = 0;
			return code(1000);
		});
	}

	/** The goods with that id, or null. */
	public static JsonObject goods(ShopServer s, String id) {
		for (JsonObject g : list(s.shop.getAsJsonArray("goods"))) {
			if (str(g, "id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** The list row of goods (GoodsItem). */
	public static JsonObject item(JsonObject g) {
		JsonObject r = new JsonObject();
		for (String k : new String[] {"id", "name", "price", "dprice", "balance", "jifen"}) {
			r.add(k, g.get(k));
		}
		r.add("picture", g.getAsJsonArray("picture").get(0));
		return r;
	}

	static List<JsonObject> goods(ShopServer s, Predicate<JsonObject> which) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject g : list(s.shop.getAsJsonArray("goods"))) {
			if (which.test(g)) {
				l.add(g);
			}
		}
		return l;
	}

	static JsonObject goodsPage(ShopServer s, JsonObject p, Predicate<JsonObject> which) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject g : goods(s, which)) {
			rows.add(item(g));
		}
		return ShopServer.cursor(rows, p, "id", "id", PAGE);
	}

	static Predicate<JsonObject> attr(int a) {
		return g -> attr(g, String.valueOf(a));
	}

	static boolean attr(JsonObject g, String a) {
		return ("," + str(g, "attr") + ",").contains("," + a + ",");
	}

	/** Adds the ids of category cid and of everything under it. */
	static void subtree(JsonArray cats, String cid, boolean in, Set<String> out) {
		for (JsonObject c : list(cats)) {
			boolean here = in || str(c, "id").equals(cid);
			if (here) {
				out.add(str(c, "id"));
			}
			if (c.has("children")) {
				subtree(c.getAsJsonArray("children"), cid, here, out);
			}
		}
	}

	static double km(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The files the app downloads, and the web pages it opens. */
	static void files(ShopServer s) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			File skin = new File(s.home, "skin");
			List<File> todo = new ArrayList<File>(List.of(skin.listFiles()));
			while (!todo.isEmpty()) {
				File f = todo.remove(0);
				String name = skin.toPath().relativize(f.toPath()).toString().replace('\\', '/');
				if (f.isDirectory()) {
					z.putNextEntry(new ZipEntry(name + "/"));
					todo.addAll(List.of(f.listFiles()));
				} else {
					z.putNextEntry(new ZipEntry(name));
					z.write(Files.readAllBytes(f.toPath()));
				}
				z.closeEntry();
			}
		}
		s.files.put("/files/style.zip", zip.toByteArray());

		// the upgrade package: a zip with one entry, big enough that the download shows progress
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(apk)) {
			byte[] b = new byte[200 * 1024];
			new Random(7).nextBytes(b);
			z.putNextEntry(new ZipEntry("classes.dex"));
			z.write(b);
			z.closeEntry();
		}
		s.files.put("/files/update.apk", apk.toByteArray());

		// the brand video: an MP4 file-type box only
		s.files.put("/files/brand.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
				'i', 's', 'o', 'm', 'm', 'p', '4', '1'});

		// HTTP_LOGIN8 + uid + "/id/" + gid: the goods graphic detail
		s.page("/getdir/", (path, base) -> {
			JsonObject g = goods(s, path.replaceAll(".*/id/", "").replace("/", ""));
			if (g == null) {
				return null;
			}
			StringBuilder h = new StringBuilder("<h2>" + str(g, "name") + "</h2><p>" + str(g, "description") + "</p>");
			for (JsonElement pic : g.getAsJsonArray("picture")) {
				h.append("<img src=\"").append(pic.getAsString()).append("\" width=\"100%\">");
			}
			return html(str(g, "name"), h.toString());
		});
		// HTTP_LOGIN21: the convenience services
		s.page("/convenientSer", (path, base) -> {
			StringBuilder h = new StringBuilder("<h2>" + str(s.shop.getAsJsonObject("service"), "title") + "</h2><ul>");
			for (JsonElement e : s.shop.getAsJsonArray("convenience")) {
				h.append("<li>").append(e.getAsString()).append("</li>");
			}
			return html("Services", h + "</ul><p>Tel: " + str(s.shop.getAsJsonObject("service"), "phone") + "</p>");
		});
		// HTTP_LOGIN9 + uid: the shop's share page
		s.page("/twoCode/", (path, base) -> html(str(s.shop.getAsJsonObject("service"), "title"),
				"<h2>" + str(s.shop.getAsJsonObject("service"), "title") + "</h2><p>"
						+ str(s.shop.getAsJsonObject("service"), "info") + "</p><img src=\"{base}/pic/logo.png\">"));
	}

	static Object[] html(String title, String body) {
		return new Object[] {"text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ title + "</title></head><body>" + body + "</body></html>"};
	}
}
