/*
 * Stand-in for the shop's server, which can't be had here: the cart, favourites, addresses, shop orders
 * (pricing with points, ordering, wallet payment, Alipay and WeChat reports, cancel, receipt, tracking) and the
 * wallet (balance, top-up tiers and orders, records). Settings come from data/onebuy.json. Alipay and WeChat
 * can't confirm a payment here, so orders and top-ups paid that way stay unpaid; the wallet pays for real.
 * No merchant back office exists here, so an order ships as soon as it is paid (at once for cash on delivery).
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
import java.util.WeakHashMap;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.str;

public class Trade {

	static final int PAGE = 10;
	static final Map<ShopServer, Trade> ALL = new WeakHashMap<ShopServer, Trade>();

	final ShopServer s;
	final JsonObject data;
	/** by user phone: addresses {id, receiver, phone, address, isdefault}, cart {id, gid, pid, count}, favourites {id, gid, pid} */
	final Map<String, List<JsonObject>> addresses = new HashMap<String, List<JsonObject>>();
	final Map<String, List<JsonObject>> carts = new HashMap<String, List<JsonObject>>();
	final Map<String, List<JsonObject>> favourites = new HashMap<String, List<JsonObject>>();
	/** shop orders by oid, oldest first */
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	/** top-up orders by oid {oid, phone, count, free}; only Alipay or WeChat could pay them */
	final Map<String, JsonObject> recharges = new HashMap<String, JsonObject>();

	Trade(ShopServer s) throws Exception {
		this.s = s;
		data = s.data("onebuy.json");
	}

	static Trade of(ShopServer s) {
		return ALL.get(s);
	}

	public static void install(ShopServer s) throws Exception {
		Trade t = new Trade(s);
		ALL.put(s, t);
		t.cart();
		t.addresses();
		t.orders();
		t.wallet();
	}

	/** Registers a handler that runs alone (the state is shared by the server's threads). */
	void on(String name, ShopServer.Handler h) {
		s.register(name, p -> {
			synchronized (s) {
				return h.handle(p);
			}
		});
	}

	static List<JsonObject> rows(Map<String, List<JsonObject>> m, ShopServer.User u) {
		return m.computeIfAbsent(u.phone, k -> new ArrayList<JsonObject>());
	}

	static JsonObject byId(List<JsonObject> rows, String id) {
		for (JsonObject r : rows) {
			if (str(r, "id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject r : rows) {
			a.add(r);
		}
		return a;
	}

	static BigDecimal money(String v) {
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	static int count(String v) {
		return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	/** The variant pid of goods g, or null. */
	static JsonObject variant(JsonObject g, String pid) {
		if (g.has("pro")) {
			for (JsonObject v : list(g.getAsJsonArray("pro"))) {
				if (str(v, "id").equals(pid)) {
					return v;
				}
			}
		}
		return null;
	}

	/** The goods fields a cart, favourite or order row shows: name, value, picture, jifen, price, dprice, balance. */
	static JsonObject show(JsonObject g, String pid) {
		JsonObject r = new JsonObject();
		JsonObject v = variant(g, pid);
		r.addProperty("name", str(g, "name"));
		r.addProperty("value", v == null ? "" : str(v, "value"));
		r.addProperty("picture", g.getAsJsonArray("picture").get(0).getAsString());
		r.addProperty("jifen", str(g, "jifen"));
		r.addProperty("price", str(g, "price"));
		String unit = unit(g, pid).toPlainString();
		r.addProperty("dprice", str(g, "jifen").equals("1") || money(unit).compareTo(money(str(g, "price"))) == 0 ? "0" : unit);
		r.addProperty("balance", str(g, "balance"));
		return r;
	}

	/** The cash price of one piece: the variant's price, else the discount price, else the price. */
	static BigDecimal unit(JsonObject g, String pid) {
		JsonObject v = variant(g, pid);
		if (v != null && money(str(v, "price")).signum() > 0) {
			return money(str(v, "price"));
		}
		return str(g, "jifen").equals("0") && money(str(g, "dprice")).signum() > 0 ? money(str(g, "dprice")) : money(str(g, "price"));
	}

	static int stock(JsonObject g, String pid) {
		JsonObject v = variant(g, pid);
		return count(v == null ? str(g, "amount") : str(v, "inventory"));
	}

	// ---- cart and favourites ----

	void cart() {
		on("UCA", p -> {
			ShopServer.User u = s.user(p);
			String gid = str(p, "gid"), pid = str(p, "pid");
			if (u == null || Home.goods(s, gid) == null) {
				return code(1001);
			}
			for (JsonObject r : rows(carts, u)) {
				if (str(r, "gid").equals(gid) && str(r, "pid").equals(pid)) {
					r.addProperty("count", r.get("count").getAsInt() + 1);
					return code(1000);
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", s.nextId());
			r.addProperty("gid", gid);
			r.addProperty("pid", pid);
			r.addProperty("count", 1);
			rows(carts, u).add(r);
			return code(1000);
		});
		on("UCL", p -> {
			ShopServer.User u = s.user(p);
			if (u == null || rows(carts, u).isEmpty()) {
				return code(1001);
			}
			JsonArray a = new JsonArray();
			for (JsonObject r : rows(carts, u)) {
				JsonObject row = show(Home.goods(s, str(r, "gid")), str(r, "pid"));
				for (String k : new String[] {"id", "gid", "pid", "count"}) {
					row.add(k, r.get(k));
				}
				a.add(row);
			}
			return ok(a);
		});
		on("UCC", p -> {
			ShopServer.User u = s.user(p);
			JsonObject r = u == null ? null : byId(rows(carts, u), str(p, "id"));
			if (r == null) {
				return code(1001);
			}
			String mark = str(p, "mark");
			int n = r.get("count").getAsInt();
			n = mark.equals("+") ? n + 1 : mark.equals("-") ? n - 1 : mark.matches("\\d+") ? Integer.parseInt(mark) : 0;
			if (n < 1) {
				return code(1001);
			}
			r.addProperty("count", n);
			return code(1000);
		});
		on("UCD", p -> {
			ShopServer.User u = s.user(p);
			JsonObject r = u == null ? null : byId(rows(carts, u), str(p, "id"));
			if (r == null) {
				return code(1001);
			}
			rows(carts, u).remove(r);
			return code(1000);
		});
		on("UFA", p -> {
			ShopServer.User u = s.user(p);
			String gid = str(p, "gid"), pid = str(p, "pid");
			if (u == null || Home.goods(s, gid) == null) {
				return code(1001);
			}
			for (JsonObject r : rows(favourites, u)) {
				if (str(r, "gid").equals(gid) && str(r, "pid").equals(pid)) {
					return code(1000);
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", s.nextId());
			r.addProperty("gid", gid);
			r.addProperty("pid", pid);
			rows(favourites, u).add(0, r);
			return code(1000);
		});
		on("UFL", p -> {
			ShopServer.User u = s.user(p);
			if (u == null || rows(favourites, u).isEmpty()) {
				return code(1001);
			}
			JsonArray a = new JsonArray();
			for (JsonObject r : rows(favourites, u)) {
				JsonObject row = show(Home.goods(s, str(r, "gid")), str(r, "pid"));
				for (String k : new String[] {"id", "gid", "pid"}) {
					row.add(k, r.get(k));
				}
				a.add(row);
			}
			return ok(a);
		});
		on("UFD", p -> {
			ShopServer.User u = s.user(p);
			JsonObject r = u == null ? null : byId(rows(favourites, u), str(p, "id"));
			if (r == null) {
				return code(1001);
			}
			rows(favourites, u).remove(r);
			return code(1000);
		});
	}

	// ---- addresses ----

	void addresses() {
		on("UAL", p -> {
			ShopServer.User u = s.user(p);
			return u == null || rows(addresses, u).isEmpty() ? code(1001) : ok(array(rows(addresses, u)));
		});
		on("UAI", p -> {
			ShopServer.User u = s.user(p);
			JsonObject r = u == null ? null : byId(rows(addresses, u), str(p, "id"));
			return r == null ? code(1001) : ok(r);
		});
		on("UAA", p -> save(p, false));
		on("UAU", p -> save(p, true));
		on("UAD.address", p -> {
			ShopServer.User u = s.user(p);
			JsonObject r = u == null ? null : byId(rows(addresses, u), str(p, "id"));
			if (r == null) {
				return code(1001);
			}
			List<JsonObject> list = rows(addresses, u);
			list.remove(r);
			if (str(r, "isdefault").equals("1") && !list.isEmpty()) {
				list.get(0).addProperty("isdefault", "1");
			}
			return code(1000);
		});
	}

	/** UAA (a new address) and UAU (the address id changed); a default address takes the flag from the others. */
	JsonObject save(JsonObject p, boolean update) {
		ShopServer.User u = s.user(p);
		if (u == null || str(p, "receiver").isEmpty() || str(p, "phone").isEmpty() || str(p, "address").isEmpty()) {
			return code(1001);
		}
		List<JsonObject> list = rows(addresses, u);
		JsonObject r;
		if (update) {
			r = byId(list, str(p, "id"));
			if (r == null) {
				return code(1001);
			}
		} else {
			r = new JsonObject();
			r.addProperty("id", s.nextId());
			list.add(r);
		}
		for (String k : new String[] {"receiver", "phone", "address"}) {
			r.addProperty(k, str(p, k));
		}
		boolean def = str(p, "isdefault").equals("1") || list.size() == 1;
		if (def) {
			for (JsonObject x : list) {
				x.addProperty("isdefault", "0");
			}
		}
		r.addProperty("isdefault", def ? "1" : "0");
		return code(1000);
	}

	/** The user's address aid as an AddressMap {aid, receiver, phone, address}, or null. */
	JsonObject address(ShopServer.User u, String aid) {
		JsonObject r = byId(rows(addresses, u), aid);
		if (r == null) {
			return null;
		}
		JsonObject m = new JsonObject();
		m.addProperty("aid", aid);
		for (String k : new String[] {"receiver", "phone", "address"}) {
			m.add(k, r.get(k));
		}
		return m;
	}

	/** The user's default address as an AddressMap, or null when the book is empty. */
	JsonObject defaultAddress(ShopServer.User u) {
		for (JsonObject r : rows(addresses, u)) {
			if (str(r, "isdefault").equals("1")) {
				return address(u, str(r, "id"));
			}
		}
		return null;
	}

	// ---- shop orders ----

	/**
	 * Prices a basket [{gid, count, pid}]: the rows shown, goods cash, freight, sum, points spent (points
	 * goods) and given (cash goods), and whether the stock covers it. Null when a goods id or count is bad.
	 */
	JsonObject bill(JsonArray goods) {
		JsonArray good = new JsonArray();
		BigDecimal cash = BigDecimal.ZERO;
		int usejf = 0, getjf = 0;
		boolean inStock = true;
		for (JsonObject item : list(goods)) {
			JsonObject g = Home.goods(s, str(item, "gid"));
			int n = count(str(item, "count"));
			String pid = str(item, "pid");
			if (g == null || n < 1) {
				return null;
			}
			JsonObject row = show(g, pid);
			row.addProperty("gid", str(g, "id"));
			row.addProperty("pid", pid);
			row.addProperty("count", n);
			row.addProperty("description", str(g, "description"));
			good.add(row);
			cash = cash.add(unit(g, pid).multiply(BigDecimal.valueOf(n)));
			if (str(g, "jifen").equals("1")) {
				usejf += count(str(g, "balance")) * n;
			} else {
				getjf += count(str(g, "balance")) * n;
			}
			inStock &= stock(g, pid) >= n;
		}
		if (good.size() == 0) {
			return null;
		}
		BigDecimal kd = cash.signum() > 0 && cash.compareTo(money(str(data, "free_from"))) < 0
				? money(str(data, "freight")) : BigDecimal.ZERO;
		JsonObject b = new JsonObject();
		b.add("good", good);
		b.addProperty("kd", kd.setScale(2).toPlainString());
		b.addProperty("sum", cash.add(kd).setScale(2).toPlainString());
		b.addProperty("getjf", getjf);
		b.addProperty("usejf", usejf);
		b.addProperty("instock", inStock);
		return b;
	}

	/** The user's order by oid or by order code, or null. */
	JsonObject order(ShopServer.User u, String oid, String ocode) {
		for (JsonObject o : orders.values()) {
			if (u != null && str(o, "phone").equals(u.phone) && (str(o, "oid").equals(oid) || str(o, "ocode").equals(ocode))) {
				return o;
			}
		}
		return null;
	}

	/** Marks the order paid and hands it to the courier. */
	void paid(JsonObject o, String paytype) {
		o.addProperty("type", "1");
		o.addProperty("paytype", paytype);
		ship(o);
	}

	void ship(JsonObject o) {
		o.addProperty("mstatus", "2");
		o.addProperty("comname", str(data, "courier"));
		o.addProperty("typenu", "SF" + str(o, "ocode"));
		JsonArray steps = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("courier_steps")) {
			JsonObject step = new JsonObject();
			step.addProperty("context", e.getAsString());
			step.addProperty("time", ShopServer.now());
			steps.add(step);
		}
		o.add("logistics", steps);
	}

	/** Takes money from the wallet and writes the wallet record. */
	static void spend(ShopServer s, ShopServer.User u, BigDecimal amount, String what) {
		u.money = u.money.subtract(amount);
		JsonObject row = new JsonObject();
		row.addProperty("id", s.nextId());
		row.addProperty("type", what);
		row.addProperty("count", amount.setScale(2).toPlainString());
		row.addProperty("addtime", ShopServer.now());
		u.moneyLog.add(0, row);
	}

	static String orderCode(String id) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
	}

	/** The WeChat prepay answer for a known order (the stand-in WeChat app then answers unpaid). */
	JsonObject wechat(boolean known) {
		if (!known) {
			return code(1001);
		}
		JsonObject r = data.getAsJsonObject("wechat").deepCopy();
		r.addProperty("prepay_id", "wx" + s.nextId());
		return ok(r);
	}

	void orders() {
		on("UOC", p -> {
			ShopServer.User u = s.user(p);
			JsonObject b = u == null || !p.has("goods") || !p.get("goods").isJsonArray() ? null : bill(p.getAsJsonArray("goods"));
			if (b == null) {
				return code(1001);
			}
			JsonObject r = new JsonObject();
			r.addProperty("uid", str(p, "uid"));
			JsonObject a = defaultAddress(u);
			if (a != null) {
				r.add("address", a);
			}
			r.add("good", b.get("good"));
			r.add("kd", b.get("kd"));
			r.add("sum", b.get("sum"));
			if (money(str(b, "kd")).signum() > 0) {
				r.addProperty("full", str(data, "full"));
			}
			r.add("getjf", b.get("getjf"));
			r.add("usejf", b.get("usejf"));
			r.addProperty("paytype", str(data, "paytype"));
			return ok(r);
		});
		on("UOA", p -> {
			ShopServer.User u = s.user(p);
			JsonObject b = u == null || !p.has("goods") || !p.get("goods").isJsonArray() ? null : bill(p.getAsJsonArray("goods"));
			JsonObject a = b == null ? null : address(u, str(p, "aid"));
			String paytype = str(p, "paytype");
			if (a == null || !("," + str(data, "paytype") + ",").contains("," + paytype + ",")) {
				return code(1001);
			}
			if (!b.get("instock").getAsBoolean()) {
				return code(1002);
			}
			int usejf = b.get("usejf").getAsInt();
			if (u.points < usejf) {
				return code(1005);
			}
			String oid = s.nextId();
			JsonObject o = new JsonObject();
			o.addProperty("oid", oid);
			o.addProperty("ocode", orderCode(oid));
			o.addProperty("phone", u.phone);
			o.addProperty("mstatus", "1");
			o.addProperty("type", "0");
			o.addProperty("paytype", paytype);
			o.add("sum", b.get("sum"));
			o.add("kd", b.get("kd"));
			o.addProperty("use", usejf);
			o.add("get", b.get("getjf"));
			o.addProperty("addtime", ShopServer.now());
			o.addProperty("description", str(p, "description"));
			a.remove("aid");
			o.add("address", a);
			o.add("goods", b.get("good"));
			o.addProperty("comname", "");
			o.addProperty("typenu", "");
			o.add("logistics", new JsonArray());
			orders.put(oid, o);
			if (usejf > 0) {
				u.addPoints(-usejf);
			}
			for (JsonObject item : list(b.getAsJsonArray("good"))) {
				JsonObject g = Home.goods(s, str(item, "gid"));
				int n = item.get("count").getAsInt();
				JsonObject v = variant(g, str(item, "pid"));
				if (v != null) {
					v.addProperty("inventory", String.valueOf(count(str(v, "inventory")) - n));
				}
				g.addProperty("amount", String.valueOf(count(str(g, "amount")) - n));
				g.addProperty("samount", String.valueOf(count(str(g, "samount")) + n));
				rows(carts, u).removeIf(r -> str(r, "gid").equals(str(item, "gid")) && str(r, "pid").equals(str(item, "pid")));
			}
			if (money(str(o, "sum")).signum() <= 0) {
				paid(o, paytype);
			} else if (paytype.equals("1")) {
				ship(o);
			}
			JsonObject r = code(1000);
			r.addProperty("oid", oid);
			r.addProperty("ordercode", str(o, "ocode"));
			r.addProperty("sum", str(o, "sum"));
			r.addProperty("usejf", String.valueOf(usejf));
			return r;
		});
		on("MPAY", p -> {
			ShopServer.User u = s.user(p);
			JsonObject o = order(u, null, str(p, "ordercode"));
			if (o == null || !str(o, "type").equals("0") || !str(o, "mstatus").equals("1")) {
				return code(1001);
			}
			BigDecimal sum = money(str(o, "sum"));
			if (u.money.compareTo(sum) < 0) {
				return code(1009);
			}
			spend(s, u, sum, "Paid order " + str(o, "ocode"));
			paid(o, "5");
			return code(1000);
		});
		on("PRIVATE", p -> ok(data.get("alipay")));
		on("WXPAY", p -> {
			JsonObject o = orders.get(str(p, "oid"));
			return wechat(o != null && str(o, "type").equals("0"));
		});
		on("UOL", p -> {
			ShopServer.User u = s.user(p);
			if (u == null) {
				return code(1001);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : orders.values()) {
				if (str(o, "phone").equals(u.phone)) {
					JsonObject r = new JsonObject();
					for (String k : new String[] {"oid", "ocode", "mstatus", "type", "paytype", "sum", "addtime"}) {
						r.add(k, o.get(k));
					}
					JsonArray goods = new JsonArray();
					for (JsonObject g : list(o.getAsJsonArray("goods"))) {
						JsonObject x = new JsonObject();
						x.add("name", g.get("name"));
						x.add("picture", g.get("picture"));
						goods.add(x);
					}
					r.add("goods", goods);
					rows.add(0, r);
				}
			}
			return ShopServer.cursor(rows, p, "oid", "id", PAGE);
		});
		on("UOI", p -> {
			JsonObject o = order(s.user(p), str(p, "oid"), null);
			if (o == null) {
				return code(1001);
			}
			JsonObject order = new JsonObject();
			order.add("id", o.get("oid"));
			for (String k : new String[] {"ocode", "type", "paytype", "mstatus", "sum", "kd", "use", "get", "addtime", "description"}) {
				order.add(k, o.get(k));
			}
			JsonObject r = new JsonObject();
			r.add("order", order);
			r.add("address", o.get("address"));
			r.add("goods", o.get("goods"));
			return ok(r);
		});
		on("UOD", p -> {
			ShopServer.User u = s.user(p);
			JsonObject o = order(u, str(p, "oid"), null);
			if (o == null || !str(o, "mstatus").equals("1") || !str(o, "type").equals("0")) {
				return code(1001);
			}
			o.addProperty("mstatus", "3");
			if (o.get("use").getAsInt() > 0) {
				u.addPoints(o.get("use").getAsInt());
			}
			for (JsonObject item : list(o.getAsJsonArray("goods"))) {
				JsonObject g = Home.goods(s, str(item, "gid"));
				int n = item.get("count").getAsInt();
				JsonObject v = variant(g, str(item, "pid"));
				if (v != null) {
					v.addProperty("inventory", String.valueOf(count(str(v, "inventory")) + n));
				}
				g.addProperty("amount", String.valueOf(count(str(g, "amount")) + n));
				g.addProperty("samount", String.valueOf(count(str(g, "samount")) - n));
			}
			return code(1000);
		});
		on("SRECEIPT", p -> {
			ShopServer.User u = s.user(p);
			JsonObject o = order(u, str(p, "oid"), null);
			if (o == null || !str(o, "mstatus").equals("2")) {
				return code(1001);
			}
			o.addProperty("mstatus", "0");
			o.addProperty("type", "1");
			if (o.get("get").getAsInt() > 0) {
				u.addPoints(o.get("get").getAsInt());
			}
			return code(1000);
		});
		on("DELORD", p -> {
			JsonObject o = order(s.user(p), null, str(p, "order_code"));
			if (o == null || str(o, "mstatus").equals("1") || str(o, "mstatus").equals("2")) {
				return code(1001);
			}
			orders.remove(str(o, "oid"));
			return code(1000);
		});
		on("LOGIS", p -> {
			JsonObject o = orders.get(str(p, "id"));
			if (o == null) {
				return code(1001);
			}
			JsonObject r = new JsonObject();
			for (String k : new String[] {"comname", "typenu", "logistics"}) {
				r.add(k, o.get(k));
			}
			return ok(r);
		});
	}

	// ---- wallet ----

	void wallet() {
		on("MONEY", p -> {
			ShopServer.User u = s.user(p);
			if (u == null) {
				return code(1001);
			}
			JsonObject r = new JsonObject();
			r.addProperty("total", u.money.setScale(2).toPlainString());
			r.addProperty("paytype", str(data, "recharge_paytype"));
			return ok(r);
		});
		on("FREE", p -> ok(data.get("recharge")));
		on("ADDREC", p -> {
			ShopServer.User u = s.user(p);
			String count = str(p, "count"), free = str(p, "free");
			boolean tier = false;
			for (JsonObject t : list(data.getAsJsonArray("recharge"))) {
				tier |= count(str(t, "recharge")) == count(count) && count(str(t, "free")) == count(free);
			}
			if (u == null || !tier || !(str(p, "paytype").equals("1") || str(p, "paytype").equals("2"))) {
				return code(1001);
			}
			JsonObject r = new JsonObject();
			r.addProperty("oid", s.nextId());
			r.addProperty("phone", u.phone);
			r.addProperty("count", count(count));
			r.addProperty("free", count(free));
			recharges.put(str(r, "oid"), r);
			JsonObject reply = new JsonObject();
			reply.add("count", r.get("count"));
			reply.add("oid", r.get("oid"));
			return ok(reply);
		});
		on("RECALIPAY", p -> {
			// the Alipay result is only a report: Alipay's own notice, which can't come here, would pay it
			ShopServer.User u = s.user(p);
			JsonObject r = recharges.get(str(p, "id"));
			return code(u != null && r != null && str(r, "phone").equals(u.phone) ? 1000 : 1001);
		});
		on("ONEREC", p -> wechat(recharges.containsKey(str(p, "oid"))));
		on("MONEYLOG", p -> {
			ShopServer.User u = s.user(p);
			return u == null ? code(1001) : ShopServer.cursor(u.moneyLog, p, "id", "id", 20);
		});
	}
}
