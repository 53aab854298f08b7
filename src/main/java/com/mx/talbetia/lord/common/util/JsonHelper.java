package com.mx.talbetia.lord.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

/**
 * JSON for requests and replies. A reply object becomes a HashMap whose nested objects are
 * LinkedHashTreeMaps, arrays ArrayLists and numbers Doubles, as the callers cast them.
 */
public class JsonHelper {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	/** The reply as a HashMap, or null when it is not a JSON object. */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, TypeToken<T> type) {
		try {
			JsonObject object = JsonParser.parseString(json).getAsJsonObject();
			HashMap<String, Object> map = new HashMap<String, Object>();
			fill(map, object);
			return (T) map;
		} catch (Exception e) {
			return null;
		}
	}

	private static void fill(Map<String, Object> map, JsonObject object) {
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			map.put(entry.getKey(), value(entry.getValue()));
		}
	}

	private static Object value(JsonElement element) {
		if (element.isJsonObject()) {
			LinkedHashTreeMap<String, Object> map = new LinkedHashTreeMap<String, Object>();
			fill(map, element.getAsJsonObject());
			return map;
		}
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			ArrayList<Object> list = new ArrayList<Object>();
			for (JsonElement item : array) {
				list.add(value(item));
			}
			return list;
		}
		if (element.isJsonPrimitive()) {
			JsonPrimitive primitive = element.getAsJsonPrimitive();
			if (primitive.isNumber()) {
				return primitive.getAsDouble();
			}
			if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			}
			return primitive.getAsString();
		}
		return null;
	}
}
