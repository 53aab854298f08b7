/*
 * Stand-in for the shop's server, which can't be had here: the account requests (SMS switch and codes,
 * register, log in, registration bonus, forgotten and changed password, avatar, OSS credentials, points
 * ledger). Users and tokens live in ShopServer's state; the SMS codes are written to the server's log.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.str;

public class Account {

	public static void install(ShopServer s) {
		JsonObject shop = s.shop;
		for (JsonObject d : ShopServer.list(shop.getAsJsonArray("users"))) {
			ShopServer.User u = s.addUser(str(d, "phone"), ShopServer.md5(str(d, "password")));
			u.addPoints(d.get("points").getAsInt());
			u.money = new BigDecimal(str(d, "money"));
		}
		Set<String> bonusGiven = new HashSet<String>();
		Random random = new Random();

		s.register("SENDCODE", p -> code(shop.get("sms").getAsBoolean() ? 1000 : 1001));
		s.register("MSGCODE", p -> {
			String phone = str(p, "phone"), type = str(p, "type");
			if (!phone.matches("\\d{11}") || s.users.containsKey(phone) == type.equals("1")) {
				return code(1055);
			}
			String c = String.format("%06d", random.nextInt(1000000));
			s.smsCodes.put(phone + "/" + type, c);
			ShopServer.log("SMS code for " + phone + " (type " + type + "): " + c);
			return code(1000);
		});
		s.register("UREG", p -> register(s, p, false));
		s.register("NEWREG", p -> register(s, p, true));
		s.register("ULOGIN", p -> {
			ShopServer.User u = s.users.get(str(p, "phone"));
			if (u == null || !u.pwd.equalsIgnoreCase(str(p, "pwd"))) {
				return code(1001);
			}
			JsonObject r = bonus(shop, bonusGiven.contains(u.phone));
			r.addProperty("token", s.login(u));
			r.addProperty("logo", u.logo);
			r.addProperty("phone", u.phone);
			return ok(r);
		});
		// the registration bonus, claimed once after the first login (AwardPointsTask)
		s.register("REGJF", p -> {
			ShopServer.User u = s.user(p);
			int points = shop.get("regbonus").getAsInt();
			if (u == null || points <= 0) {
				return code(1001);
			}
			if (bonusGiven.add(u.phone)) {
				u.addPoints(points);
			}
			return code(1000);
		});
		s.register("FORGETPWD", p -> {
			String phone = str(p, "phone");
			if (str(p, "code").isEmpty() || !str(p, "code").equals(s.smsCodes.get(phone + "/4"))) {
				return code(1054);
			}
			ShopServer.User u = s.users.get(phone);
			if (u == null || str(p, "npwd").isEmpty()) {
				return code(1001);
			}
			s.smsCodes.remove(phone + "/4");
			u.pwd = str(p, "npwd").toLowerCase();
			return code(1000);
		});
		s.register("UPU", p -> {
			ShopServer.User u = s.user(p);
			if (u == null || str(p, "npwd").isEmpty()) {
				return code(1001);
			}
			if (!u.pwd.equalsIgnoreCase(str(p, "opwd"))) {
				return code(1054);
			}
			u.pwd = str(p, "npwd").toLowerCase();
			return code(1000);
		});
		s.register("UPHEAD", p -> {
			ShopServer.User u = s.user(p);
			if (u == null || str(p, "logo").isEmpty()) {
				return code(1001);
			}
			u.logo = str(p, "logo");
			return code(1000);
		});
		s.register("OSS", p -> {
			JsonObject r = shop.getAsJsonObject("oss").deepCopy();
			r.addProperty("endpoint", "{base}");
			return ok(r);
		});
		s.register("CJFD", p -> {
			ShopServer.User u = s.user(p);
			if (u == null) {
				return code(1001);
			}
			JsonArray a = new JsonArray();
			for (JsonObject row : u.pointsLog) {
				a.add(row);
			}
			return ok(a);
		});
	}

	/** Creates the user; NEWREG first checks the code MSGCODE (type 1) made for the phone. */
	static JsonObject register(ShopServer s, JsonObject p, boolean checkCode) {
		String phone = str(p, "phone"), pwd = str(p, "pwd");
		if (!phone.matches("\\d{11}") || pwd.isEmpty()) {
			return code(1001);
		}
		if (s.users.containsKey(phone)) {
			return code(1002);
		}
		if (checkCode && (str(p, "code").isEmpty() || !s.smsCodes.remove(phone + "/1", str(p, "code")))) {
			return code(1054);
		}
		s.addUser(phone, pwd);
		return ok(bonus(s.shop, false));
	}

	/** jf: the shop gives a registration bonus; jfnum: this user has had it. */
	static JsonObject bonus(JsonObject shop, boolean given) {
		JsonObject r = new JsonObject();
		r.addProperty("jf", shop.get("regbonus").getAsInt() > 0 ? "Y" : "N");
		r.addProperty("jfnum", given ? "Y" : "N");
		return r;
	}
}
