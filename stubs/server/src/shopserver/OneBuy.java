/*
 * Stand-in for the shop's server, which can't be had here: one-yuan buying (rounds and zones, share orders
 * paid with wallet coins, share numbers, the draw when the last share sells, records, prize addresses,
 * announcements, show-off posts), the Alipay report of every order, games (rounds and rankings) and shake
 * (daily chances, prizes, prize addresses), from data/onebuy.json and the state.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.str;

public class OneBuy {

	static final int PAGE = 10;
	static final int FIRST = 10000001;

	/** One round: its shares are numbered FIRST up; holders.get(i) is the phone holding FIRST + i. */
	static class Round {
		String bid, name, picture, issue, type, starttime, endtime = "", lucky = "", winner = "";
		int price;
		final List<String> holders = new ArrayList<String>();

		int surplus() {
			return price - holders.size();
		}

		/** The share numbers of that phone, comma-separated. */
		String numbers(String phone) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < holders.size(); i++) {
				if (holders.get(i).equals(phone)) {
					sb.append(sb.length() == 0 ? "" : ",").append(FIRST + i);
				}
			}
			return sb.toString();
		}
	}

	final ShopServer s;
	final Trade trade;
	final JsonObject data;
	final Random random = new Random();
	/** rounds by bid, in the order opened */
	final Map<String, Round> rounds = new LinkedHashMap<String, Round>();
	/** drawn rounds, latest first */
	final List<Round> announced = new ArrayList<Round>();
	/** participations {id, phone, bid, suntype, pid, address}, latest first */
	final List<JsonObject> records = new ArrayList<JsonObject>();
	/** share orders {id, order_code, phone, bid, count, price, paid} by order code */
	final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
	/** show-off posts, latest first */
	final List<JsonObject> suns = new ArrayList<JsonObject>();
	/** shake wins {id, sid, name, picture, addtime, phone, address}, latest first; shakes per phone: {day, count} */
	final List<JsonObject> wins = new ArrayList<JsonObject>();
	final Map<String, String[]> shakes = new HashMap<String, String[]>();
	final long started = System.currentTimeMillis();

	OneBuy(ShopServer s) throws Exception {
		this.s = s;
		trade = Trade.of(s);
		data = trade.data;
		for (JsonObject d : list(data.getAsJsonArray("rounds"))) {
			Round r = new Round();
			r.bid = str(d, "bid");
			r.name = str(d, "name");
			r.picture = str(d, "picture");
			r.issue = str(d, "issue");
			r.type = str(d, "type");
			r.price = d.get("price").getAsInt();
			r.starttime = str(d, "start");
			rounds.put(r.bid, r);
			for (JsonElement sale : d.getAsJsonArray("sold")) {
				sell(r, sale.getAsJsonArray().get(0).getAsString(), sale.getAsJsonArray().get(1).getAsInt());
			}
			if (r.surplus() == 0) {
				draw(r);
				r.endtime = str(d, "end");
			}
		}
		for (JsonObject d : list(data.getAsJsonArray("suns"))) {
			Round r = rounds.get(str(d, "bid"));
			post(d, r.winner);
			record(r.winner, r.bid).addProperty("suntype", "1");
		}
	}

	public static void install(ShopServer s) throws Exception {
		new OneBuy(s).handlers();
	}

	/** The state seeded from data/onebuy.json (tests change e.g. shake.prizes[n].rate or gamepage on it). */
	public static JsonObject data(ShopServer s) {
		return Trade.of(s).data;
	}

	void on(String name, ShopServer.Handler h) {
		trade.on(name, h);
	}

	static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	/** The record of phone in round bid, made when missing. */
	JsonObject record(String phone, String bid) {
		for (JsonObject r : records) {
			if (str(r, "phone").equals(phone) && str(r, "bid").equals(bid)) {
				return r;
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", s.nextId());
		r.addProperty("phone", phone);
		r.addProperty("bid", bid);
		r.addProperty("suntype", "0");
		r.addProperty("pid", "");
		r.addProperty("address", "");
		records.add(0, r);
		return r;
	}

	/** The user's record with that id (or in round bid) that won its round, or null. */
	JsonObject win(ShopServer.User u, String id, String bid) {
		for (JsonObject r : records) {
			Round round = rounds.get(str(r, "bid"));
			if ((str(r, "id").equals(id) || str(r, "bid").equals(bid)) && u != null && str(r, "phone").equals(u.phone)
					&& round.winner.equals(u.phone)) {
				return r;
			}
		}
		return null;
	}

	/** Hands out count share numbers to phone. */
	void sell(Round r, String phone, int count) {
		for (int i = 0; i < count; i++) {
			r.holders.add(phone);
		}
		record(phone, r.bid);
	}

	/** Draws the winning number among the numbers sold and announces the round. */
	void draw(Round r) {
		int i = random.nextInt(r.holders.size());
		r.lucky = String.valueOf(FIRST + i);
		r.winner = r.holders.get(i);
		r.endtime = ShopServer.now();
		announced.add(0, r);
		record(r.winner, r.bid).addProperty("suntype", "2");
		ShopServer.User u = s.users.get(r.winner);
		if (u != null) {
			u.newWins++;
		}
	}

	/** Adds a show-off post by phone: {bid, content, picture[], video, videopic, addtime}. */
	void post(JsonObject d, String phone) {
		ShopServer.User u = s.users.get(phone);
		JsonObject p = new JsonObject();
		p.addProperty("id", s.nextId());
		p.addProperty("bid", str(d, "bid"));
		p.addProperty("logo", u != null && !u.logo.isEmpty() ? u.logo : "{base}/pic/user" + phone + ".png");
		p.addProperty("name", mask(phone));
		p.addProperty("addtime", d.has("addtime") ? str(d, "addtime") : ShopServer.now());
		p.addProperty("content", str(d, "content"));
		p.addProperty("video", str(d, "video"));
		p.addProperty("videopic", str(d, "videopic"));
		p.add("picture", d.has("picture") && d.get("picture").isJsonArray() ? d.get("picture") : new JsonArray());
		suns.add(0, p);
	}

	/** The list fields of a round; once drawn, its winner (masked) and the winner's numbers. */
	JsonObject row(Round r) {
		JsonObject o = new JsonObject();
		o.addProperty("bid", r.bid);
		o.addProperty("name", r.name);
		o.addProperty("picture", r.picture);
		o.addProperty("issue", r.issue);
		o.addProperty("type", r.type);
		o.addProperty("price", r.price);
		o.addProperty("starttime", r.starttime);
		o.addProperty("endtime", r.endtime);
		o.addProperty("status", r.winner.isEmpty() ? "1" : "2");
		o.addProperty("bcidphone", r.winner.isEmpty() ? "" : mask(r.winner));
		o.addProperty("bcidnumber", r.numbers(r.winner));
		return o;
	}

	void handlers() {
		oneBuy();
		prizes();
		games();
		shake();
		s.page("/onebuy/", (path, base) -> {
			Round r = rounds.get(path.replaceAll(".*/|\\.html$", ""));
			StringBuilder body = new StringBuilder();
			if (r != null) {
				body.append("<h2>").append(r.name).append("</h2><p>Issue ").append(r.issue).append(": ").append(r.price - r.surplus())
						.append(" of ").append(r.price).append(" shares sold</p><img src=\"").append(r.picture).append("\">");
			} else {
				for (JsonElement line : data.getAsJsonArray("rules")) {
					body.append(body.length() == 0 ? "<h2>" + line.getAsString() + "</h2>" : "<p>" + line.getAsString() + "</p>");
				}
			}
			return Home.html(r != null ? r.name : "One-yuan buying", body.toString());
		});
	}

	// ---- one-yuan buying ----

	void oneBuy() {
		on("ONELIST", p -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Round r : rounds.values()) {
				JsonObject o = row(r);
				if ((str(p, "status").isEmpty() || str(o, "status").equals(str(p, "status")))
						&& (str(p, "type").isEmpty() || r.type.equals(str(p, "type")))) {
					o.addProperty("paytotal", r.holders.size());
					o.addProperty("shareurl", "{base}/onebuy/" + r.bid + ".html");
					rows.add(0, o);
				}
			}
			return ShopServer.cursor(rows, p, "bid", "bid", PAGE);
		});
		on("TOPNEW", p -> {
			JsonArray a = new JsonArray();
			for (Round r : announced.subList(0, Math.min(10, announced.size()))) {
				// the app marks characters 2 to 13: the winner's masked phone
				a.add("\u2605 " + mask(r.winner) + " won issue " + r.issue + " of " + r.name);
			}
			return a.size() == 0 ? code(1001) : ok(a);
		});
		on("ADURL", p -> {
			JsonObject r = new JsonObject();
			r.addProperty("url", "{base}/onebuy/rules.html");
			JsonArray ads = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("ads")) {
				JsonObject ad = new JsonObject();
				ad.add("picture", e);
				ads.add(ad);
			}
			r.add("ad", ads);
			return ok(r);
		});
		on("CHECHORDER", p -> {
			ShopServer.User u = s.user(p);
			Round r = rounds.get(str(p, "bid"));
			if (u == null || r == null) {
				return code(1001);
			}
			JsonObject o = new JsonObject();
			o.addProperty("bid", r.bid);
			o.addProperty("name", r.name);
			o.addProperty("picture", r.picture);
			o.addProperty("price", r.price);
			o.addProperty("surplus", r.surplus());
			o.addProperty("type", r.type);
			o.addProperty("money", u.money.setScale(2).toPlainString());
			o.addProperty("paytype", str(data, "onebuy_paytype"));
			return ok(o);
		});
		on("ADDORDER", p -> {
			ShopServer.User u = s.user(p);
			Round r = rounds.get(str(p, "bid"));
			int count = Trade.count(str(p, "count"));
			String paytype = str(p, "paytype");
			if (u == null || r == null || count < 1 || !(paytype.equals("1") || paytype.equals("2") || paytype.equals("3"))) {
				return code(1001);
			}
			if (count > r.surplus()) {
				return code(1003);
			}
			BigDecimal price = new BigDecimal(r.type).multiply(BigDecimal.valueOf(count)).setScale(2);
			if (paytype.equals("3") && u.money.compareTo(price) < 0) {
				return code(1002);
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", s.nextId());
			o.addProperty("order_code", Trade.orderCode(str(o, "id")));
			o.addProperty("phone", u.phone);
			o.addProperty("bid", r.bid);
			o.addProperty("count", count);
			o.addProperty("price", price.toPlainString());
			o.addProperty("paid", false);
			orders.put(str(o, "order_code"), o);
			JsonObject reply = new JsonObject();
			reply.add("price", o.get("price"));
			reply.add("id", o.get("id"));
			reply.add("order_code", o.get("order_code"));
			reply.addProperty("name", r.name);
			return ok(reply);
		});
		on("PAYBYM", p -> {
			ShopServer.User u = s.user(p);
			JsonObject o = orders.get(str(p, "ordercode"));
			if (u == null || o == null || !str(o, "phone").equals(u.phone) || o.get("paid").getAsBoolean()) {
				return code(1001);
			}
			Round r = rounds.get(str(o, "bid"));
			int count = o.get("count").getAsInt();
			if (count > r.surplus()) {
				return code(1003);
			}
			BigDecimal price = new BigDecimal(str(o, "price"));
			if (u.money.compareTo(price) < 0) {
				return code(1002);
			}
			Trade.spend(s, u, price, "One-yuan buying: " + r.name + ", issue " + r.issue);
			o.addProperty("paid", true);
			sell(r, u.phone, count);
			if (r.surplus() == 0) {
				draw(r);
				Round next = new Round();
				next.bid = s.nextId();
				next.name = r.name;
				next.picture = r.picture;
				next.issue = String.valueOf(Integer.parseInt(r.issue) + 1);
				next.type = r.type;
				next.price = r.price;
				next.starttime = ShopServer.now();
				rounds.put(next.bid, next);
			}
			return code(1000);
		});
		on("ONEPAY", p -> {
			JsonObject found = null;
			for (JsonObject o : orders.values()) {
				if (str(o, "id").equals(str(p, "oid")) && !o.get("paid").getAsBoolean()) {
					found = o;
				}
			}
			return trade.wechat(found != null);
		});
		on("ALIPAY", p -> {
			// a report only: Alipay's own notice, which can't come here, would mark the order paid
			ShopServer.User u = s.user(p);
			JsonObject o = orders.get(str(p, "ordercode"));
			boolean known = o != null && u != null && str(o, "phone").equals(u.phone)
					|| trade.order(u, str(p, "oid"), str(p, "ordercode")) != null;
			return code(known ? 1000 : 1001);
		});
		on("ORDERLIST", p -> {
			ShopServer.User u = s.user(p);
			if (u == null) {
				return code(1001);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject rec : records) {
				Round r = rounds.get(str(rec, "bid"));
				JsonObject o = row(r);
				if (str(rec, "phone").equals(u.phone) && (str(p, "status").isEmpty() || str(o, "status").equals(str(p, "status")))) {
					o.addProperty("id", str(rec, "id"));
					o.addProperty("cid", str(rec, "id"));
					o.addProperty("surplus", r.surplus());
					o.addProperty("bnumber", r.lucky);
					o.addProperty("number", r.numbers(u.phone));
					for (String k : new String[] {"suntype", "pid", "address"}) {
						o.add(k, rec.get(k));
					}
					rows.add(o);
				}
			}
			return ShopServer.cursor(rows, p, "id", "id", PAGE);
		});
		on("GETALL", p -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Round r : announced) {
				JsonObject o = row(r);
				o.addProperty("id", r.bid);
				o.addProperty("number", r.lucky);
				rows.add(o);
			}
			return ShopServer.cursor(rows, p, "id", "id", 20);
		});
		on("SUNLIST", p -> ShopServer.cursor(suns, p, "id", "id", PAGE));
		on("ADDSUN", p -> {
			ShopServer.User u = s.user(p);
			JsonObject rec = win(u, null, str(p, "bid"));
			if (rec == null || !str(rec, "suntype").equals("2")) {
				return code(1001);
			}
			post(p, u.phone);
			rec.addProperty("suntype", "1");
			return code(1000);
		});
	}

	// ---- prize addresses (one-yuan wins, and shake wins when sid is sent) ----

	JsonObject shakeWin(ShopServer.User u, String id) {
		for (JsonObject w : wins) {
			if (u != null && str(w, "id").equals(id) && str(w, "phone").equals(u.phone)) {
				return w;
			}
		}
		return null;
	}

	void prizes() {
		on("CHECKADDRESS", p -> {
			ShopServer.User u = s.user(p);
			boolean shake = p.has("sid");
			JsonObject rec = shake ? shakeWin(u, str(p, "id")) : win(u, null, str(p, "bid"));
			if (rec == null) {
				return code(1001);
			}
			JsonObject o = new JsonObject();
			JsonObject address = rec.get("address").isJsonObject() ? rec.getAsJsonObject("address") : trade.defaultAddress(u);
			if (address != null) {
				o.add("address", address);
			}
			o.addProperty("id", str(rec, "id"));
			if (shake) {
				o.add("name", rec.get("name"));
				o.add("picture", rec.get("picture"));
			} else {
				Round r = rounds.get(str(rec, "bid"));
				o.addProperty("bid", r.bid);
				o.addProperty("name", r.name);
				o.addProperty("picture", r.picture);
				o.addProperty("shareurl", "{base}/onebuy/" + r.bid + ".html");
				o.addProperty("time", r.numbers(u.phone).split(",").length);
			}
			return ok(o);
		});
		on("ADDADDRESS", p -> {
			ShopServer.User u = s.user(p);
			JsonObject rec = p.has("sid") ? shakeWin(u, str(p, "id")) : win(u, str(p, "id"), null);
			JsonObject address = rec == null ? null : trade.address(u, str(p, "aid"));
			if (address == null) {
				return code(1001);
			}
			rec.add("address", address);
			rec.addProperty("pid", str(p, "aid"));
			rec.addProperty("description", str(p, "description"));
			return code(1000);
		});
	}

	// ---- games ----

	String time(double hours) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(started + (long) (hours * 3600000)));
	}

	JsonObject game(String id) {
		for (JsonObject g : list(data.getAsJsonArray("games"))) {
			if (str(g, "id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	void games() {
		on("GAMELIST", p -> {
			if (!str(data, "gamepage").isEmpty()) {
				JsonObject r = code(1003);
				r.addProperty("result", str(data, "gamepage"));
				return r;
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject g : list(data.getAsJsonArray("games"))) {
				JsonObject o = new JsonObject();
				for (String k : new String[] {"id", "name", "img"}) {
					o.add(k, g.get(k));
				}
				rows.add(o);
			}
			JsonObject q = p.deepCopy();
			if (str(p, "id").isEmpty()) {
				q.addProperty("p", "1");
			}
			return ShopServer.pages(rows, q, PAGE);
		});
		on("GAMEROUND", p -> {
			JsonObject g = game(str(p, "id"));
			if (g == null) {
				return code(1001);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			long now = System.currentTimeMillis();
			for (JsonObject d : list(g.getAsJsonArray("rounds"))) {
				long start = started + (long) (d.get("start").getAsDouble() * 3600000);
				long end = start + (long) (d.get("hours").getAsDouble() * 3600000);
				String type = str(p, "type");
				if (type.equals("2") && (now < start || now >= end) || type.equals("3") && now < end) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.add("rid", d.get("rid"));
				o.add("id", d.get("id"));
				o.addProperty("stime", time(d.get("start").getAsDouble()));
				o.addProperty("etime", time(d.get("start").getAsDouble() + d.get("hours").getAsDouble()));
				o.addProperty("time", now >= end ? 0 : ((now < start ? start : end) - now) / 1000);
				o.addProperty("link", "{base}/game/" + str(d, "rid") + ".html");
				rows.add(0, o);
			}
			return ShopServer.pages(rows, p, PAGE);
		});
		on("GAMESCORE", p -> {
			for (JsonObject g : list(data.getAsJsonArray("games"))) {
				for (JsonObject d : list(g.getAsJsonArray("rounds"))) {
					if (str(d, "rid").equals(str(p, "rid"))) {
						List<JsonObject> rows = new ArrayList<JsonObject>();
						for (JsonObject sc : list(d.getAsJsonArray("scores"))) {
							JsonObject o = new JsonObject();
							o.addProperty("sid", str(d, "rid") + "-" + str(sc, "phone"));
							o.addProperty("phone", mask(str(sc, "phone")));
							o.add("score", sc.get("score"));
							o.add("jifen", sc.get("jifen"));
							o.addProperty("logo", "{base}/pic/user" + str(sc, "phone") + ".png");
							rows.add(o);
						}
						rows.sort((a, b) -> Double.compare(Double.parseDouble(str(b, "score")), Double.parseDouble(str(a, "score"))));
						return ShopServer.pages(rows, p, PAGE);
					}
				}
			}
			return code(1001);
		});
		// the page a round's "enter" opens
		s.page("/game/", (path, base) -> {
			String title = "Games", body = "";
			for (JsonObject g : list(data.getAsJsonArray("games"))) {
				for (JsonObject d : list(g.getAsJsonArray("rounds"))) {
					if (path.endsWith("/" + str(d, "rid") + ".html")) {
						title = str(g, "name");
						body = "<h2>" + title + "</h2><p>" + str(d, "id") + "</p><img src=\"" + str(g, "img") + "\">";
					}
				}
			}
			return Home.html(title, body);
		});
	}

	// ---- shake ----

	void shake() {
		JsonObject conf = data.getAsJsonObject("shake");
		on("ADDSHAKE", p -> {
			ShopServer.User u = s.user(p);
			if (u == null) {
				return code(1001);
			}
			String day = ShopServer.now().substring(0, 10);
			String[] used = shakes.get(u.phone);
			if (used == null || !used[0].equals(day)) {
				used = new String[] {day, "0"};
				shakes.put(u.phone, used);
			}
			if (Integer.parseInt(used[1]) >= conf.get("chances").getAsInt()) {
				return code(1003);
			}
			used[1] = String.valueOf(Integer.parseInt(used[1]) + 1);
			int roll = random.nextInt(100);
			for (JsonObject prize : list(conf.getAsJsonArray("prizes"))) {
				roll -= prize.get("rate").getAsInt();
				if (roll < 0 && prize.get("stock").getAsInt() > 0) {
					prize.addProperty("stock", prize.get("stock").getAsInt() - 1);
					JsonObject w = new JsonObject();
					w.addProperty("id", s.nextId());
					w.add("sid", prize.get("sid"));
					w.add("name", prize.get("name"));
					w.add("picture", prize.get("picture"));
					w.addProperty("addtime", ShopServer.now());
					w.addProperty("phone", u.phone);
					w.addProperty("address", "");
					wins.add(0, w);
					JsonObject r = new JsonObject();
					r.add("name", w.get("name"));
					r.add("picture", w.get("picture"));
					return ok(r);
				}
				if (roll < 0) {
					break;
				}
			}
			return code(1001);
		});
		on("CIDLIST", p -> {
			ShopServer.User u = s.user(p);
			if (u == null) {
				return code(1001);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject w : wins) {
				if (str(w, "phone").equals(u.phone)) {
					JsonObject o = new JsonObject();
					for (String k : new String[] {"id", "sid", "name", "addtime", "picture", "address"}) {
						o.add(k, w.get(k));
					}
					rows.add(o);
				}
			}
			return ShopServer.cursor(rows, p, "id", "id", PAGE);
		});
	}
}
